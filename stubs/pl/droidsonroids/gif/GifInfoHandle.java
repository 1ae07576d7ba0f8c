// Stands in for android-gif-drawable's GifInfoHandle: the frames of one decoded image, each shown 100 ms.
package pl.droidsonroids.gif;

class GifInfoHandle {
    /**
     * Fixed for every frame; the library reads each frame's delay.
     */
    private static final int FRAME_DELAY = 100;
    private final int frameCount;

    GifInfoHandle(int frameCount) {
        this.frameCount = frameCount;
    }

    /**
     * The delay in milliseconds after the given frame, or -1 when there is no such frame.
     */
    long renderFrame(int frameIndex) {
        return frameIndex >= 0 && frameIndex < frameCount ? FRAME_DELAY : -1;
    }

    /**
     * The number of frames.
     */
    int getNumberOfFrames() {
        return frameCount;
    }
}
