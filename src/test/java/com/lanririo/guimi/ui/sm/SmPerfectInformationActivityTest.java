/*
 * Checks the profile-completion screen: the avatar from the camera or the album, cropping, the
 * nickname limit, and sending the profile. The camera path is a permission request, then the
 * capture intent, then the crop screen, then a file written to the crop output. Only after that is
 * the go button enabled. Sending fills the server's record and the local user, and credits the
 * invite to the inviting user. The last test recreates the activity while the camera is open and
 * checks that the returned photo is still sent to cropping.
 */
package com.lanririo.guimi.ui.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SmPerfectInformationActivityTest {

    /**
     * Each test starts the backend itself, and tearDown stops it.
     */
    private BackendServer backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void photoFromTheCameraIsCroppedThenTheProfileIsSent() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        SmPerfectInformationActivity activity = Robolectric.buildActivity(SmPerfectInformationActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Each input row wraps its EditText under the shared sm_item_input id, so the row is found
        // first.
        EditText nickName = (EditText) activity.findViewById(R.id.nick_name_input_txt).findViewById(R.id.sm_item_input);
        nickName.setText("新昵称");
        // A nickname alone is not enough: the button stays disabled until an avatar is set.
        assertFalse(activity.findViewById(R.id.go_btn).isEnabled());

        // Avatar: the camera, after the permission is granted.
        Host.click(activity.findViewById(R.id.set_avatar_view));
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_txt).performClick();
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(275, shadow.getLastRequestedPermission().requestCode);
        // Robolectric grants nothing and calls back nothing on its own, so the test grants both
        // permissions and then delivers the result by hand with the same request code, 275.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        activity.onRequestPermissionsResult(275, perms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture uses request code 8192. The result below must carry that intent to be
        // matched to it.
        assertEquals(8192, camera.requestCode);
        // The capture result has no data intent, yet a crop still follows.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        // The photo goes to the crop screen, which answers with the cropped file.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop output URI is the file the activity will read, so writing four bytes here gives
        // it a real file to send.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // Once the crop returns with a file, the button is enabled.
        assertTrue(activity.findViewById(R.id.go_btn).isEnabled());

        // With an avatar, a nickname wider than 16 is cut.
        nickName.setText("abcdefghijklmnopqrst");
        // Twenty letters are kept as the first fifteen.
        assertEquals("abcdefghijklmno", nickName.getText().toString());
        nickName.setText("新昵称");

        ((EditText) activity.findViewById(R.id.invite_code_input_txt).findViewById(R.id.sm_item_input)).setText("1000002");
        Host.click(activity.findViewById(R.id.choose_man_sex_layout));
        Host.click(activity.findViewById(R.id.go_btn));
        Host.idleUntil(activity::isFinishing);

        JSONObject user = backend.user("13800000001");
        assertEquals("新昵称", user.getString("nickName"));
        // Choosing the man option stores gender 1.
        assertEquals(1, user.getInt("gender"));
        assertEquals(user.getString("avartarUrl"), AccountHandler.getInstance().getLoginUser().getAvartarUrl());
        // The server keeps the uploaded file under a name built from the user's number.
        assertTrue(user.getString("avartarUrl").endsWith("files/avatar_1000001.jpg"));
        // The inviter's figure counts the code.
        Host.login("13800000002", "654321");
        assertEquals("1", AccountHandler.getInstance().getLoginUser().getLevel1Invite());
    }

    @Test
    public void albumAsksForStorageThenOpensThePhotoChoice() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        SmPerfectInformationActivity activity = Robolectric.buildActivity(SmPerfectInformationActivity.class).setup().get();
        Host.click(activity.findViewById(R.id.set_avatar_view));
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_album_txt).performClick();
        // The album path asks for storage permissions with its own request code, 276.
        assertEquals(276, shadowOf(activity).getLastRequestedPermission().requestCode);

        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        activity.onRequestPermissionsResult(276, perms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult choice = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, choice.requestCode);
        // The photo choice screen opens with request code 10 and a limit of one picture.
        assertEquals(1, choice.intent.getIntExtra("choice_count", 0));
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsCropped() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        // Permissions are granted before the tap, so the camera starts with no request step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SmPerfectInformationActivity> controller = Robolectric.buildActivity(SmPerfectInformationActivity.class).setup();
        Host.click(controller.get().findViewById(R.id.set_avatar_view));
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_txt).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();

        // Rotated while the camera app is open.
        ShadowActivity shadow = shadowOf(controller.recreate().get());
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(CropImageActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
