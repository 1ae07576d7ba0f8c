/*
 * Lets a data item choose how many grid spans it takes.
 */
package sina.com.cn.courseplugin.ui.baseCommon;

public interface SpanSizeProvider {
    int getSpanSize();
}
