package pl.droidsonroids.gif;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

class l extends m {
    l(GifDrawable owner) {
        super(owner);
    }

    @Override
    public void doWork() {
        // The returned delay decides everything below. A negative value stops playback instead of
        // scheduling the next run.
        final long inheritedDelay = mGifDrawable.f_2.a(mGifDrawable.e_3);
        if (inheritedDelay >= 0) {
            mGifDrawable.c = SystemClock.uptimeMillis() + inheritedDelay;
            // The old pending run is removed before scheduling, so at most one run of this task
            // stays queued.
            if (mGifDrawable.isVisible() && mGifDrawable.b && !mGifDrawable.h) {
                mGifDrawable.a.remove(this);
                mGifDrawable.j = mGifDrawable.a.schedule(this, inheritedDelay, TimeUnit.MILLISECONDS);
            }
            if (!mGifDrawable.g.isEmpty() && mGifDrawable.e() == mGifDrawable.f_2.r() - 1) {
                mGifDrawable.i.sendEmptyMessageAtTime(mGifDrawable.f(), mGifDrawable.c);
            }
        } else {
            // a negative delay stops playback
            mGifDrawable.c = Long.MIN_VALUE;
            mGifDrawable.b = false;
        }
        // The hasMessages check keeps at most one -1 message waiting.
        if (mGifDrawable.isVisible() && !mGifDrawable.i.hasMessages(-1)) {
            mGifDrawable.i.sendEmptyMessageAtTime(-1, 0L);
        }
    }
}
