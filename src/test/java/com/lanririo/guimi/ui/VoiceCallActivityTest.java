/*
 * Robolectric tests for the voice call screen and the VoiceCallService behind it, run against the
 * backend and EMServerStandIn that Calls sets up and tears down. Outgoing calls open the screen
 * with call(); incoming calls open it from the intent the app starts. Calls.started then takes the
 * service so the test can destroy it, and destroying it is when the chat record is written. Tests
 * cover the audio permission and the session extension, mute and speaker, busy and hung-up peers,
 * the proximity wake lock, paid orders with their time limit, the recharge prompt, gifts and the
 * comment screen, free orders run through SMCallOrderManager, the floating timer and the
 * notification.
 */
package com.lanririo.guimi.ui;

import static com.lanririo.guimi.Calls.ME;
import static com.lanririo.guimi.Calls.PEER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServerStandIn;
import com.lanririo.guimi.Calls;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.service.BaseCallService;
import com.lanririo.guimi.service.FloatingService;
import com.lanririo.guimi.service.VoiceCallService;
import com.lanririo.guimi.statemachine.SMCallOrder;
import com.lanririo.guimi.statemachine.SMCallOrderManager;
import com.lanririo.guimi.vo.NicknameRemarkManager;
import com.lanririo.guimi.vo.gson.DiDiOrder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallActivityTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Calls.setUp();
    }

    @After
    public void tearDown() {
        Calls.tearDown(backend);
    }

    private static VoiceCallActivity call(Intent extras) {
        // The username extra names the peer. putExtras adds the test's own extras, such as an
        // order; an empty Intent adds none.
        return Screens.open(VoiceCallActivity.class, new Intent(RuntimeEnvironment.getApplication(), VoiceCallActivity.class)
                .putExtra("username", PEER).putExtras(extras));
    }

    @Test
    public void outgoingCallRunsAndLeavesItsDurationInTheChat() {
        // Fetching the user's remarks first and waiting for the peer's remark lets the screen show
        // that remark as the nickname.
        NicknameRemarkManager.getInstance().getMyRemarksInfo(true);
        Host.idleUntil(() -> "木头".equals(NicknameRemarkManager.getInstance().getRemarkName("1000002", null)));
        // RECORD_AUDIO is denied so that the screen asks for it. The test then grants it and feeds
        // the request's own code and permissions back as granted, which lets the dial go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceCallActivity call = call(new Intent());
        ServiceController<VoiceCallService> service = Calls.started(VoiceCallService.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(call).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Calls.idle();
        // A plain call sends the extension {"mode":1}; the free-order call below also adds
        // free_order_no.
        assertEquals("{\"mode\":1}", EMClient.getInstance().callManager().getCurrentCallSession().getExt());
        Host.idleUntil(() -> "木头".equals(((TextView) call.findViewById(R.id.tv_nick)).getText().toString()));

        EMServerStandIn.peerAnswers();
        Calls.idle();
        assertEquals(View.VISIBLE, call.findViewById(R.id.chronometer).getVisibility());
        // Mute pauses the voice stream that EMServerStandIn sees; hands-free turns the
        // speakerphone on.
        Host.click(call.findViewById(R.id.iv_mute));
        assertTrue(EMServerStandIn.appVoicePaused());
        Host.click(call.findViewById(R.id.iv_handsfree));
        assertTrue(((AudioManager) call.getSystemService(AudioManager.class)).isSpeakerphoneOn());

        Host.click(call.findViewById(R.id.avc_call_success_hangup));
        assertTrue(call.isFinishing());
        // Hanging up finishes the screen and makes the service stop itself. Destroying the service
        // then restores normal audio mode and writes a duration record, here under ten seconds, as
        // 00:0 shows.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Calls.destroy(service);
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) call.getSystemService(AudioManager.class)).getMode());
        assertTrue(Calls.text(Calls.last(ME, PEER)).startsWith("通话时长 00:0"));
        // The first broadcast the app sends is the new-message action.
        assertEquals("com.lanririo.guimi.action.NEW_MESSAGE_RECEIVE",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A call of the paid order D3001, which the login user bought (balance 2.5 at 1.0 a minute: 150 s). */
    private static Intent paidOrder() {
        // Gson parses the single-quoted JSON leniently into the order; order_no is what later
        // reaches the comment screen. A balance of 2.5 at 1.0 a minute is 2.5 * 60 = 150 s of call
        // time.
        return new Intent().putExtra("order", new Gson().fromJson("{order_no:'D3001',aiai_num:'1000001',order_type:2}", DiDiOrder.class));
    }

    @Test
    public void incomingCallOpensItsScreenUnlessItIsAlreadyOver() {
        // peerCalls returns whether the call went through. The app answers it by starting the call
        // screen, whose intent is opened here.
        assertTrue(EMServerStandIn.peerCalls(PEER, false, null));
        Calls.idle();
        VoiceCallActivity call = Screens.open(VoiceCallActivity.class, nextStarted());
        ServiceController<VoiceCallService> service = Calls.started(VoiceCallService.class);
        Host.click(call.findViewById(R.id.btn_answer_call));
        assertEquals(View.VISIBLE, call.findViewById(R.id.avc_call_success_layout).getVisibility());
        EMServerStandIn.peerHangsUp();
        Calls.idle();
        assertTrue(call.isFinishing());
        Calls.destroy(service);
        EMMessage record = Calls.last(ME, PEER);
        assertEquals(PEER, record.getFrom());
        assertTrue(Calls.text(record).startsWith("通话时长"));

        // On the second call the peer hangs up before the started screen is created, so the screen
        // finishes as soon as it is opened.
        EMServerStandIn.peerCalls(PEER, false, null);
        Calls.idle();
        Intent ringing = nextStarted();
        EMServerStandIn.peerHangsUp();
        Calls.idle();
        assertTrue(Screens.open(VoiceCallActivity.class, ringing).isFinishing());
    }

    @Test
    public void phoneCallAsThePeerHangsUpEndsTheCallOnce() {
        call(new Intent());
        ServiceController<VoiceCallService> service = Calls.started(VoiceCallService.class);
        Calls.idle();
        Calls.phoneRingsAsThePeerHangsUp(service);
    }

    @Test
    public void screenClosedNearTheEarLetsTheScreenOn() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // A maximum range of 5 with a reading of 0 means the phone is near the ear. The screen
        // holds a wake lock while the phone is near and releases it when destroyed.
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sensors).addSensor(proximity);
        ActivityController<VoiceCallActivity> screen = Robolectric.buildActivity(VoiceCallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoiceCallActivity.class).putExtra("username", PEER)).setup();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0}).build());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        screen.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void busyPeerIsShownThenTheScreenCloses() {
        VoiceCallActivity call = call(new Intent());
        ServiceController<VoiceCallService> service = Calls.started(VoiceCallService.class);
        Calls.idle();
        // A busy peer shows the busy text, and the screen stays for one second and then closes.
        // The record written when the service is destroyed carries the same text.
        EMServerStandIn.peerIsBusy();
        Calls.idle();
        assertEquals("对方正在通话中", ((TextView) call.findViewById(R.id.tv_call_state)).getText().toString());
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(call.isFinishing());
        Calls.destroy(service);
        assertEquals("对方正在通话中", Calls.text(Calls.last(ME, PEER)));
    }

    @Test
    public void paidCallWarnsOfTheBalanceAndIsBilled() {
        VoiceCallActivity call = call(paidOrder());
        ServiceController<VoiceCallService> service = Calls.started(VoiceCallService.class);
        // The dialog appears only after the balance request answers, and by then canCallTime is
        // 150 s. Confirming it opens the recharge screen with its source extra.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(150, BaseCallService.canCallTime);
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        Intent recharge = nextStarted();
        assertEquals(RechargeCenterActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("语音通话", recharge.getStringExtra("source"));

        EMServerStandIn.peerAnswers();
        Calls.idle();
        // Hanging up a paid call ends with the service stopping itself. A gift message with count
        // 3 of the named item then appears in the chat, and destroying the service starts the
        // comment screen for order D3001.
        Host.click(call.findViewById(R.id.avc_call_success_hangup));
        Host.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        EMMessage gift = Calls.last(PEER, ME);
        assertEquals("玫瑰", gift.getStringAttribute("obj", null));
        assertEquals("3", gift.getStringAttribute("count", null));
        Calls.destroy(service);
        Intent comment = nextStarted();
        assertEquals(DIDICommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("D3001", comment.getStringExtra("didi_id"));
    }

    @Test
    public void paidCallEndsWhenItsTimeIsUsedUp() {
        VoiceCallActivity call = call(paidOrder());
        ServiceController<VoiceCallService> service = Calls.started(VoiceCallService.class);
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        EMServerStandIn.peerAnswers();
        Calls.idle();
        // Calls.tick advances the service's timer by reflection until callTime reads the target.
        // At 149 s the call is still accepted. At 150 s, the whole allowance, it is disconnected,
        // the screen closes and the record shows 02:30, which is 150 s.
        Calls.tick(service.get(), "mTimer", "mTimerTask", () -> (int) BaseCallService.callTime, 149);
        assertEquals(CallState.ACCEPTED, EMClient.getInstance().callManager().getCallState());
        Calls.tick(service.get(), "mTimer", "mTimerTask", () -> (int) BaseCallService.callTime, 150);
        Calls.idle();
        assertEquals(CallState.DISCONNECTED, EMClient.getInstance().callManager().getCallState());
        assertTrue(call.isFinishing());
        Host.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        Calls.destroy(service);
        assertEquals("通话时长 02:30", Calls.text(Calls.last(ME, PEER)));
    }

    @Test
    public void incomingPaidCallIsAnsweredLimitedAndBilled() {
        // The caller's extension marks a paid call (mode 2) and carries the order number. The
        // service fetches that order and caps the answered call at the same 150 s.
        EMServerStandIn.peerCalls(PEER, false, "{\"mode\":2,\"didi_order_no\":\"D3001\"}");
        Calls.idle();
        VoiceCallActivity call = Screens.open(VoiceCallActivity.class, nextStarted());
        ServiceController<VoiceCallService> service = Calls.started(VoiceCallService.class);
        Host.idleUntil(() -> BaseCallService.canCallTime == 150);
        Calls.tick(service.get(), "mTimer", "mTimerTask", () -> (int) BaseCallService.callTime, 149);
        assertEquals(CallState.ACCEPTED, EMClient.getInstance().callManager().getCallState());
        Calls.tick(service.get(), "mTimer", "mTimerTask", () -> (int) BaseCallService.callTime, 150);
        assertEquals(CallState.DISCONNECTED, EMClient.getInstance().callManager().getCallState());
        assertTrue(call.isFinishing());
        Host.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals("玫瑰", Calls.last(PEER, ME).getStringAttribute("obj", null));
    }

    @Test
    public void freeCallStartsAndEndsItsOrderAndSendsItsGifts() {
        // free_order_no and need_pay make this a free-order call. The order number goes into the
        // session extension, the order starts once the peer answers and ends with the call, and a
        // gift message with count 2 follows.
        call(new Intent().putExtra("free_order_no", "F2001").putExtra("need_pay", true));
        ServiceController<VoiceCallService> service = Calls.started(VoiceCallService.class);
        Calls.idle();
        assertEquals("{\"mode\":1,\"free_order_no\":\"F2001\"}", EMClient.getInstance().callManager().getCurrentCallSession().getExt());
        EMServerStandIn.peerAnswers();
        Host.idleUntil(() -> SMCallOrderManager.getInstance().getCurrentOrder().state == SMCallOrder.State.START);
        EMServerStandIn.peerHangsUp();
        Calls.idle();
        Calls.destroy(service);
        assertEquals(SMCallOrder.State.END, SMCallOrderManager.getInstance().getCurrentOrder().state);
        Host.idleUntil(() -> Calls.last(PEER, ME) != null);
        assertEquals("2", Calls.last(PEER, ME).getStringAttribute("count", null));
    }

    @Test
    public void incomingFreeCallsOrderStartedByTheCallerCountsAsStarted() throws Exception {
        // Logs in as the other user over plain HTTP and creates order F2002 as the caller's phone
        // would, so the order exists on the backend before the call arrives.
        String token = new JSONObject(post("user/login", "phone=13800000002&password=654321"))
                .getJSONObject("result").getString("access_token");
        post("call/voice_order/create", "free_order_no=F2002&access_token=" + token);
        EMServerStandIn.peerCalls(PEER, false, "{\"mode\":1,\"free_order_no\":\"F2002\"}");
        Calls.idle();
        VoiceCallActivity call = Screens.open(VoiceCallActivity.class, nextStarted());
        Calls.started(VoiceCallService.class);
        // Answering picks up the caller's order, which reads as started and carries that order
        // number.
        Host.click(call.findViewById(R.id.btn_answer_call));
        Host.idleUntil(() -> SMCallOrderManager.getInstance().getCurrentOrder().state == SMCallOrder.State.START);
        assertEquals("F2002", SMCallOrderManager.getInstance().getCurrentOrder().orderNo);
    }

    /** A request to the backend as another phone would send it. */
    private String post(String api, String form) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST with the form as its body.
        // getInputStream throws an IOException if the server answers with an error status.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + api).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void leftCallGoesOnInTheFloatingTimer() {
        ActivityController<VoiceCallActivity> screen = Robolectric.buildActivity(VoiceCallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoiceCallActivity.class).putExtra("username", PEER)).setup();
        Calls.started(VoiceCallService.class);
        Calls.idle();
        EMServerStandIn.peerAnswers();
        Calls.idle();
        Host.click(screen.get().findViewById(R.id.acv_scale_btn));
        // Without overlay permission, the scale button shows a dialog whose confirm opens the
        // system overlay settings.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());

        // Once overlay permission is granted, the same button closes the screen, and the floating
        // timer service shows while the call goes on.
        ShadowSettings.setCanDrawOverlays(true);
        Host.click(screen.get().findViewById(R.id.acv_scale_btn));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        Calls.started(FloatingService.class);
        assertTrue(FloatingService.isShowing);

        // Opening a new call screen stops the floating service.
        call(new Intent());
        assertEquals(FloatingService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void callNotificationLeadsBackToTheCall() {
        call(new Intent());
        ServiceController<VoiceCallService> service = Calls.started(VoiceCallService.class);
        Calls.idle();
        EMServerStandIn.peerAnswers();
        Calls.idle();
        // The notification's content intent opens MainActivity, which starts the call screen again
        // with the peer as username. The call is still on, so the reopened screen shows the
        // connected layout.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        Screens.open(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        Intent back = nextStarted();
        assertEquals(PEER, back.getStringExtra("username"));
        VoiceCallActivity again = Screens.open(VoiceCallActivity.class, back);
        assertEquals(View.VISIBLE, again.findViewById(R.id.avc_call_success_layout).getVisibility());
    }
}
