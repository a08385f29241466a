/*
 * Tests ControlSimulationActivity, which plays toy modes on the phone's own vibrator and has one
 * tab page per mode family. setUp logs in; tearDown closes all screens, restores FFTDataSample's
 * mode to 2 and stops the backend. The first test, with no toy connected, checks three tabs, a
 * standard pattern and how it toggles, vibration from the sensor page on an accelerometer event,
 * and the stop broadcast. The second checks that the tabs follow whichever toy is connected, even
 * while the screen stays open.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.Toy;
import com.lanririo.guimi.media.FFTDataSample;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ControlSimulationActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        // The mode is set through a static call and the first test sets it to 8, so it is put back
        // to 2 before the next test.
        FFTDataSample.setMode(2);
        backend.stop();
    }

    @Test
    public void theModesPlayOnThePhonesVibration() {
        ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered with the SensorManager before the screen opens, so the
        // sensor page can listen to it.
        shadowOf(sensors).addSensor(accelerometer);
        // Intense music was chosen before: the music page keeps it, as its button shows.
        FFTDataSample.setMode(8);
        // Opening the screen keeps the mode set just before, as the next line checks.
        ControlSimulationActivity activity = Screens.open(ControlSimulationActivity.class);
        assertEquals(8, FFTDataSample.getMode());
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.fmsn_tab);
        // With no toy connected, all three tab pages appear.
        assertEquals(3, tabs.getChildCount());

        // Standard mode 2: 100 ms on, 100 ms off, until tapped again.
        Host.click(tabs.getChildAt(1));
        View mode2 = activity.findViewById(R.id.btn_model_2);
        Host.click(mode2);
        // The pattern is a 0 ms delay, 100 ms on and 100 ms off, repeating until the mode is
        // tapped again.
        assertArrayEquals(new long[]{0, 100, 100}, vibrator.getPattern());
        assertTrue(vibrator.isVibrating());
        Host.click(mode2);
        assertTrue(vibrator.isCancelled());
        // A third tap starts mode 2 again, so switching the sensor page on has a running mode to
        // cancel.
        Host.click(mode2);

        // The sensor page: turning it on stops the standard mode; a shake vibrates.
        Host.click(tabs.getChildAt(2));
        View toggle = activity.findViewById(R.id.fles_img);
        Host.click(toggle);
        assertTrue(vibrator.isCancelled());
        // The z axis reads gravity plus 5, a jolt above rest, which gives one 200 ms vibration.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, SensorManager.GRAVITY_EARTH + 5}).build());
        assertEquals(200, vibrator.getMilliseconds());
        Host.click(toggle);
        // Switching the sensor page off removes its listener from the SensorManager.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // A mode still running stops vibrating on the stop broadcast, and when the screen closes.
        Host.click(tabs.getChildAt(1));
        Host.click(mode2);
        activity.sendBroadcast(new Intent("com.lanririo.guimi.stoploveself"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vibrator.isVibrating());
        // After the broadcast one tap starts the mode again instead of toggling it off, so the
        // broadcast also reset the button's state.
        Host.click(mode2);
        assertTrue(vibrator.isVibrating());
        Screens.closeAll();
        // Closing the screen stops a mode that is still vibrating.
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void theModesFollowTheToyThatConnects() {
        Toy xaiaif = new Toy("XAIAIF-0001", "00:11:22:33:44:66").connect();
        ControlSimulationActivity activity = Screens.open(ControlSimulationActivity.class);
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.fmsn_tab);
        // With an XAIAIF toy connected, only one tab, play_self, is shown.
        assertEquals(1, tabs.getChildCount());
        assertEquals(R.drawable.play_self, shadowOf(((ImageView) tabs.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // Another toy connects while the screen is open: its pages come back, and still work.
        shadowOf(xaiaif.gatt).notifyDisconnection(xaiaif.device.getAddress());
        shadowOf(Looper.getMainLooper()).idle();
        new Toy("AIAI-01", "00:11:22:33:44:55").connect();
        // Connecting an AIAI toy restores all three tabs without reopening the screen.
        assertEquals(3, tabs.getChildCount());
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        Host.click(tabs.getChildAt(1));
        Host.click(activity.findViewById(R.id.btn_model_4));
        assertTrue(vibrator.isVibrating());
        activity.sendBroadcast(new Intent("com.lanririo.guimi.stoploveself"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(vibrator.isVibrating());
        Screens.closeAll();
    }
}
