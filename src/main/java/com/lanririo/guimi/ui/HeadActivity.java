/*
 * Splits the login user's comma-separated picture list into grid items, always ending with an
 * empty string that serves as the add cell. The adapter calls deleteHead, updateOnAlbum and
 * updateOnCamera with a cell position. The album and camera paths remember that position and start
 * another activity. onActivityResult then puts the returned Uri either before the add cell or over
 * the remembered item. Items are strings from the saved list and Uris for new photos, hence the
 * Object list.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.adapter.HeadGridViewAdapter;
import com.lanririo.guimi.util.FileUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The login user's avatar photos (the first is the avatar) and a cell to add one. A cell's photo
 * is deleted, or replaced by one from the camera or the album.
 */
public class HeadActivity extends BaseActionBarActivity implements HeadGridViewAdapter.UpdateHeadImageListener {

    /** Whether the photo being taken or picked goes into the add cell (true) or replaces a photo. */
    public static boolean isAddingHead;

    private static final int REQUEST_ALBUM = 1;
    private static final int REQUEST_CAMERA = 2;

    private final List<Object> items = new ArrayList<>();
    private HeadGridViewAdapter adapter;
    private int changingPosition;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head);
        showBackTitle(getString(R.string.head_title));
        String picList = AccountHandler.getInstance().getLoginUser().getPicList();
        if (StringUtils.isNotEmpty(picList)) {
            // With "a.jpg,b.jpg" the grid holds a.jpg, b.jpg and the add cell; an empty list gives
            // only the add cell.
            items.addAll(Arrays.asList(picList.split(",")));
        }
        // The add cell stays last, so new photos are inserted at size - 1 to keep it there.
        items.add("");
        adapter = new HeadGridViewAdapter(items, this);
        adapter.setUpdateHeadImageListener(this);
        ((GridView) findViewById(R.id.ah_grid)).setAdapter(adapter);
    }

    @Override
    public void deleteHead(int position) {
        items.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateOnAlbum(int position) {
        changingPosition = position;
        startActivityForResult(new Intent(this, PhotoChoiceActivity.class), REQUEST_ALBUM);
    }

    @Override
    public void updateOnCamera(int position) {
        changingPosition = position;
        // The timestamped name gives each shot its own file, and the Uri is kept in a field
        // because a capture written to EXTRA_OUTPUT comes back without it.
        cameraUri = Tools.getUriForFile(new File(FileUtils.getImageDir(this, true), "head_" + System.currentTimeMillis() + ".jpg"));
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri),
                REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // A picked photo is the first Uri of the result's uris extra; a canceled result has
        // already returned above.
        Uri photo = requestCode == REQUEST_CAMERA ? cameraUri : data.<Uri>getParcelableArrayListExtra("uris").get(0);
        // The static flag, not the request code, decides between adding and replacing, so it has
        // to be set before either picker starts.
        if (isAddingHead) {
            items.add(items.size() - 1, photo);
        } else {
            items.set(changingPosition, photo);
        }
        adapter.notifyDataSetChanged();
    }
}
