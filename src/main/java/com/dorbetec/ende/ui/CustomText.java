/*
 * A TextView whose typeface is picked by the file name in its customfont XML attribute. The name
 * is read once at construction and matched against six known font files, and each match takes a
 * shared Typeface from Factory. A missing attribute leaves the inherited typeface in place.
 */
package com.dorbetec.ende.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorbetec.ende.R;
import com.dorbetec.ende.utils.Factory;

/**
 * TextView that uses the font file named by its customfont attribute
 */
public class CustomText extends TextView {


  public CustomText(final Context context, AttributeSet attrs) {
    super(context, attrs);
    // In the layout editor the attribute lookup and Factory are skipped, so the preview keeps the
    // default typeface.
    if(isInEditMode()){
      return;
    }
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    TypedArray array = context.obtainStyledAttributes(attrs,
        R.styleable.customfont);
    // Index 0 is the first attribute declared in the customfont styleable.
    String fontFamilyFileName = array.getString(0);
    if(fontFamilyFileName != null){
      Typeface tf = null;

      if(fontFamilyFileName.equals("HelveticaNeueDeskUI.ttc")){
        tf = Factory.getInstance(getContext()).getHelvetica();
      } else if(fontFamilyFileName.equals("BebasNeue.otf")){
        tf = Factory.getInstance(getContext()).getBebas();
      } else if(fontFamilyFileName.equals("Roboto-Bold.ttf")){
        tf = Factory.getInstance(getContext()).getRobotoBold();
      } else if(fontFamilyFileName.equals("Roboto-Light.ttf")){
        tf = Factory.getInstance(getContext()).getRobotoLight();
      } else if(fontFamilyFileName.equals("Roboto-Regular.ttf")){
        tf = Factory.getInstance(getContext()).getRobotoRegular();
      } else if (fontFamilyFileName.equals("Roboto-LightItalic.ttf")) {
        tf = Factory.getInstance(getContext()).getRobotoLightItalic();
      }

      // An unrecognised file name leaves tf null, and setTypeface(null) falls back to the default
      // typeface.
      setTypeface(tf);
      invalidate();
    }
    // The TypedArray is recycled whether or not a font name was found.
    array.recycle();
  }
}
