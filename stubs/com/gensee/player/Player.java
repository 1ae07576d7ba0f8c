// Stands in for the Gensee SDK's live Player; there is no real room: a join naming a domain and a room succeeds.
package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gensee.entity.InitParam;
import com.gensee.view.GSVideoView;

public class Player {
    /**
     * onJoin result for a joined room.
     */
    private static final int JOIN_OK = 6;
    /**
     * onErr code for an InitParam without a domain or room id.
     */
    private static final int ERR_PARAM = -107;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setGSVideoView(GSVideoView videoView) {
        // No video arrives, so nothing is drawn.
    }

    /**
     * Reports the join result later on the main thread, as the SDK does after reaching the room.
     */
    public void join(Context context, final InitParam initParam, final OnPlayListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(initParam.getDomain()) || TextUtils.isEmpty(initParam.getLiveId())) {
                    listener.onErr(ERR_PARAM);
                } else {
                    listener.onJoin(JOIN_OK);
                }
            }
        });
    }

    /**
     * A join result that was not delivered yet is dropped.
     */
    public void leave() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release(Context context) {
        handler.removeCallbacksAndMessages(null);
    }
}
