/*
 * Starts the system content picker for images and asks for multiple selection only when more than
 * one picture is allowed. It collects the chosen URIs, capped at choice_count, returns them to the
 * caller and always finishes.
 */
package com.lanririo.guimi.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Picks up to {@code choice_count} pictures through the system's picker and returns them as
 * {@code uris}.
 */
public class PhotoChoiceActivity extends Activity {

    private int choiceCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        choiceCount = getIntent().getIntExtra("choice_count", 1);
        // Only on the first creation; after the activity is recreated, the picker is already open
        // and its result still comes back to onActivityResult.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, choiceCount > 1), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            // Multi-selection arrives as ClipData and is cut at choiceCount; for example, 5 picked
            // with a limit of 3 returns the first 3.
            for (int i = 0; clip != null && i < clip.getItemCount() && uris.size() < choiceCount; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
            // A single pick can come back only as getData(), so it is used when the clip gave
            // nothing.
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("uris", uris));
        }
        // A cancelled or empty pick sets no result, so the caller gets RESULT_CANCELED.
        finish();
    }
}
