/*
 * Stand-in for HTextView's com.hanks.htextview.rainbow.RainbowTextView (htextview-rainbow, not
 * served): a TextView whose text is painted with a horizontal gradient of the colours given to
 * setColors.
 */
package com.hanks.htextview.rainbow;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class RainbowTextView extends AppCompatTextView {
    private int[] colors;

    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int... colors) {
        this.colors = colors;
        applyGradient(getWidth());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyGradient(w);
    }

    private void applyGradient(int width) {
        if (colors == null || colors.length < 2 || width <= 0) {
            getPaint().setShader(null);
            return;
        }
        // The gradient stands still here, while the library's RainbowTextView scrolls it on every
        // frame.
        getPaint().setShader(new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.MIRROR));
    }
}
