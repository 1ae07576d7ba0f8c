/*
 * Shared display settings for Universal Image Loader: both cache in memory and on disk, and
 * avatars are drawn clipped to a circle.
 */
package com.pelrezo.framework;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Universal Image Loader 的显示配置
 */
public class ImageOptions {

  /**
   * RGB_565 keeps two bytes per pixel and no alpha, which is half the memory of ARGB_8888, the
   * format the avatar options keep by default.
   */
  public static DisplayImageOptions courseImageOptions = new DisplayImageOptions.Builder()
      .cacheInMemory(true)
      .cacheOnDisk(true)
      .bitmapConfig(Bitmap.Config.RGB_565)
      .build();

  /**
   * 头像，圆形显示
   */
  public static DisplayImageOptions avatarImageOptions = new DisplayImageOptions.Builder()
      .cacheInMemory(true)
      .cacheOnDisk(true)
      .displayer(new CircleBitmapDisplayer())
      .build();
}
