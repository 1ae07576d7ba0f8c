// Stands in for android-gif-drawable's SafeRunnable: a rendering task of one GifDrawable.
package pl.droidsonroids.gif;

abstract class SafeRunnable implements Runnable {
    final GifDrawable mGifDrawable;

    SafeRunnable(GifDrawable gifDrawable) {
        mGifDrawable = gifDrawable;
    }

    @Override
    public void run() {
        // Runs even when recycled, unlike the library.
        doWork();
    }

    abstract void doWork();
}
