/*
 * Checks how the indicator view measures and draws under Robolectric. A view with a fixed width
 * draws indicatorCount active dots from the left, then fills the rest of the width with inactive
 * dots. A view with no set width is exactly indicatorCount dots wide. The drawing is captured by a
 * Canvas subclass that records each oval's left edge and tells the two drawables apart by which
 * Paint it saw first.
 */
package com.lanririo.guimi.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.LinearLayout;

import com.lanririo.guimi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageIndicatorViewTest {

    @Test
    public void drawsCountActiveIndicatorsThenInactiveOnesInTheRestOfTheWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both are the app's 10 px dot; each drawable paints with its own Paint, the active one first.
        ImageIndicatorView view = new ImageIndicatorView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.activeImage, "@drawable/ic_title_back")
                .addAttribute(R.attr.inactiveImage, "@drawable/ic_title_back")
                .addAttribute(R.attr.indicatorCount, "3")
                .build());
        LinearLayout screen = new LinearLayout(activity);
        // 50 px is five 10 px dots: three active ones at 0, 10 and 20, then two inactive ones in
        // the remaining 20 px.
        screen.addView(view, new LinearLayout.LayoutParams(5 * 10, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Without a set width, a row of count dots.
        ImageIndicatorView wrapped = new ImageIndicatorView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.activeImage, "@drawable/ic_title_back")
                .addAttribute(R.attr.indicatorCount, "3")
                .build());
        screen.addView(wrapped, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(screen);
        // Idling the main looper runs the pending layout pass, so the widths below are final.
        shadowOf(Looper.getMainLooper()).idle();
        // With wrap_content the width is indicatorCount dots: 3 x 10 = 30.
        assertEquals(3 * 10, wrapped.getWidth());

        List<Paint> paints = new ArrayList<>();
        List<String> drawn = new ArrayList<>();
        // Records every drawOval by the oval's left edge. The first Paint seen is labelled active
        // and any other inactive, which holds because the active drawable paints first.
        Canvas canvas = new Canvas() {
            @Override
            public void drawOval(RectF oval, Paint paint) {
                if (!paints.contains(paint)) {
                    paints.add(paint);
                }
                drawn.add((paints.indexOf(paint) == 0 ? "active@" : "inactive@") + (int) oval.left);
            }
        };
        view.draw(canvas);
        // Drawing twice must give the same five ovals twice; a second draw that added or shifted
        // dots would break the equality.
        view.draw(canvas);

        List<String> once = List.of("active@0", "active@10", "active@20", "inactive@30", "inactive@40");
        List<String> twice = new ArrayList<>(once);
        twice.addAll(once);
        assertEquals(twice, drawn);
    }
}
