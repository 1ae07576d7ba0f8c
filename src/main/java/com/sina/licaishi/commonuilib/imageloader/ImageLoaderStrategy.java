/*
 * Declares the image loading operations the library offers: plain loads, rounded corners, circular
 * crops with optional borders, and a load that sizes the view to the image's aspect ratio. It is
 * implemented here by GlideImageLoaderStrategy, which does the work, and by ImageLoaderManager,
 * which forwards to it. Int arguments for placeholder and error are resource ids, and the Glide
 * implementation uses 0 when a shorter overload leaves them out.
 */
package com.sina.licaishi.commonuilib.imageloader;

import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.widget.ImageView;

public interface ImageLoaderStrategy {

    void loadImage(ImageView imageView, String url);

    void loadImage(ImageView imageView, String url, @IdRes int placeHolder);

    void loadImage(ImageView imageView, String url, @IdRes int placeHolder, @IdRes int imageError);

    /**
     * skipMemory true keeps this image out of the memory cache.
     */
    void loadImage(ImageView imageView, String url, @IdRes int placeHolder, @IdRes int imageError, boolean skipMemory);

    /**
     * 图片圆角
     * @param imageView
     * @param url url
     * @param roundRadius 圆角
     */
    void loadRoundImage(ImageView imageView, String url,float roundRadius);

    void loadRoundImage(ImageView imageView, String url, @IdRes int placeHolder,float roundRadius);

    void loadRoundImage(ImageView imageView, String url, @IdRes int placeHolder, @IdRes int imageError, float roundRadius);

    /**
     * 圆形Imageview
     * @param imageView
     * @param url url
     */
    void loadCircleImage(ImageView imageView, String url);

    void loadCircleImage(ImageView imageView, String url, @IdRes int placeHolder);

    void loadCircleImage(ImageView imageView, String url, @IdRes int placeHolder, @IdRes int imageError);

    /**
     * borderColor is a colour value, not a resource id; borderWidth is in bitmap pixels.
     */
    void loadCircleImage(ImageView imageView, String url, float borderWidth, @ColorInt int borderColor);

    void loadCircleImage(ImageView imageView, String url, @IdRes int placeHolder, float borderWidth, @ColorInt int borderColor);

    void loadCircleImage(ImageView imageView, String url, @IdRes int placeHolder, @IdRes int imageError, float borderWidth, @ColorInt int borderColor);

    /**
     * 根据url 控件宽度等比例缩放图片（宽度撑满，长度自适应）
     * @param imageView
     * @param url
     * @param fallbackResourceId 占位图资源
     * @param errorResourceId 加载失败时显示的资源
     */
    void loadImageOriginal(ImageView imageView, String url,@IdRes int fallbackResourceId,@IdRes int errorResourceId);

}
