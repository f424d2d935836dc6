package com.evrivel.ue4;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view whose width is derived from its measured height and a width-to-height ratio.
 */
public class AspectVideoView  extends VideoView {
    private float Scale = 2.2222223f;

    public AspectVideoView(Context context, AttributeSet attributeSet, int i2) {
      super(context, attributeSet, i2);
  }

    public AspectVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AspectVideoView(Context context) {
        super(context);
    }

    public void SetScale(int i, int i2) {
        // A zero height would divide by zero, so such calls keep the previous Scale.
        if (i >= 0 && i2 > 0) {
            this.Scale = ((float) i) / ((float) i2);
        }
    }

  protected void onMeasure(int i, int i2) {
      getDefaultSize(0, i);
      int defaultSize = getDefaultSize(0, i2);
      // For example, SetScale(16, 9) with height 1080 gives width 1920.
      setMeasuredDimension((int) (((float) defaultSize) * this.Scale), defaultSize);
  }
}
