/*
 * An ImageView that shows either an original bitmap or a darkened copy of it, shrunk about its
 * centre. setOriginalBitmap stores both bitmaps. setDarkBitmap and setBrightImage choose which one
 * to show and at what scale, and onDraw applies the choice each frame.
 */
package com.dorbetec.ende.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorbetec.ende.adapter.ImageThumbnailAdapter;
import com.dorbetec.ende.utils.image.ImageEffectUtil;

public class ThumbnailImageView extends ImageView {

  @SuppressWarnings("unused")
  private static final String TAG = ImageView.class.getSimpleName();
  /**
   * A brightness offset passed to ImageEffectUtil.setBrightness to make the dark copy.
   */
  public static final int DARK_BRIGHTNESS = -80;
  
  private Bitmap          mBitmapOri;
  private Bitmap          mDarkBitmap;
  private float           scale = 0.5f;
  /**
   * A new view starts in the dark state at scale 0.5, not the 0.4 that setDarkBitmap uses.
   */
  private boolean         isDark = true;

  public ThumbnailImageView(final Context context) {
    super(context);
  }

  public ThumbnailImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setCallback(final ImageThumbnailAdapter.Callback callback) {
    
  }

  public void setOriginalBitmap(Bitmap img) {
    mBitmapOri = img;
    // The dark copy is made once here, so a later brightness change needs another call to this
    // method.
    mDarkBitmap = ImageEffectUtil.setBrightness(mBitmapOri, DARK_BRIGHTNESS);
  }
  
  public void setScaleBoth(float scl) {
    scale = scl;
    invalidate();
  }
  
  public void setDarkBitmap(){
    isDark = true;
    // 0.5 × 0.8 = 0.4, so the dark thumbnail is drawn at 40% size against 50% for the bright one.
    scale = 0.5f * 0.8f;
  }
  
  public void setBrightImage(){
    isDark = false;
    scale = 0.5f;
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    int w = getWidth();
    int h = getHeight();
    // The pivot is the view centre, using integer division. For example, a 200×100 view scaled by
    // 0.4 shrinks toward (100, 50).
    canvas.scale(scale, scale, w / 2, h / 2);
    if(isDark){
      showBitmap(mDarkBitmap);
    } else {
      showBitmap(mBitmapOri);
    }
    super.onDraw(canvas);
  }

  private void showBitmap(Bitmap bmp) {
    Drawable d = getDrawable();
    // The drawable is replaced only when it does not already hold this exact bitmap, so onDraw
    // does not reset the image on every frame.
    if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() != bmp) {
      setImageBitmap(bmp);
    }
  }

  @Override
  public void invalidate() {
    super.invalidate();
  }
  
}
