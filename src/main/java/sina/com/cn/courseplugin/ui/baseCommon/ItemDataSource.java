/*
 * Contract through which a HeaderFooterAdapter reaches data rows; positions are data indexes with
 * the headers already subtracted.
 */
package sina.com.cn.courseplugin.ui.baseCommon;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface ItemDataSource {
    int getItemCount();

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType);

    void bindViewHolder(RecyclerView.ViewHolder holder, int position);

    int getItemViewType(int position);

    Object getItem(int position);
}
