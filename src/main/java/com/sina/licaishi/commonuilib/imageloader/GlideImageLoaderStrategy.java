/*
 * Carries out image loading requests through Glide. Shorter overloads fill in missing arguments
 * with 0 for no placeholder, no error resource or no border. They then call down to the fullest
 * form of their group. Every request turns off animation and caches the decoded, transformed
 * result on disk. The round and circle variants add RoundTransformation or CircleTransformation,
 * and loadImageOriginal resizes the view's height to the image's aspect ratio once the image
 * arrives.
 */
package com.sina.licaishi.commonuilib.imageloader;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageLoaderStrategy implements ImageLoaderStrategy {

    @Override
    public void loadImage(ImageView imageView, String url) {
        // 0 means no placeholder; the chain ends at the four-argument form with error 0 as well.
        loadImage(imageView,url,0);
    }

    @Override
    public void loadImage(ImageView imageView, String url, @IdRes int placeHolder) {
        loadImage(imageView,url,placeHolder,0);
    }

    @SuppressLint("ResourceType")
    @Override
    public void loadImage(ImageView imageView, String url, @IdRes int placeHolder, @IdRes int imageError) {
        // Glide ties the request to the view's context and the view itself, so a later load into
        // the same view replaces this one.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().dontAnimate().placeholder(placeHolder).error(imageError).diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(imageView);
    }

    @SuppressLint("ResourceType")
    @Override
    public void loadImage(ImageView imageView, String url, int placeHolder, int imageError, boolean skipMemory) {
        RequestOptions options = new RequestOptions();
        if(skipMemory){
            options.skipMemoryCache(true);
        }
        // The chained skipMemoryCache(skipMemory) sets the final flag; when it is true, the memory
        // cache is neither read nor written, and disk caching still applies.
        options.dontAnimate().skipMemoryCache(skipMemory).placeholder(placeHolder).error(imageError).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    @Override
    public void loadRoundImage(ImageView imageView, String url, float roundRadius) {
        // Continues with placeholder 0 and then error 0 before reaching the full form.
        loadRoundImage(imageView,url,0,roundRadius);
    }

    @Override
    public void loadRoundImage(ImageView imageView, String url, int placeHolder, float roundRadius) {
        loadRoundImage(imageView,url,placeHolder,0,roundRadius);
    }

    @SuppressLint("ResourceType")
    @Override
    public void loadRoundImage(ImageView imageView, String url, int placeHolder, int imageError, float roundRadius) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().dontAnimate().placeholder(placeHolder).error(imageError).diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(
                        new RoundTransformation(imageView.getContext(),roundRadius)
                ))
                .into(imageView);
    }

    @Override
    public void loadCircleImage(ImageView imageView, String url) {
        loadCircleImage(imageView,url,0);
    }

    @Override
    public void loadCircleImage(ImageView imageView, String url, int placeHolder) {
        loadCircleImage(imageView,url,placeHolder,0);
    }

    @Override
    public void loadCircleImage(ImageView imageView, String url, int placeHolder,  int imageError) {
        // The border-less form still goes through the bordered path, with width 0 and colour 0
        // passed to CircleTransformation.
        loadCircleImage(imageView,url,placeHolder,imageError,0,0);
    }

    @Override
    public void loadCircleImage(ImageView imageView, String url, float borderWidth, @ColorInt int borderColor) {
        // 0 is the placeholder; the chain goes on through the five-argument form with error 0.
        loadCircleImage(imageView,url,0,borderWidth,borderColor);
    }

    @Override
    public void loadCircleImage(ImageView imageView, String url, int placeHolder, float borderWidth, @ColorInt int borderColor) {
        loadCircleImage(imageView,url,placeHolder,0,borderWidth,borderColor);
    }

    @SuppressLint("ResourceType")
    @Override
    public void loadCircleImage(ImageView imageView, String url, int placeHolder,  int imageError, float borderWidth, @ColorInt int borderColor) {
        // The crop and border run before caching, so the disk copy is already the circular bitmap.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().placeholder(placeHolder).error(imageError)
                        .transform(new CircleTransformation(imageView.getContext(),borderWidth,borderColor))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .dontAnimate()
                )
                .into(imageView);
    }

    @SuppressLint("ResourceType")
    @Override
    public void loadImageOriginal(ImageView imageView, String url, int placeHolder, int imageError) {
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().dontAnimate().placeholder(placeHolder).error(imageError)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(new DrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // Displays the drawable first; the code below only changes the layout
                        // height.
                        super.onResourceReady(resource, transition);
                        if(resource!=null){
                            float intrinsicWidth = resource.getIntrinsicWidth();
                            float intrinsicHeight = resource.getIntrinsicHeight();

                            float width = imageView.getWidth();
                            // A view that is not laid out yet reports width 0, and in that case
                            // the screen width is used instead.
                            if(width==0){
                                //防止宽度为0，自动获取宽度
                                width = imageView.getResources().getDisplayMetrics().widthPixels;
                            }
                            // The height keeps the image's aspect ratio and is truncated: width
                            // 1080 and a 600 by 400 image give 1080 * 400 / 600 = 720.
                            int height = (int) (width * (intrinsicHeight / intrinsicWidth));
                            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                            // Only the height changes; the width stays as the layout defines it.
                            lp.height = height;
                            imageView.setLayoutParams(lp);
                        }
                    }

                });

    }

}
