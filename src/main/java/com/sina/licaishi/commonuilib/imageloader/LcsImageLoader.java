/*
 * Static entry point that callers use to load images. Each method turns the url into a full
 * address with getUrl and looks up the placeholder and error resources registered for a default
 * image type. It then passes everything to ImageLoaderManager. Relative urls are built from the
 * base url plus a size segment, so setBaseUrl has to run before such urls are loaded.
 * addDefaultImage has to run before placeholders are needed, because unregistered types give
 * resource 0. User avatars use size 140, and other loads use 200 unless a size is passed.
 */
package com.sina.licaishi.commonuilib.imageloader;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class LcsImageLoader {

    /**
     * Size segment used by getUrl(url); only this initializer sets it, so it stays 200.
     */
    @ImageSizeType
    private static int imageSizeType = ImageSizeType.SIZE_TYPE_200;

    /**
     * Source retention means the annotation is dropped when compiling; its int values serve as
     * keys in the two maps below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DefaultImageType{
        /**
         * 通用图片类型
         */
        int DEFAULT_COMMON_TYPE  = -1;
        /**
         * 用户默认图片类型
         */
        int DEFAULT_USER_TYPE = 1;
        /**
         * 所有的圆形图片
         */
        int LCS_DEFAULT_CIRCLE_IMAGE_TYPE = 2;
        /**
         * 所有的banner图片
         */
        int LCS_BANNER_DEFAULT_IMAGE_TYPE = 3;
        /**
         * 所有的图片
         */
        int LCS_DEFAULT_IMAGE_TYPE = 4;
        /**
         * 所有的热点图片
         */
        int LCS_HOT_POINT_IMAGE_TYPE = 5;
    }

    /**
     * Each value is the size segment placed into relative urls.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageSizeType{
        /**
         * 高清图片
         */
        int SIZE_TYPE_720 = 720;
        /**
         * 普通图片
         */
        int SIZE_TYPE_200 = 200;
        /**
         * 圆形图片
         */
        int SIZE_TYPE_140 = 140;
    }
    /**
     * Maps an image type to its placeholder drawable id; filled by addDefaultImage and read by
     * getPlaceholderImage.
     */
    private static Map<Integer,Integer> defaultPlaceholderMap = new HashMap<>();
    /**
     * Maps an image type to its error drawable id; it holds the placeholder when no error id was
     * given.
     */
    private  static Map<Integer,Integer> defaultErrorMap = new HashMap<>();

    /**
     * 普通图片的显示（列表上的图片，缩略图等）
     * @param imageView
     * @param url
     */
    public static void loadImage(ImageView imageView, String url){
        ImageLoaderManager.getInstance().loadImage(imageView,getUrl(url), getPlaceholderImage(imageView, DefaultImageType.DEFAULT_COMMON_TYPE),getErrorImage(imageView,DefaultImageType.DEFAULT_COMMON_TYPE));
    }

    /**
     * @param skipMemory 缓存设置，非列表页面建议设置为true
     * @param imageView
     * @param url
     */
    public static void loadImage(ImageView imageView, String url,boolean skipMemory){
        // skipMemory is passed down to Glide's memory cache setting.
        ImageLoaderManager.getInstance().loadImage(imageView,getUrl(url), getPlaceholderImage(imageView, DefaultImageType.DEFAULT_COMMON_TYPE),getErrorImage(imageView,DefaultImageType.DEFAULT_COMMON_TYPE), skipMemory);
    }

    /**
     * 按控件宽度等比例加载图片
     * @param imageView
     * @param url
     * @param defaultType
     */
    public static void loadImageOriginal(ImageView imageView, String url, int defaultType){
        // The Glide strategy sets the view's height from the image's aspect ratio once the image
        // loads.
        ImageLoaderManager.getInstance().loadImageOriginal(imageView,getUrl(url), getPlaceholderImage(imageView, defaultType),getErrorImage(imageView,defaultType));
    }

    /**
     * 指定默认图类型加载图片
     * @param imageView
     * @param url
     * @param defaultType
     */
    public static void loadImage(ImageView imageView, String url, @DefaultImageType int defaultType){
        ImageLoaderManager.getInstance().loadImage(imageView,getUrl(url), getPlaceholderImage(imageView, defaultType),getErrorImage(imageView,defaultType));
    }

    /**
     * 图片尺寸可变
     * @param imageView
     * @param url
     */
    public static void loadImage(ImageView imageView, String url,@ImageSizeType int imageSize,@DefaultImageType int defaultType){
        // imageSize affects only relative urls; absolute urls pass through unchanged.
        ImageLoaderManager.getInstance().loadImage(imageView,getUrl(url,imageSize), getPlaceholderImage(imageView, defaultType),getErrorImage(imageView,defaultType));
    }

    /**
     * 用户头像圆形
     * @param imageView
     * @param url
     */
    public static void loadUserCircleImage(ImageView imageView, String url){
        // Avatars request size 140 and use the resources registered for the user type.
        ImageLoaderManager.getInstance().loadCircleImage(imageView,getUrl(url,ImageSizeType.SIZE_TYPE_140), getPlaceholderImage(imageView, DefaultImageType.DEFAULT_USER_TYPE),getErrorImage(imageView,DefaultImageType.DEFAULT_USER_TYPE));
    }
    /**
     * 用户头像圆形
     * @param imageView
     * @param url
     */
    public static void loadUserCircleImage(ImageView imageView, String url, float borderWidth, @ColorInt int borderColor){
        ImageLoaderManager.getInstance().loadCircleImage(imageView,getUrl(url,ImageSizeType.SIZE_TYPE_140), getPlaceholderImage(imageView, DefaultImageType.DEFAULT_USER_TYPE),getErrorImage(imageView,DefaultImageType.DEFAULT_USER_TYPE),borderWidth,borderColor);
    }

    /**
     * 自定义的圆形图片加载
     * @param imageView
     * @param url
     */
    public static void loadCircleImage(ImageView imageView, String url){
        // Uses size 200 and the resources of the common type, -1.
        ImageLoaderManager.getInstance().loadCircleImage(imageView,getUrl(url,ImageSizeType.SIZE_TYPE_200), getPlaceholderImage(imageView, DefaultImageType.DEFAULT_COMMON_TYPE),getErrorImage(imageView,DefaultImageType.DEFAULT_COMMON_TYPE));
    }

    /**
     * 自定义的圆形图片加载
     * @param imageView
     * @param url
     * @param defaultType
     */
    public static void loadCircleImage(ImageView imageView, String url,@DefaultImageType int defaultType){
        ImageLoaderManager.getInstance().loadCircleImage(imageView,getUrl(url,ImageSizeType.SIZE_TYPE_200), getPlaceholderImage(imageView, defaultType),getErrorImage(imageView,defaultType));
    }

    /**
     * 自定义的圆形图片加载
     * @param imageView
     * @param url
     * @param imageSize
     * @param defaultType
     */
    public static void loadCircleImage(ImageView imageView, String url, @ImageSizeType int imageSize,@DefaultImageType int defaultType){
        ImageLoaderManager.getInstance().loadCircleImage(imageView,getUrl(url,imageSize), getPlaceholderImage(imageView, defaultType),getErrorImage(imageView,defaultType));
    }

    /**
     * 普通图片圆角
     * @param imageView
     * @param url
     * @param roundRadius
     */
    public static void loadRoundImage(ImageView imageView, String url,float roundRadius){
        ImageLoaderManager.getInstance().loadRoundImage(imageView,getUrl(url,ImageSizeType.SIZE_TYPE_200), getPlaceholderImage(imageView, DefaultImageType.DEFAULT_COMMON_TYPE),getErrorImage(imageView,DefaultImageType.DEFAULT_COMMON_TYPE),roundRadius);

    }

    /**
     * 普通图片圆角
     * @param imageView
     * @param url
     * @param roundRadius
     * @param defaultImageType
     */
    public static void loadRoundImage(ImageView imageView, String url, @DefaultImageType int defaultImageType, float roundRadius){
        ImageLoaderManager.getInstance().loadRoundImage(imageView,getUrl(url,ImageSizeType.SIZE_TYPE_200), getPlaceholderImage(imageView, defaultImageType),getErrorImage(imageView,defaultImageType),roundRadius);

    }
    /**
     * 普通图片圆角
     * @param imageView
     * @param url
     * @param roundRadius
     * @param imageSize
     * @param defaultImageType
     */
    public static void loadRoundImage(ImageView imageView, String url, @ImageSizeType int imageSize,@DefaultImageType int defaultImageType, float roundRadius){
        ImageLoaderManager.getInstance().loadRoundImage(imageView,getUrl(url,imageSize), getPlaceholderImage(imageView, defaultImageType),getErrorImage(imageView,defaultImageType),roundRadius);

    }

    /**
     * Prefix for relative urls, read on every getUrl call, so it must be set before the first
     * relative load.
     */
    private static String mBaseUrl;


    /**
     * 默认200
     *
     * @param url
     * @return
     */
    private static String getUrl(String url) {
        // Uses imageSizeType, so relative urls get size 200.
        return getUrl(url, imageSizeType);
    }

    private static String getUrl(String url, @ImageSizeType int sizeType) {
        if (!TextUtils.isEmpty(url)) {
            // Any url containing http, which includes https, counts as absolute and is left alone.
            if (!url.contains("http") && !url.contains("https")) {
                // Example: base B, size 140 and url a.jpg give B140/a.jpg; no slash is added
                // before the size, so the base must end with one.
                url = mBaseUrl + sizeType + "/" + url;
            }
        } else {
            // A null or empty url becomes the empty string, so null never reaches the loader.
            url = "";
        }
        return url;
    }

    /**
     * The view is not used; the result depends on the type alone.
     */
    private static @DrawableRes int getPlaceholderImage(ImageView view, int defaultImageType) {
        return getPlaceholderImage(defaultImageType);
    }

    private static @DrawableRes int getErrorImage(ImageView view, int defaultImageType) {
        return getErrorImage(defaultImageType);
    }

    /**
     * Affects only urls built after this call, because the base is read each time a url is built.
     */
    public static void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * error 默认取placeholder
     * @param defaultImageType
     * @param placeholder
     * @param error
     */
    public static void addDefaultImage(@DefaultImageType int defaultImageType,@DrawableRes int placeholder,@DrawableRes int error){
        defaultPlaceholderMap.put(defaultImageType,placeholder);
        // Example: addDefaultImage(1, p, 0) stores p as both the placeholder and the error image
        // of type 1; a later call for the same type overwrites both.
        defaultErrorMap.put(defaultImageType,error == 0 ? placeholder : error);
    }

    public static @DrawableRes int getPlaceholderImage(@DefaultImageType int defaultType){
        @DrawableRes int defaultImage = 0;
        // Checking for null first avoids unboxing a missing entry; unregistered types return 0.
        if(defaultPlaceholderMap.get(defaultType)!=null){
            defaultImage = defaultPlaceholderMap.get(defaultType);
        }
        return defaultImage;
    }
    public static @DrawableRes int getErrorImage(@DefaultImageType int defaultType){
        @DrawableRes int defaultImage = 0;
        // Same lookup as for placeholders, falling back to 0 when the type was never registered.
        if(defaultErrorMap.get(defaultType)!=null){
            defaultImage = defaultErrorMap.get(defaultType);
        }
        return defaultImage;
    }

}
