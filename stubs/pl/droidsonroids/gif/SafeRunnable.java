// Stands in for android-gif-drawable's SafeRunnable: a rendering task of one GifDrawable.
package pl.droidsonroids.gif;

abstract class m implements Runnable {
    final GifDrawable mGifDrawable;

    m(GifDrawable gifDrawable) {
        mGifDrawable = gifDrawable;
    }

    @Override
    public void run() {
        doWork();
    }

    abstract void doWork();
}
