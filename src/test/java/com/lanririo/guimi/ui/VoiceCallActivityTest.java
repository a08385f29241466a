package com.lanririo.guimi.ui;

import static com.lanririo.guimi.Calls.ME;
import static com.lanririo.guimi.Calls.PEER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.View;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMServerStandIn;
import com.lanririo.guimi.Calls;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.lanririo.guimi.Screens;
import com.lanririo.guimi.service.VoiceCallService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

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
        return Screens.open(VoiceCallActivity.class, new Intent(RuntimeEnvironment.getApplication(), VoiceCallActivity.class)
                .putExtra("username", PEER).putExtras(extras));
    }

    @Test
    public void outgoingCallRunsAndLeavesItsDurationInTheChat() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceCallActivity call = call(new Intent());
        ServiceController<VoiceCallService> service = Calls.started(VoiceCallService.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(call).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Calls.idle();
        assertEquals("{\"mode\":1}", EMClient.getInstance().callManager().getCurrentCallSession().getExt());

        EMServerStandIn.peerAnswers();
        Calls.idle();
        assertEquals(View.VISIBLE, call.findViewById(R.id.chronometer).getVisibility());
        Host.click(call.findViewById(R.id.iv_mute));
        assertTrue(EMServerStandIn.appVoicePaused());
        Host.click(call.findViewById(R.id.iv_handsfree));
        assertTrue(((AudioManager) call.getSystemService(AudioManager.class)).isSpeakerphoneOn());

        Host.click(call.findViewById(R.id.avc_call_success_hangup));
        assertTrue(call.isFinishing());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Calls.destroy(service);
        assertTrue(Calls.text(Calls.last(ME, PEER)).startsWith("通话时长 00:0"));
        assertEquals("com.lanririo.guimi.action.NEW_MESSAGE_RECEIVE",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
