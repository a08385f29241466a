/*
 * Checks the Fresco hierarchy builders, image loading and the centre-top scale type in
 * FrescoUtils. Each hierarchy is set on a new drawee view and read back, and then its rounding,
 * border, placeholder, scale type and fade are compared exactly. loadImage must keep one
 * controller per view and change only its URI. The scale type is checked by reading the scale and
 * translation out of the Matrix it fills.
 */
package com.lanririo.guimi.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrescoUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Resources res = activity.getResources();
    /**
     * Placeholder resource passed to every builder that takes one.
     */
    private static final int HEADER = R.drawable.fs_header_default_img;
    /**
     * Opaque white as an ARGB int, the border colour the bordered builders use.
     */
    private static final int WHITE = 0xFFFFFFFF;

    /** The hierarchy as a drawee view on screen holds it. */
    private GenericDraweeHierarchy shown(GenericDraweeHierarchy hierarchy) {
        XAADraweeView view = new XAADraweeView(activity);
        view.setHierarchy(hierarchy);
        return view.getHierarchy();
    }

    /**
     * Exact comparison with zero tolerance; a circle with no border reports colour 0 and width 0.
     */
    private static void assertBorder(RoundingParams rounding, int color, float width) {
        assertTrue(rounding.getRoundAsCircle());
        assertEquals(color, rounding.getBorderColor());
        assertEquals(width, rounding.getBorderWidth(), 0f);
    }

    /**
     * The radii come in Fresco's order of eight floats, an x and y for each corner, starting
     * top-left and going top-right, bottom-right, bottom-left.
     */
    private static void assertCorners(GenericDraweeHierarchy hierarchy, float... radii) {
        assertFalse(hierarchy.getRoundingParams().getRoundAsCircle());
        assertArrayEquals(radii, hierarchy.getRoundingParams().getCornersRadii(), 0f);
    }

    @Test
    public void circleHierarchiesClipToACircleWithTheirBorders() {
        GenericDraweeHierarchy plain = shown(FrescoUtils.buildHierarchy(res, HEADER));
        assertBorder(plain.getRoundingParams(), 0, 0);
        assertTrue(plain.hasPlaceholderImage());
        assertBorder(shown(FrescoUtils.buildBorderedHierarchy(res, HEADER)).getRoundingParams(), WHITE, 2);
        assertBorder(shown(FrescoUtils.buildBorderedHierarchyWidth(res, HEADER, 3)).getRoundingParams(), WHITE, 3);
        RoundingParams colored = shown(FrescoUtils.buildRoundedBorderHierarchy(res, HEADER, R.color.title_bar_bg, 4)).getRoundingParams();
        // The border colour is the resolved value of R.color.title_bar_bg, not the resource id.
        assertBorder(colored, 0xFFE0457B, 4);
        // The padding equals the border width passed in, 4.
        assertEquals(4, colored.getPadding(), 0f);
    }

    @Test
    public void cornerHierarchiesRoundTheirCornersAndSetTheirFades() {
        GenericDraweeHierarchy rounded = shown(FrescoUtils.buildRoundedHierarchy(res, HEADER, 12));
        assertCorners(rounded, 12, 12, 12, 12, 12, 12, 12, 12);
        assertEquals(WHITE, rounded.getRoundingParams().getBorderColor());
        assertEquals(1, rounded.getRoundingParams().getBorderWidth(), 0f);

        // The context builder rounds all corners to 10, turns the fade off and sets a placeholder.
        GenericDraweeHierarchy zan = shown(FrescoUtils.buildContextHierarchy(activity));
        assertCorners(zan, 10, 10, 10, 10, 10, 10, 10, 10);
        assertEquals(0, zan.getFadeDuration());
        assertTrue(zan.hasPlaceholderImage());
        // Under the test's default density a dip is a pixel, so 4 dp gives a radius of 4.
        assertCorners(shown(FrescoUtils.buildDipRadiusHeaderHierarchy(activity, 4)), 4, 4, 4, 4, 4, 4, 4, 4);
        assertEquals(ScalingUtils.ScaleType.FOCUS_CROP,
                shown(FrescoUtils.buildPointScaleHierarchy(activity, 6, HEADER)).getActualImageScaleType());
        assertEquals(ScalingUtils.ScaleType.CENTER_CROP,
                shown(FrescoUtils.buildRoundedPlaceholderHierarchy(activity, 6, HEADER)).getActualImageScaleType());

        GenericDraweeHierarchy top = shown(FrescoUtils.buildTopRoundedHierarchy(activity, HEADER));
        // Only the top two corners are rounded: 8 for the first four floats and 0 for the bottom
        // ones.
        assertCorners(top, 8, 8, 8, 8, 0, 0, 0, 0);
        assertEquals(300, top.getFadeDuration());
        assertCorners(shown(FrescoUtils.buildTopRoundedSmallHierarchy(activity, HEADER)), 5, 5, 5, 5, 0, 0, 0, 0);
        assertCorners(shown(FrescoUtils.buildSmallRoundedHierarchy(activity, HEADER)), 5, 5, 5, 5, 5, 5, 5, 5);

        GenericDraweeHierarchy square = shown(FrescoUtils.buildPlainHierarchy(activity));
        assertCorners(square, 0, 0, 0, 0, 0, 0, 0, 0);
        // The plain builder has zero corners and, unlike the others, no placeholder.
        assertFalse(square.hasPlaceholderImage());
        GenericDraweeHierarchy centerInside = shown(FrescoUtils.buildCenterCropHierarchy(res, HEADER));
        // The center-crop builder sets no rounding params at all, so none are returned.
        assertNull(centerInside.getRoundingParams());
        assertTrue(centerInside.hasPlaceholderImage());
    }

    @Test
    public void loadImageRequestsTheImageAndReusesTheViewsController() {
        // The controller's toString is read to see which URI it loads.
        XAADraweeView view = new XAADraweeView(activity);
        String header = FrescoUtils.buildResourceUri(HEADER).toString();
        FrescoUtils.loadImage(header, view);
        DraweeController first = view.getController();
        // The trailing comma keeps a longer URI that begins with this one from matching.
        assertTrue(first.toString().contains("uri=" + header + ","));

        String zan = FrescoUtils.buildResourceUri(R.drawable.shape_feeds_list_zan_bg).toString();
        FrescoUtils.loadImage(zan, view);
        // The second load keeps the same controller object and only changes the URI it points at.
        assertSame(first, view.getController());
        assertTrue(first.toString().contains("uri=" + zan + ","));
    }

    @Test
    public void centerTopKeepsTheTopEdgeAndCentersWhatIsWider() {
        Matrix matrix = new Matrix();
        float[] values = new float[9];
        // The parent is 100 x 100, with its left edge at x = 100.
        Rect parent = new Rect(100, 0, 200, 100);
        // A wide image is scaled to the parent's height and centred: 200x100 overhangs 50 each side.
        FrescoUtils.scaleTypeCenterTop.getTransform(matrix, parent, 200, 100, 0.5f, 0.5f);
        matrix.getValues(values);
        // The scale is the larger of 100/200 and 100/100, which is 1. MTRANS_X is the parent's
        // left edge 100 plus (100 - 200) / 2, giving 50, and MTRANS_Y is the parent's top, 0.
        assertArrayEquals(new float[]{1, 50, 0}, new float[]{values[Matrix.MSCALE_X], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]}, 0f);
        // A tall image is scaled to the width; its top stays at the top and the rest hangs below.
        FrescoUtils.scaleTypeCenterTop.getTransform(matrix, parent, 50, 100, 0.5f, 0.5f);
        matrix.getValues(values);
        // The scale is the larger of 100/50 and 100/100, which is 2, so the image becomes 100 x
        // 200. X is 100 + (100 - 100) / 2 = 100, and y stays at the top, 0, with the extra 100 px
        // below.
        assertArrayEquals(new float[]{2, 100, 0}, new float[]{values[Matrix.MSCALE_X], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]}, 0f);
    }
}
