/*
 * Checks the sensor mode on the second tab of the toy screen. Switching it on sends one command to
 * the toy at once and another 100 ms later. From then on, accelerometer readings are turned into a
 * strength that is sent on the next 100 ms tick. Switching it off sends the stop command and
 * removes the SenorPacketCache sensor listener. The test registers its own accelerometer and
 * pauses Frames, so each write happens only when the test advances the main looper.
 */
package com.lanririo.guimi.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanririo.guimi.Frames;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.Toy;
import com.lanririo.guimi.media.SenorPacketCache;
import com.lanririo.guimi.ui.MyJoyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SensorModeTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        // Screens are closed before the backend stops, so nothing still open reaches a stopped
        // server.
        Screens.closeAll();
        backend.stop();
    }

    @Test
    public void onTheToyFollowsThePhonesMotionAndOffStopsIt() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Without a registered accelerometer, the mode would have no sensor to listen to.
        shadowOf(sensors).addSensor(accelerometer);
        // toy.written() returns the last command written to this connected toy, so each assertion
        // sees only the newest write.
        Toy toy = new Toy("AIAI-01", "00:11:22:33:44:55").connect();
        MyJoyActivity activity = Screens.open(MyJoyActivity.class);
        Host.click(((ViewGroup) activity.findViewById(R.id.fmsn_tab)).getChildAt(1));

        View toggle = activity.findViewById(R.id.fles_img);
        // The clock moves only as the test says (each frame drawn would move it 15 ms).
        Frames.pause();
        Host.click(toggle);
        // Turning the mode on writes 0x33 at once. The next write waits for the 100 ms tick.
        assertArrayEquals(new byte[]{0x33, 0}, toy.written());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertArrayEquals(new byte[]{0x32, 0}, toy.written());

        // Shaken 5 m/s² beyond gravity: strength 50.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, SensorManager.GRAVITY_EARTH + 5}).build());
        // A reading alone writes nothing. It reaches the toy only when the next 100 ms tick has
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertArrayEquals(new byte[]{0x32, 50}, toy.written());

        Host.click(toggle);
        assertArrayEquals(new byte[]{0x00, 0}, toy.written());
        // The same SenorPacketCache instance that was registered as a listener is gone after the
        // off tap, so no later reading can restart the toy.
        assertFalse(shadowOf(sensors).hasListener(SenorPacketCache.getInstance()));

        // On and off again within the 100 ms: the toy stays stopped.
        Host.click(toggle);
        Host.click(toggle);
        // If the second tap did not cancel the first tap's pending 100 ms write, that write would
        // show up here in place of the stop command.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertArrayEquals(new byte[]{0x00, 0}, toy.written());
    }
}
