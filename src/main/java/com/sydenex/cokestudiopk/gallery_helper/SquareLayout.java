/*
 * A RelativeLayout measured as a square: its side length follows the width the parent offers, and
 * children are laid out inside that square.
 */
package com.sydenex.cokestudiopk.gallery_helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Passing the width spec twice turns, say, an EXACTLY 300px width into an EXACTLY 300px height
     * too, whatever height the parent or the children would give.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Now your width is equal to height
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
