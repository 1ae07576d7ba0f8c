// Stands in for the Gensee SDK's VODPlayer; there is no real video: a recording plays as a one-minute clock.
package com.gensee.media;

import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.view.GSVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every callback arrives on the main thread. While playing, the position advances and is reported
 * once a second; reaching the end reports onPlayStop. stop() and release() end playback without a
 * callback, and the player can play again afterwards.
 */
public class VODPlayer {
    private static final int DURATION = 60 * 1000;
    private static final int TICK = 1000;
    private static final int STOPPED = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnVodPlayListener listener;
    private int state = STOPPED;
    private int position;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position = Math.min(position + TICK, DURATION);
            listener.onPosition(position);
            listener.onAudioLevel(0);
            if (position < DURATION) {
                handler.postDelayed(this, TICK);
            } else {
                state = STOPPED;
                listener.onPlayStop();
            }
        }
    };

    public void setSpeed(PlaySpeed speed, OnTaskRet ret) {
        // Normal speed is the only speed.
    }

    public void setGSVideoView(GSVideoView videoView) {
        // No video arrives, so nothing is drawn.
    }

    /**
     * Starts from 0 and reports onInit with the duration in milliseconds.
     */
    public void play(String vodId, final OnVodPlayListener listener, String pwd, boolean isLocal) {
        handler.removeCallbacksAndMessages(null);
        this.listener = listener;
        position = 0;
        state = PLAYING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(0, true, DURATION, new ArrayList<DocInfo>());
                if (state == PLAYING) {
                    handler.postDelayed(tick, TICK);
                }
            }
        });
    }

    public void pause() {
        if (state == PLAYING) {
            state = PAUSED;
            handler.removeCallbacks(tick);
            final OnVodPlayListener l = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onPlayPause();
                }
            });
        }
    }

    public void resume() {
        if (state == PAUSED) {
            state = PLAYING;
            final OnVodPlayListener l = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onPlayResume();
                }
            });
            handler.postDelayed(tick, TICK);
        }
    }

    /**
     * Moves to a position in milliseconds and reports it through onSeek.
     */
    public void seekTo(final int time) {
        if (state != STOPPED) {
            position = time;
            final OnVodPlayListener l = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onSeek(time);
                }
            });
        }
    }

    public void stop() {
        state = STOPPED;
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
    }

    public interface OnVodPlayListener {
        void onInit(int flag, boolean isDocumentVod, int duration, List<DocInfo> docs);

        void onCaching(boolean b);

        void onPlayPause();

        void onPlayResume();

        void onPlayStop();

        void onVideoStart();

        void onPosition(int nowPos);

        void onVideoSize(int width, int height, int status);

        void onPageSize(int width, int height, int showType);

        void onSeek(int time);

        void onAudioLevel(int level);

        void onChat(List<ChatMsg> chatMsgs);

        void onDocInfo(List<DocInfo> docInfos);

        void onError(int flag);
    }
}
