/*
 * Static resource and screen-size lookups that all go through the application context from
 * IHApplication.getContext(), so they work without an activity but need the application already
 * created. calculateWH adds an aspect-ratio fit of an image into a widget.
 */
package com.solritor.phone.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.solritor.phone.IHApplication;

public final class ResUtil {
  private ResUtil() {}

  public static int getDimensionPixelSize(@DimenRes int rid) {
    Context context = IHApplication.getContext();
    // Rounds the dimension to whole pixels, and any non-zero size is at least 1 px.
    return context.getResources().getDimensionPixelSize(rid);
  }

  public static int getColor(@ColorRes int color) {
    Context context = IHApplication.getContext();
    return ContextCompat.getColor(context, color);
  }

  public static String getString(@StringRes int rid) {
    Context context = IHApplication.getContext();
    return context.getString(rid);

  }

  public static Drawable getDrawable(@DrawableRes int rid) {
    Context context = IHApplication.getContext();
    return ContextCompat.getDrawable(context, rid);
  }

  /**
   * The value is in dp; e.g. 10 at density 3.0 gives 30 px.
   */
  public static int getDimensionDp2Px(float dp) {
    Context context = IHApplication.getContext();
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
  }

  /**获取手机宽度 (横竖屏显示的宽度不一样)
   */
  public static int getWidthPixels() {
    Context context = IHApplication.getContext();
    //获取屏幕显示信息
    final DisplayMetrics dm = context.getResources().getDisplayMetrics();
    //获取屏幕显示方式
    final Configuration cf = context.getResources().getConfiguration();
    //如果获取是横屏
    if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      return dm.heightPixels;
      //如果获取是竖屏
    } else if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
      return dm.widthPixels;
    }else {
      return 0;
    }
  }

  /**获取手机高度 (横竖屏显示的高度不一样)
   */
  public static int getHeightPixels() {
    Context context = IHApplication.getContext();
    //获取屏幕显示信息
    final DisplayMetrics dm = context.getResources().getDisplayMetrics();
    //获取屏幕显示方式
    final Configuration cf = context.getResources().getConfiguration();
    //如果获取是横屏
    if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      return dm.widthPixels;
      //如果获取是竖屏
    } else if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
      return dm.heightPixels;
    }else {
      return 0;
    }
  }

  /**
   * 根据图片宽高比，控件宽高比进行等比例计算
   * @param widgetW  控件宽
   * @param widgetH  控件高
   * @param oldW  原图宽
   * @param oldH  原图高
   * @return 返回等比例的宽、高
   * */
  public static int[] calculateWH(int widgetW,int widgetH,int oldW,int oldH){
    //图片宽高都大于0
    if(oldW > 0 && oldH > 0){
      //图片的宽高比
      float oldWRatio = 1f * oldW/widgetW;
      // Each ratio is how many times the image exceeds the widget on that axis. The axis with the
      // larger ratio is set to the widget size and the other is scaled to keep the image's aspect.
      // For example, a 100x100 widget and a 400x200 image give ratios 4 and 2, so the result is
      // 100 by 100 * 200 / 400 = 50. A smaller 50x25 image also becomes 100x50, so images are
      // enlarged as well as shrunk.
      float oldHRatio = 1f * oldH/widgetH;
      //根据宽高比进行等比例放大缩小
      int[] newWH = new int[2];
      //将比例大的一边缩放到控件的一边
      if(Math.max(oldWRatio, oldHRatio) > 1){
        //宽 > 高  根据宽拉伸
        if(oldWRatio > oldHRatio){
          newWH[0] = widgetW;
          newWH[1] = (int) (1f * widgetW * oldH/oldW);
        }
        //宽 < 高  根据高拉伸
        else if(oldWRatio < oldHRatio){
          newWH[1] = widgetH;
          newWH[0] = (int) (1f * widgetH * oldW/oldH);
        }else{
          newWH[0] = widgetW;
          newWH[1] = widgetH;
        }
      }else{
        if(oldWRatio > oldHRatio){
          newWH[0] = widgetW;
          newWH[1] = (int) (1f * widgetW * 1f * oldH/oldW);
        }
        else if(oldHRatio > oldWRatio){
          newWH[1] = widgetH;
          newWH[0] = (int) ((1f * widgetH * 1f * oldW/oldH));
        }else{
          newWH[0] = widgetW;
          newWH[1] = widgetH;
        }
      }
      return newWH;
    }else{
      // An image with a non-positive width or height takes the widget size unchanged.
      return new int[]{widgetW,widgetH};
    }
  }
}
