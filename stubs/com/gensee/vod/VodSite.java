// Stands in for the Gensee SDK's VodSite (looks up a recording); the recording's id is its number.
package com.gensee.vod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.taskret.OnTaskRet;

import java.util.List;

public class VodSite {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnVodListener vodListener;

    public VodSite(Context context) {
    }

    /**
     * The stand-in has no components to load, so it is ready at once.
     */
    public static void init(Context context, OnTaskRet ret) {
        if (ret != null) {
            ret.onTaskRet(true, 0, "");
        }
    }

    public static void release() {
        // Nothing was loaded by init.
    }

    public void setVodListener(OnVodListener vodListener) {
        this.vodListener = vodListener;
    }

    /**
     * Reports the recording's id later on the main thread through onVodObject.
     */
    public void getVodObject(final InitParam initParam) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                vodListener.onVodObject(initParam.getNumber());
            }
        });
    }

    public interface OnVodListener {
        void onChatCensor(String s, String s1);

        void onChatHistory(String s, List<ChatMsg> list, int i, boolean b);

        void onQaHistory(String s, List<QAMsg> list, int i, boolean b);

        void onVodDetail(VodObject vodObject);

        void onVodErr(int err);

        void onVodObject(String vodId);
    }
}
