package com.sina.licaishi.commonuilib.imageloader;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.load.engine.g;
import com.bumptech.glide.request.a.c;
import com.bumptech.glide.request.b.b;
import com.bumptech.glide.request.f;

/**
 * Glide-backed implementation of the loader contract.
 */
public class GlideImageLoaderStrategy implements ImageLoaderStrategy {

    @Override
    public void loadImage(ImageView imageView, String url) {
        loadImage(imageView,url,0);
    }

    @Override
    public void loadImage(ImageView imageView, String url, @IdRes int placeHolder) {
        loadImage(imageView,url,0,0);
    }

    @SuppressLint("ResourceType")
    @Override
    public void loadImage(ImageView imageView, String url, @IdRes int placeHolder, @IdRes int imageError) {
        c_2.b(imageView.getContext())
                .a(url)
                .a(new f().h().a(placeHolder).b(imageError).b(g.RESOURCE))
                .a(imageView);
    }

    @SuppressLint("ResourceType")
    @Override
    public void loadImage(ImageView imageView, String url, int placeHolder, int imageError, boolean skipMemory) {
        f build = new f();
        if(skipMemory){
            build.e();
        }
        build.h().e().a(placeHolder).b(imageError).b(g.RESOURCE);
        c_2.b(imageView.getContext())
                .a(url)
                .a(build)
                .a(imageView);
    }

    @Override
    public void loadRoundImage(ImageView imageView, String url, float roundRadius) {
        loadRoundImage(imageView,url,0,roundRadius);
    }

    @Override
    public void loadRoundImage(ImageView imageView, String url, int placeHolder, float roundRadius) {
        loadRoundImage(imageView,url,0,0,roundRadius);
    }

    @SuppressLint("ResourceType")
    @Override
    public void loadRoundImage(ImageView imageView, String url, int placeHolder, int imageError, float roundRadius) {
        c_2.b(imageView.getContext())
                .a(url)
                .a(new f().h().a(placeHolder).b(imageError).b(g.RESOURCE).b(
                        new RoundTransformation(imageView.getContext(),roundRadius)
                ))
                .a(imageView);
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
        loadCircleImage(imageView,url,placeHolder,0,0,0);
    }

    @Override
    public void loadCircleImage(ImageView imageView, String url, float borderWidth, @ColorInt int borderColor) {
        loadCircleImage(imageView,url,0,borderWidth,borderColor);
    }

    @Override
    public void loadCircleImage(ImageView imageView, String url, int placeHolder, float borderWidth, @ColorInt int borderColor) {
        loadCircleImage(imageView,url,0,0,borderWidth,borderColor);
    }

    @SuppressLint("ResourceType")
    @Override
    public void loadCircleImage(ImageView imageView, String url, int placeHolder,  int imageError, float borderWidth, @ColorInt int borderColor) {
        // Calls without a border arrive here with borderWidth 0 and borderColor 0. That color is
        // fully transparent, so no ring shows.
        c_2.b(imageView.getContext())
                .a(url)
                .a(new f().a(placeHolder).b(imageError)
                        .b(new CircleTransformation(imageView.getContext(),borderWidth,borderColor))
                        .b(g.RESOURCE)
                        .h()
                )
                .a(imageView);
    }

    @SuppressLint("ResourceType")
    @Override
    public void loadImageOriginal(ImageView imageView, String url, int placeHolder, int imageError) {
        c_2.b(imageView.getContext())
                .a(url)
                .a(new f().h().a(placeHolder).b(imageError)
                        .b(g.RESOURCE))
                .a(new c(imageView) {
                    @Override
                    public void onResourceReady(Drawable resource, @Nullable b<? super Drawable> transition) {
                        // The parent call runs first so the drawable is set before the view is
                        // resized.
                        super.onResourceReady(resource, transition);
                        if(resource!=null){
                            float intrinsicWidth = resource.getIntrinsicWidth();
                            float intrinsicHeight = resource.getIntrinsicHeight();

                            float width = imageView.getWidth();
                            if(width==0){
                                //防止宽度为0，自动获取宽度
                                width = imageView.getResources().getDisplayMetrics().widthPixels;
                            }
                            // Height follows the drawable's aspect ratio at the view width. A
                            // 600x400 image in a view 0 wide on a 1080-pixel-wide screen gives
                            // 1080 * 400 / 600 = 720.
                            int height = (int) (width * (intrinsicHeight / intrinsicWidth));
                            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                            lp.height = height;
                            // setLayoutParams is what triggers a new layout; changing lp.height
                            // alone does not.
                            imageView.setLayoutParams(lp);
                        }
                    }

                });

    }

}
