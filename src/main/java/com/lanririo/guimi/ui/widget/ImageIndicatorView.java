package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanririo.guimi.R;

/**
 * Draws count copies of the active drawable in a row, left to right, each at its intrinsic size,
 * then the inactive drawable in the rest of the width.
 */
public class ImageIndicatorView extends ImageView {
    private Paint paint;
    private Drawable activeDrawable, inactiveDrawable;
    private Context context;
    private int count = 5;

    public ImageIndicatorView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet, defStyle);
    }

    public ImageIndicatorView(Context context) {
        this(context, null);
    }

    public ImageIndicatorView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    private void init(Context context, AttributeSet attr, int defStyle) {
        final TypedArray typedArray = context.obtainStyledAttributes(attr,
                R.styleable.ImageIndicatorView);
        try {
            this.context = context;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setDither(false);
            paint.setFilterBitmap(true);
            inactiveDrawable = typedArray.getDrawable(R.styleable.ImageIndicatorView_inactiveImage);
            activeDrawable = typedArray.getDrawable(R.styleable.ImageIndicatorView_activeImage);
            // The field's initial 5 is always overwritten here, and a missing count attribute
            // gives 0, so no active indicator is drawn.
            count = typedArray.getInteger(R.styleable.ImageIndicatorView_indicatorCount, 0);

        } finally {
            // Recycled in finally so the TypedArray goes back even if reading an attribute throws.
            typedArray.recycle();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measuredWidthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        // activeDrawable must be set in XML; measuring and drawing use it without a null check.
        final int drawableWidth = activeDrawable.getIntrinsicWidth();
        // Height always comes from the drawable and ignores the height spec. Without an exact
        // width the row is as wide as the count copies.
        setMeasuredDimension(
                measuredWidthMode == View.MeasureSpec.EXACTLY ?
                        View.MeasureSpec.getSize(widthMeasureSpec) : count * drawableWidth,
                activeDrawable.getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int nextLeft = 0;
        for (int i = 0; i < count; i++) {
            activeDrawable.setBounds(nextLeft, 0, nextLeft
                    + activeDrawable.getIntrinsicWidth(), activeDrawable.getIntrinsicHeight());
            activeDrawable.draw(canvas);
            // With a 20px drawable, nextLeft runs 0, 20, 40, and so on.
            nextLeft += activeDrawable.getIntrinsicWidth();
        }
        for (int i = 0; i < (getWidth() / activeDrawable.getIntrinsicWidth() - count); i++) {
            inactiveDrawable.setBounds(nextLeft, 0, nextLeft
                    + inactiveDrawable.getIntrinsicWidth(), inactiveDrawable.getIntrinsicHeight());
            inactiveDrawable.draw(canvas);

            nextLeft += activeDrawable.getIntrinsicWidth();
        }
    }


}
