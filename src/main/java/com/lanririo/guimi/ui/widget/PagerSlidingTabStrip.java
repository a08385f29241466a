/*
 * Builds one equal-width tab view per adapter page and draws the underline and indicator itself in
 * onDraw. setViewPager creates the tabs and wires both directions. A tab click sets the pager's
 * page, and the pager's page-selected callback moves currentPosition and redraws. The appearance
 * setters only store a value and invalidate.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager (the page's icon when the adapter is an IconTabProvider, else
 * its title), a line under the current one, and a thin underline across the strip.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    /** The tab the line is under. */
    public int currentPosition;
    /**
     * One paint is reused for both rectangles; its colour is reset before each draw.
     */
    private final Paint paint = new Paint();
    /**
     * Heights are in pixels.
     */
    private int indicatorHeight = 8;
    private int indicatorColor = 0xFF666666;
    private int underlineHeight = 2;
    private int underlineColor = 0x1A000000;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, which would leave the line and underline undrawn.
        setWillNotDraw(false);
    }

    public void setViewPager(final ViewPager pager) {
        // This sets the pager's single page-change listener, so it replaces any listener set there
        // before.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                invalidate();
            }
        });
        // Clears earlier tabs so calling this again rebuilds the strip instead of appending. The
        // adapter must already be set, or getCount throws.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof IconTabProvider) {
                tab = new ImageView(getContext());
                ((ImageView) tab).setImageResource(((IconTabProvider) adapter).getPageIconResId(i));
                ((ImageView) tab).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                tab = new TextView(getContext());
                ((TextView) tab).setText(adapter.getPageTitle(i));
                ((TextView) tab).setGravity(Gravity.CENTER);
            }
            // A per-tab copy of the loop index, captured by the click lambda.
            final int position = i;
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Width 0 with weight 1 gives every tab an equal share of the strip's width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // Drawn first so the indicator paints over it.
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, paint);
        // getChildAt returns null when currentPosition is outside the tabs, for example before any
        // tab exists, and then no indicator is drawn.
        View tab = getChildAt(currentPosition);
        if (tab != null) {
            paint.setColor(indicatorColor);
            // Example: with height 48 and indicatorHeight 8, the bar spans y 40 to 48 under the
            // tab's full width.
            canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
        }
    }
}
