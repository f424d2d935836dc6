/*
 * A VideoView whose measured width is its measured height times a stored width-to-height ratio,
 * which SetScale can replace.
 */
package com.evrivel.ue4;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AspectVideoView  extends VideoView {
    private float Scale = 2.2222223f;

    public AspectVideoView(Context context, AttributeSet attributeSet, int defStyleAttr) {
      super(context, attributeSet, defStyleAttr);
  }

    public AspectVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AspectVideoView(Context context) {
        super(context);
    }

    public void SetScale(int width, int height) {
        // A zero or negative height, or a negative width, leaves the ratio unchanged, which avoids
        // dividing by zero.
        if (width >= 0 && height > 0) {
            this.Scale = (float) width / height;
        }
    }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int height = getDefaultSize(0, heightMeasureSpec);
      // The int cast drops the fraction, so with SetScale(16, 9) and a height of 900 the width is
      // 1600.
      setMeasuredDimension((int) (height * this.Scale), height);
  }
}
