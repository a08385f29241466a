/*
 * Lays out children left to right and starts a new row when the next child would pass the
 * available width. Row height comes from each child's measured height, so rows line up only when
 * all children are the same height. onMeasure and onLayout use the same wrap rule, so the measured
 * height matches the rows that are laid out.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行布局
 *
 */
public class LineBreakLayout extends ViewGroup {

    public LineBreakLayout(Context context) {

        super(context);
    }

    public LineBreakLayout(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }


    public LineBreakLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The width is taken from the spec whatever its mode, so this layout always fills the
        // width it is offered.
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        int count = getChildCount();

        int line = 0;//行号

        int lineWidth = 0;//行宽

        int mainHeight = 0;//主父容器高度


        for (int i = 0; i < count; i++) {

            View childView = getChildAt(i);

            // Measuring with 0, 0 passes UNSPECIFIED for both dimensions, so each child sizes to
            // its content whatever its layout params say.
            childView.measure(0, 0);

            int width = childView.getMeasuredWidth();

            int height = childView.getMeasuredHeight();

            // Total height is rows times the current child's height. For example, three rows of
            // 40-pixel children give 120.
            mainHeight = line * height + height;

            // The test is strictly greater than, so a child that exactly fills the remaining width
            // stays on the current row.
            if (lineWidth + width > sizeWidth) {//换行

                line++;

                mainHeight = line * height + height;

                lineWidth = width;

            } else {

                lineWidth = lineWidth + width;

            }

        }

        setMeasuredDimension(sizeWidth, mainHeight);

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int count = getChildCount();
        int line = 0;//行号

        int x = 0;//x起点坐标

        for (int i = 0; i < count; i++) {


            View childView = getChildAt(i);


            int width = childView.getMeasuredWidth();

            int height = childView.getMeasuredHeight();

            // x is the child's right edge. A child that would pass the width starts a new row at
            // 0, e.g. with a width of 300, widths 120, 120 and 120 put the third child at 0 to 120
            // on row 1.
            x = x + width;

            // y is the child's bottom edge on the current row.
            int y = line * height + height;

            // r - l is this view's width, which matches sizeWidth from onMeasure when the view
            // gets the width it measured.
            if (x > r - l) {//换行

                x = width;

                line++;

                y = line * height + height;
            }

            childView.layout(x - width, y - height, x, y);

        }


    }


}
