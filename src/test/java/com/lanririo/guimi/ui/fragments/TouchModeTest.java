/*
 * Checks touch mode on the toy screen. Two taps on the layout switch select it. The animation
 * buttons swap both the GIF and their own pressed images. A touch's strength sets both the GIF's
 * playback speed and the value written to the toy. ShadowGifDrawable records the GIF's resource
 * id, running state and speed. The Config instruments the gif library's package so that shadow can
 * apply to its drawables.
 */
package com.lanririo.guimi.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.ShadowGifDrawable;
import com.lanririo.guimi.Toy;
import com.lanririo.guimi.ui.MyJoyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import standin.backend.BackendServer;

/**
 * Instrumenting the gif library's package lets ShadowGifDrawable and its Decoder take over those
 * classes, which lets the test read resId, running and speed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGifDrawable.class, ShadowGifDrawable.Decoder.class}, instrumentedPackages = "pl.droidsonroids.gif")
public class TouchModeTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        Screens.closeAll();
        backend.stop();
    }

    @Test
    public void eachButtonShowsItsAnimationAndStrokesDriveTheAnimationAndTheToy() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        Toy toy = new Toy("AIAI-01", "00:11:22:33:44:55").connect();
        MyJoyActivity activity = Screens.open(MyJoyActivity.class);
        Host.click(activity.findViewById(R.id.fms_layout_switch));
        // The second tap lands on touch mode. Entering it writes 0x31 with strength 0.
        Host.click(activity.findViewById(R.id.fms_layout_switch));
        assertArrayEquals(new byte[]{0x31, 0}, toy.written());
        // Reads the mode label with the helper from MakeLoveSelfFragmentTest.
        assertEquals("触摸模式", MakeLoveSelfFragmentTest.label(activity));

        ImageView picture = (ImageView) activity.findViewById(R.id.giv_item);
        assertEquals(R.raw.anim_touch_1, gif(picture).resId);
        // Button 1 starts selected, showing its _2 image. Choosing button 4 swaps the two buttons'
        // images.
        assertEquals(R.drawable.btn_anim_1_2, image(activity, R.id.btn_anim_1));
        Host.click(activity.findViewById(R.id.btn_anim_4));
        assertEquals(R.raw.anim_touch_4, gif(picture).resId);
        assertEquals(R.drawable.btn_anim_4_2, image(activity, R.id.btn_anim_4));
        assertEquals(R.drawable.btn_anim_1_1, image(activity, R.id.btn_anim_1));

        // A touch: 128 of 255, so the animation runs at about twice its speed and the toy at 50.
        long t = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(gif(picture).running);
        assertEquals(2.0, gif(picture).speed, 0.01);
        // The toy value is the touch strength scaled to 100 and cut to an integer: 128 × 100 / 255
        // = 50.2, giving 50.
        assertArrayEquals(new byte[]{0x31, 50}, toy.written());

        // A stroke of 2 px/ms (255) 300 ms later: the toy follows the mean of the two, 191. (The
        // animation's speed changes at most every 200 ms of the wall clock.)
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 700, 100, 0));
        assertArrayEquals(new byte[]{0x31, 74}, toy.written());

        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 700, 100, 0));
        // Lifting the finger stops the animation and writes strength 0, while the mode byte stays
        // 0x31.
        assertFalse(gif(picture).running);
        assertArrayEquals(new byte[]{0x31, 0}, toy.written());
    }

    // Shadow.extract returns the shadow of whatever drawable the view holds now, so call it again
    // after each change.
    private static ShadowGifDrawable gif(ImageView picture) {
        return Shadow.extract(picture.getDrawable());
    }

    // Returns the resource id the button's current drawable was loaded from, so the test can tell
    // the pressed image from the normal one.
    private static int image(MyJoyActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
