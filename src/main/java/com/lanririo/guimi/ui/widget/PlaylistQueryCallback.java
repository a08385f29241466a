/*
 * Receives the result of the local-track query started by InteractPlayerView. A non-empty playlist
 * goes to PlayerService as a PLAY_LIST intent; otherwise the view shows a welcome title and zero
 * times.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Intent;

import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.dao.LocalMusicDao;
import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.media.util.Helper;
import com.lanririo.guimi.service.PlayerService;

class PlaylistQueryCallback implements LocalMusicDao.QueryTrackCallback {
    /**
     * Set by the caller before the query and read only in the empty case, so it must be non-null
     * there.
     */
    InteractPlayerView view;

    @Override
    public void complete(Playlist playlist) {
        if (playlist != null && !playlist.isEmpty()) {
            Intent intent = new Intent(GuimiApplication.getInstance(), PlayerService.class);
            intent.putExtra("com.lanririo.guimi.PlayerService.EXTRA_PLAY_LIST",playlist);
            intent.setAction("com.lanririo.guimi.PlayerService.PLAY_LIST");
            GuimiApplication.getInstance().startService(intent);
        }else{
            //nil playlist
            view.nameText.setText(view.getContext().getString(R.string.player_welcome_to_my_music));
            view.currTimeText.setText(Helper.secondsToString(0));
            view.totalTimeText.setText(Helper.secondsToString(0));

        }
    }
}
