/*
 * Builds Fresco drawee hierarchies from a few settings: a circle or corner rounding, an optional
 * white or coloured border, a placeholder drawable, scale types and a fade time. It also loads
 * images into XAADraweeView and defines a top-aligned scale type. Many builders only delegate.
 * buildHierarchy goes through buildHierarchyWithScale. The zan-background and header variants pass
 * a radius to buildContextRoundedHierarchy, and buildSmallRoundedHierarchy goes through
 * buildUniformRoundedHierarchy. Each call returns a new hierarchy, and the only static state is
 * the shared scale-type instance.
 */
package com.lanririo.guimi.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.XAADraweeView;

public class FrescoUtils {
    /**
     * One shared instance of the custom scale type; its class declares no fields, so one object
     * can serve every view.
     */
    public static ScalingUtils.AbstractScaleType scaleTypeCenterTop = new ScaleTypeCenterTop();

    /**
     * Circle rounding, with the placeholder center-cropped; the actual image keeps the builder's
     * default scale type.
     */
    public static GenericDraweeHierarchy buildHierarchy(Resources resources, int placeHolderRid) {
        return buildHierarchyWithScale(resources, placeHolderRid, ScalingUtils.ScaleType.CENTER_CROP);
    }

    public static GenericDraweeHierarchy buildBorderedHierarchy(Resources resources, int placeHolderRid) {
        RoundingParams roundingParams = RoundingParams.asCircle();
        // The 2dp border width is converted with the application instance rather than with the
        // passed Resources, so the application must already be created.
        roundingParams.setBorder(resources.getColor(R.color.white), Tools.dip2px(GuimiApplication.getInstance(), 2.0f));
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        return builder.setRoundingParams(roundingParams).setPlaceholderImage(resources.getDrawable(placeHolderRid), ScalingUtils.ScaleType.CENTER_CROP).build();
    }

    public static GenericDraweeHierarchy buildRoundedHierarchy(Resources resources, int placeHolderRid, int width) {
        // width is used directly as the corner radius in pixels with no dp conversion, while the
        // border is a fixed 1dp.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius((float) width);
        roundingParams.setBorder(resources.getColor(R.color.white), Tools.dip2px(GuimiApplication.getInstance(), 1.0f));
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        return builder.setRoundingParams(roundingParams).setPlaceholderImage(resources.getDrawable(placeHolderRid), ScalingUtils.ScaleType.CENTER_CROP).build();
    }

    public static GenericDraweeHierarchy buildBorderedHierarchyWidth(Resources resources, int placeHolderRid, int width) {
        RoundingParams roundingParams = RoundingParams.asCircle();
        // Here width is the border thickness in dp, converted to pixels; the rounding stays a
        // circle.
        roundingParams.setBorder(resources.getColor(R.color.white), Tools.dip2px(GuimiApplication.getInstance(), width));
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        return builder.setRoundingParams(roundingParams).setPlaceholderImage(resources.getDrawable(placeHolderRid), ScalingUtils.ScaleType.CENTER_CROP).build();
    }

    public static GenericDraweeHierarchy buildHierarchyWithScale(Resources resources, int placeHolderRid, ScalingUtils.ScaleType scaleType) {
        RoundingParams roundingParams = RoundingParams.asCircle();
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        // scaleType only applies to the placeholder, not to the loaded image.
        return builder.setRoundingParams(roundingParams).setPlaceholderImage(resources.getDrawable(placeHolderRid), scaleType).build();
    }

    public static GenericDraweeHierarchy buildRoundedBorderHierarchy(Resources resources, int drawable, int color, int border) {
        RoundingParams roundingParams = createRoundingParams(resources, color, border);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        return builder.setRoundingParams(roundingParams).setPlaceholderImage(resources.getDrawable(drawable), ScalingUtils.ScaleType.CENTER_CROP).build();
    }

    /**
     * color is a resource id resolved through resources.getColor, and border is used as raw pixels
     * for both the border width and the padding, so the two always match.
     */
    public static RoundingParams createRoundingParams(Resources resources, int color, int border) {
        RoundingParams roundingParams = RoundingParams.asCircle();
        roundingParams.setBorder(resources.getColor(color), border);
        roundingParams.setPadding(border);
        return roundingParams;
    }

    public static GenericDraweeHierarchy buildCenterCropHierarchy(Resources resources, int placeHolderRid) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(resources);
        // No rounding is set here, and the placeholder is scaled with CENTER_INSIDE.
        return builder.setPlaceholderImage(resources.getDrawable(placeHolderRid), ScalingUtils.ScaleType.CENTER_INSIDE).build();
    }

    public static Uri buildResourceUri(int resourceId) {
        return Uri.parse("res://com.lanririo.guimi/" + resourceId);
    }

    public static GenericDraweeHierarchy buildContextHierarchy(Context context) {
        // Uses a fixed radius of 10 pixels (not dp) together with the zan background placeholder.
        return buildZanBackgroundHierarchy(context, Float.valueOf(10.0f));
    }

    private static GenericDraweeHierarchy buildZanBackgroundHierarchy(Context context, Float radius) {
        return buildContextRoundedHierarchy(context, radius.floatValue(), R.drawable.shape_feeds_list_zan_bg);
    }

    /**
     * Reached only through buildDipRadiusHeaderHierarchy, which supplies a radius already
     * converted from dp.
     */
    private static GenericDraweeHierarchy trendsHeaderHierarchy(Context context, Float radius) {
        return buildContextRoundedHierarchy(context, radius.floatValue(), R.drawable.fs_header_default_img);
    }

    public static GenericDraweeHierarchy buildContextRoundedHierarchy(Context context, float radius, int res) {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius);
        // Fade duration 0 makes the image replace the placeholder without an animation; radius is
        // taken as pixels.
        return new GenericDraweeHierarchyBuilder(context.getResources()).setRoundingParams(roundingParams).setFadeDuration(0).setPlaceholderImage(context.getResources().getDrawable(res)).build();
    }

    public static GenericDraweeHierarchy buildPointScaleHierarchy(Context context, float radius, int res) {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius);
        // FOCUS_CROP with focus point (0,0) keeps the image's top-left corner in view when the
        // image is cropped to fill the bounds.
        return new GenericDraweeHierarchyBuilder(context.getResources()).setRoundingParams(roundingParams).setFadeDuration(0).setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP).setActualImageFocusPoint(new PointF(0.0f, 0.0f)).setPlaceholderImage(context.getResources().getDrawable(res)).build();
    }

    public static GenericDraweeHierarchy buildRoundedPlaceholderHierarchy(Context context, float radius, int placeHolderId) {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(radius);
        // Unlike buildContextRoundedHierarchy, this also center-crops the loaded image itself.
        return new GenericDraweeHierarchyBuilder(context.getResources()).setRoundingParams(roundingParams).setFadeDuration(0).setPlaceholderImage(context.getResources().getDrawable(placeHolderId)).setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP).build();
    }

    public static GenericDraweeHierarchy buildPlainHierarchy(Context context) {
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(0.0f);
        // Zero radius and no placeholder give square corners with no fade.
        return new GenericDraweeHierarchyBuilder(context.getResources()).setRoundingParams(roundingParams).setFadeDuration(0).build();
    }

    public static GenericDraweeHierarchy buildTopRoundedHierarchy(Context context, int res) {
        // fromCornersRadii takes top-left, top-right, bottom-right and bottom-left in that order,
        // so only the two top corners get the 8dp radius; the image fades in over 300 ms.
        RoundingParams roundingParams = RoundingParams.fromCornersRadii(Tools.dip2px(context, 8.0f), Tools.dip2px(context, 8.0f), 0.0f, 0.0f);
        return new GenericDraweeHierarchyBuilder(context.getResources()).setRoundingParams(roundingParams).setFadeDuration(300).setPlaceholderImage(context.getResources().getDrawable(res)).build();
    }

    public static GenericDraweeHierarchy buildTopRoundedSmallHierarchy(Context context, int res) {
        // Same layout as buildTopRoundedHierarchy, but with a 5dp top radius.
        RoundingParams roundingParams = RoundingParams.fromCornersRadii(Tools.dip2px(context, 5.0f), Tools.dip2px(context, 5.0f), 0.0f, 0.0f);
        return new GenericDraweeHierarchyBuilder(context.getResources()).setRoundingParams(roundingParams).setFadeDuration(300).setPlaceholderImage(context.getResources().getDrawable(res)).build();
    }

    public static GenericDraweeHierarchy buildSmallRoundedHierarchy(Context context, int res) {
        return buildUniformRoundedHierarchy(context, 5, res);
    }

    public static GenericDraweeHierarchy buildUniformRoundedHierarchy(Context context, int dip, int res) {
        // The dip value is converted once and the same pixel radius is used for all four corners,
        // which matches a uniform corner radius.
        int radius = Tools.dip2px(context, dip);
        RoundingParams roundingParams = RoundingParams.fromCornersRadii(radius,radius,radius,radius);
        return new GenericDraweeHierarchyBuilder(context.getResources()).setRoundingParams(roundingParams).setFadeDuration(300).setPlaceholderImage(context.getResources().getDrawable(res)).build();
    }

    public static GenericDraweeHierarchy buildDipRadiusHierarchy(Context context, int dip) {
        // The radius is converted from dp and boxed into a Float so it can reuse the private
        // zan-background path.
        return buildZanBackgroundHierarchy(context, Float.valueOf(Tools.dip2px(context, dip)));
    }

    public static GenericDraweeHierarchy buildDipRadiusHeaderHierarchy(Context context, int dip) {
        return trendsHeaderHierarchy(context, Float.valueOf(Tools.dip2px(context, dip)));
    }

    public static void loadImage(String imageUrl, XAADraweeView draweeView) {
        // imageUrl is parsed with Uri.parse; passing the view's current controller as the old
        // controller lets Fresco reuse it rather than build a new controller.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build();
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest).setOldController(draweeView.getController()).build());
    }

    /**
     * Same as loadImage, but it takes an already-built Uri.
     */
    public static void loadUriImage(Uri imageUri, XAADraweeView draweeView) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri).build();
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest).setOldController(draweeView.getController()).build());
    }

    /**
     * Scales with the larger of both factors, keeps the image at the top and centers it horizontally.
     */
    public static class ScaleTypeCenterTop extends ScalingUtils.AbstractScaleType {
        /**
         * scaleX and scaleY are the parent-to-child size ratios, and the larger one is used so the
         * image covers the parent. Example: a 100x100 parent at (0,0) with a 100x50 child gives
         * scaleX 1 and scaleY 2. The scale is 2, the scaled width is 200 and leftOffset is
         * (100-200)*0.5 = -50, so the image is centered horizontally. A 50x100 child gives scaleX
         * 2, so it stays left-aligned, and the 200px-tall image keeps its top edge with the bottom
         * cut off.
         */
        @Override
        public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
            float leftOffset;
            float scale;
            // When the vertical factor wins, the scaled width exceeds the parent, so the overflow
            // is split evenly to the left and right.
            if (scaleY > scaleX) {
                scale = scaleY;
                leftOffset = ((parentRect.width() - (childWidth * scaleY)) * 0.5f) + parentRect.left;
            } else {
                leftOffset = parentRect.left;
                scale = scaleX;
            }
            outTransform.setScale(scale, scale);
            // Scaling is applied first and then translated, so the offsets are in parent pixels;
            // adding 0.5 before the int cast rounds non-negative offsets to the nearest pixel.
            outTransform.postTranslate((int) (leftOffset + 0.5f), (int) (parentRect.top + 0.5f));
        }
    }
}
