/*
 * Test helpers for call scenarios. setUp starts the backend, logs the user in, waits for the chat
 * client to connect, marks PEER online and grants the microphone and camera. started builds the
 * service the app asked for and records it, so tearDown can destroy every service still running,
 * close screens and stop the backend. The other helpers drive the main looper, play the peer's
 * side through EMServerStandIn and read back stored messages.
 */
package com.lanririo.guimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServerStandIn;
import com.hyphenate.chat.EMTextMessageBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.IntSupplier;

import standin.backend.BackendServer;

/** Calls in the tests: the login user (13800000001) and a peer played through the chat server stand-in. */
public final class Calls {

    public static final String ME = "aiai1000001";
    public static final String PEER = "aiai1000002";

    /**
     * Services built by started and not yet destroyed; tearDown walks this list so none outlive a
     * test.
     */
    private static final List<ServiceController<?>> services = new ArrayList<>();

    private Calls() {
    }

    /** The backend, the login user signed in to the chat, the peer online, the microphone and camera granted. */
    public static BackendServer setUp() throws Exception {
        BackendServer backend = Host.startBackend();
        Host.login("13800000001", "123456");
        // The chat connection completes off the main thread, so the looper is spun until it
        // reports connected.
        Host.idleUntil(() -> EMClient.getInstance().isConnected());
        EMServerStandIn.setOnline(PEER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        return backend;
    }

    /** The service the app started last, created and started as Android does. */
    public static <T extends Service> ServiceController<T> started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails the test if the last started service is a different class from the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // create then startCommand follows the order Android uses, with flags 0 and startId 1.
        ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        services.add(service);
        return service;
    }

    /** A service stopped: Android destroys it. */
    public static void destroy(ServiceController<?> service) {
        // Removed first, so a service destroyed earlier is never destroyed twice.
        if (services.remove(service)) {
            service.destroy();
        }
    }

    public static void tearDown(BackendServer backend) {
        // Iterates a copy because destroy removes entries from services during the loop.
        for (ServiceController<?> service : new ArrayList<>(services)) {
            destroy(service);
        }
        Screens.closeAll();
        backend.stop();
    }

    /**
     * A phone call rings: the receivers of PHONE_STATE are told at once, ahead of what the main
     * looper already holds.
     */
    private static void phoneRings() {
        Application app = RuntimeEnvironment.getApplication();
        Intent ringing = new Intent("android.intent.action.PHONE_STATE");
        // Only receivers registered for PHONE_STATE are returned, and the intent carries no state
        // extra.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(ringing)) {
            receiver.onReceive(app, ringing);
        }
    }

    /**
     * The peer answers, then a phone call rings as the peer hangs up: the call service ends the call
     * and its record is written once.
     */
    public static void phoneRingsAsThePeerHangsUp(ServiceController<?> service) {
        EMServerStandIn.peerAnswers();
        // Lets the answer reach the call service before the ring, so the ring arrives during an
        // active call.
        idle();
        phoneRings();
        EMServerStandIn.peerHangsUp();
        // The ring and the hang-up are then handled together in one looper pass.
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        destroy(service);
        // A second record for the call would make the count 2.
        assertEquals(1, EMServerStandIn.messages(ME, PEER).size());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A once-a-second Timer of the app, driven here instead of by its own thread: the task runs
     * until its counter reaches {@code seconds}, then the main looper runs what it posted.
     */
    public static void tick(Object owner, String timerField, String taskField, IntSupplier counter, int seconds) {
        Timer timer = ReflectionHelpers.getField(owner, timerField);
        // Cancelling stops the Timer's own thread, so only this loop runs the task and the count
        // is predictable.
        timer.cancel();
        TimerTask task = ReflectionHelpers.getField(owner, taskField);
        // The counter must rise as the task runs, or the loop never ends; e.g. from 0 with seconds
        // 3 the task runs three times.
        while (counter.getAsInt() < seconds) {
            task.run();
        }
        idle();
    }

    /** The text of the last message of a user's conversation. */
    public static EMMessage last(String owner, String conversationId) {
        List<EMMessage> messages = EMServerStandIn.messages(owner, conversationId);
        // Returns null for an empty conversation rather than throwing.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public static String text(EMMessage message) {
        // The cast requires the message to have a text body.
        return ((EMTextMessageBody) message.getBody()).getMessage();
    }
}
