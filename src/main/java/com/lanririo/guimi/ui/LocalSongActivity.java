/*
 * Asks for permission to read storage, then loads the phone's tracks through LocalMusicDao into a
 * Playlist and shows one row per entry, track name over artist. A tap selects that index in the
 * playlist, sends the playlist to PlayerService with PLAY_LIST, follows it with a PLAY intent, and
 * closes. Rows are added in playlist order, so a row's position is its entry index.
 */
package com.lanririo.guimi.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.LocalMusicDao;
import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.media.model.PlaylistEntry;
import com.lanririo.guimi.service.PlayerService;

/** The phone's own songs; the one tapped plays, with the others after it. */
public class LocalSongActivity extends BaseActionBarActivity {

    private ArrayAdapter<String> adapter;
    private Playlist playlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toy_list);
        getTitleBar().display(2);
        getTitleBar().getTitleText().setText(getString(R.string.local_songs));
        getTitleBar().getLeftButton().setOnClickListener(v -> finish());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.toy_list);
        TextView empty = (TextView) findViewById(R.id.toy_list_empty);
        empty.setText(R.string.no_local_songs);
        list.setEmptyView(empty);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The service plays the playlist's selected index, so selecting before sending makes
            // the first PLAY start at the tapped song.
            playlist.select(position);
            startService(new Intent(this, PlayerService.class).setAction("com.lanririo.guimi.PlayerService.PLAY_LIST")
                    .putExtra("com.lanririo.guimi.PlayerService.EXTRA_PLAY_LIST", playlist));
            // Sent as a second intent because PLAY_LIST only stores the playlist; the service
            // receives the two in the order they are sent.
            startService(new Intent(this, PlayerService.class).setAction("com.lanririo.guimi.PlayerService.PLAY"));
            finish();
        });
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadSongs();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Songs load only on a grant; a refusal leaves the empty list showing its no-songs text.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadSongs();
        }
    }

    private void loadSongs() {
        LocalMusicDao.queryTracks(getContentResolver(), result -> {
            // A null result leaves the list empty and playlist null, so there is no row to tap.
            if (result != null) {
                playlist = result;
                for (int i = 0; i < result.size(); i++) {
                    PlaylistEntry entry = result.getEntry(i);
                    adapter.add(entry.getTrack().getName() + "\n" + entry.getAlbum().getArtistName());
                }
            }
        });
    }
}
