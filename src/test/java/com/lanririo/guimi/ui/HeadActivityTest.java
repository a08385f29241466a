/*
 * Exercises the avatar grid, where each cell opens a dialog with delete, camera and album actions.
 * The grid starts with three cells: two photos and a trailing add cell. The test deletes one photo
 * and is refused when it tries to delete the last one. It replaces that photo from the camera
 * without changing the count, then adds an album picture in front of the add cell. The grid field
 * is shared with tapCell, so it must be set before any tap.
 */
package com.lanririo.guimi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.lanririo.guimi.Host;
import com.lanririo.guimi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HeadActivityTest {

    private BackendServer backend;
    private GridView grid;

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Taps a cell of the grid; the dialog it opens. */
    private Dialog tapCell(int position) {
        // The dialog is taken as the latest one shown, so this relies on the click opening it at
        // once.
        Host.click(grid.getChildAt(position).findViewById(R.id.vhgi_img_head));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void photosAreDeletedButNotTheLastOneAndReplacedOrAdded() throws Exception {
        backend = Host.startBackend();
        Host.login("13800000001", "123456");
        HeadActivity activity = Robolectric.buildActivity(HeadActivity.class).setup().get();
        grid = (GridView) activity.findViewById(R.id.ah_grid);
        // Two photos plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());

        Dialog dialog = tapCell(1);
        Host.click(dialog.findViewById(R.id.dchi_delete));
        assertFalse(dialog.isShowing());
        // Deleting closes the dialog and removes one cell, leaving one photo and the add cell.
        assertEquals(2, grid.getAdapter().getCount());

        // The only photo left stays.
        Host.click(tapCell(0).findViewById(R.id.dchi_delete));
        // With a single photo left, delete only shows the toast and the count stays at 2.
        assertEquals("至少保留一张头像", ShadowToast.getTextOfLatestToast());
        assertEquals(2, grid.getAdapter().getCount());

        // The camera replaces the photo.
        Host.click(tapCell(0).findViewById(R.id.dchi_camera));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A null data intent stands for the camera result; the count staying at 2 shows the photo
        // was replaced, not added.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, grid.getAdapter().getCount());

        // The add cell has no delete; a picture from the album goes in before it.
        dialog = tapCell(1);
        // Cell 1 is now the add cell, whose dialog hides delete.
        assertEquals(View.GONE, dialog.findViewById(R.id.dchi_delete).getVisibility());
        Host.click(dialog.findViewById(R.id.dchi_album));
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoChoiceActivity.class.getName(), album.getComponent().getClassName());
        // The album screen hands back its choice under "uris" as a list of Uri.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("uris", new ArrayList<>(Collections.singletonList(Uri.parse("content://media/7")))));
        // The new picture is added asynchronously; the wait ends when the grid lays out three
        // children.
        Host.idleUntil(() -> grid.getChildCount() == 3);
        // Cell 1 now holds the added picture, so its dialog offers delete again.
        assertEquals(View.VISIBLE, tapCell(1).findViewById(R.id.dchi_delete).getVisibility());
    }
}
