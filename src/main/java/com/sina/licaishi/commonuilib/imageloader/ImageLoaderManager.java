/*
 * Singleton front for image loading that forwards each call to a GlideImageLoaderStrategy with the
 * same arguments. Every method except loadImageOriginal first passes the url through convertUrl.
 * convertUrl returns its input, so all calls reach the strategy with the caller's url.
 * LcsImageLoader reaches this class through getInstance, and the strategy field is where the
 * backing loader is chosen.
 */
package com.sina.licaishi.commonuilib.imageloader;

import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.widget.ImageView;

/**
 * 系统组件加载图片
 */
class ImageLoaderManager implements ImageLoaderStrategy {
    /**
     * Created when the class loads; getInstance returns this one object every time.
     */
    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();
    /**
     * Assigned only by this initializer, so every call ends in Glide.
     */
    private ImageLoaderStrategy mImageLoaderStrategy = new GlideImageLoaderStrategy();

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    /**
     * The constructor is public, so further instances can be built, and each one gets its own
     * Glide strategy.
     */
    public ImageLoaderManager() {
    }

    @Override
    public void loadImage(ImageView imageView, String url) {
        mImageLoaderStrategy.loadImage(imageView, convertUrl(url));
    }

    @Override
    public void loadImage(ImageView imageView, String url, @IdRes int placeHolder) {
        mImageLoaderStrategy.loadImage(imageView, convertUrl(url), placeHolder);
    }

    @Override
    public void loadImage(ImageView imageView, String url, @IdRes int placeHolder, @IdRes int imageError) {
        mImageLoaderStrategy.loadImage(imageView, convertUrl(url), placeHolder, imageError);
    }

    @Override
    public void loadImage(ImageView imageView, String url, int placeHolder, int imageError, boolean skipMemory) {
        // skipMemory is forwarded as it is.
        mImageLoaderStrategy.loadImage(imageView, convertUrl(url), placeHolder, imageError, skipMemory);
    }

    @Override
    public void loadRoundImage(ImageView imageView, String url, float roundRadius) {
        mImageLoaderStrategy.loadRoundImage(imageView, convertUrl(url), roundRadius);
    }

    @Override
    public void loadRoundImage(ImageView imageView, String url, int placeHolder, float roundRadius) {
        mImageLoaderStrategy.loadRoundImage(imageView, convertUrl(url), placeHolder, roundRadius);
    }

    @Override
    public void loadRoundImage(ImageView imageView, String url, int placeHolder, int imageError, float roundRadius) {
        mImageLoaderStrategy.loadRoundImage(imageView, convertUrl(url), placeHolder, imageError, roundRadius);
    }

    @Override
    public void loadCircleImage(ImageView imageView, String url) {
        mImageLoaderStrategy.loadCircleImage(imageView, convertUrl(url));
    }

    @Override
    public void loadCircleImage(ImageView imageView, String url, int placeHolder) {
        mImageLoaderStrategy.loadCircleImage(imageView, convertUrl(url), placeHolder);
    }

    @Override
    public void loadCircleImage(ImageView imageView, String url, int placeHolder, int imageError) {
        mImageLoaderStrategy.loadCircleImage(imageView, convertUrl(url), placeHolder, imageError);
    }

    @Override
    public void loadCircleImage(ImageView imageView, String url, float borderWidth, @ColorInt int borderColor) {
        mImageLoaderStrategy.loadCircleImage(imageView, convertUrl(url),borderWidth,borderColor);
    }

    @Override
    public void loadCircleImage(ImageView imageView, String url, int placeHolder, float borderWidth, @ColorInt int borderColor) {
        mImageLoaderStrategy.loadCircleImage(imageView, convertUrl(url), placeHolder, borderWidth, borderColor);
    }

    @Override
    public void loadCircleImage(ImageView imageView, String url, int placeHolder, int imageError, float borderWidth, @ColorInt int borderColor) {
        // Fullest circle form; the strategy crops the image first and then draws the border.
        mImageLoaderStrategy.loadCircleImage(imageView, convertUrl(url), placeHolder, imageError, borderWidth, borderColor);
    }

    @Override
    public void loadImageOriginal(ImageView imageView, String url, int placeHolder, int imageError) {
        mImageLoaderStrategy.loadImageOriginal(imageView, url, placeHolder, imageError);
    }

    /**
     * Returns the url untouched; a null url stays null.
     */
    private String convertUrl(String url) {
        return url;
    }
}
