/*
 * Declares a two-value enum for shown versus hidden animation state.
 */
package sina.com.cn.courseplugin.tools;

public class AnimationUtils {

    public static enum AnimationState {
        STATE_SHOW,
        STATE_HIDDEN
    }

}
