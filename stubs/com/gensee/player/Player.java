// Stands in for the Gensee SDK's live Player; there is no real room: joining always succeeds.
package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.InitParam;
import com.gensee.view.GSVideoView;

public class Player {
    /**
     * onJoin result for a joined room.
     */
    private static final int JOIN_OK = 6;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setGSVideoView(GSVideoView videoView) {
        // No video arrives, so nothing is drawn.
    }

    /**
     * Reports the join result later on the main thread, as the SDK does after reaching the room.
     */
    public void join(Context context, InitParam initParam, final OnPlayListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onJoin(JOIN_OK);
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
