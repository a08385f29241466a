/*
 * Runs a music player screen that drives the device from playback and offers two mode buttons that
 * set FFTDataSample's mode to 2 or 8. Play, pause, next, previous, seek and playback-mode requests
 * are sent as intent actions to PlayerService. PlayerService's static fields isPlaying,
 * playerEngine and playbackMode are the shared state read throughout. Engine events reach
 * playerListener, which updates the labels, seek bar and a rotating animation, and sends stop
 * packets. The listener is added in onViewCreated and removed in onDestroyView. A broadcast
 * receiver that pauses music is registered in onCreateView and unregistered in onDestroy.
 */
package com.lanririo.guimi.ui.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.dao.LocalMusicDao;
import com.lanririo.guimi.event.SimulationSelfModelChangeEvent;
import com.lanririo.guimi.media.FFTDataSample;
import com.lanririo.guimi.media.MusicPacketCache;
import com.lanririo.guimi.media.core.PlayerEngineListener;
import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.media.model.PlaylistEntry;
import com.lanririo.guimi.media.util.Helper;
import com.lanririo.guimi.receiver.StopLoveSelfReceiver;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.service.PlayerService;
import com.lanririo.guimi.ui.LocalSongActivity;
import com.lanririo.guimi.util.ImageUtils;
import com.lanririo.guimi.util.SdkUtils;

import org.greenrobot.eventbus.EventBus;

public class LoverEggPlayerSimulation extends BaseFragment implements View.OnClickListener,
        MakeLoveSelfFragment.ModeObservable {

    private String tag = getClass().getSimpleName();
    /**
     * TextViews used as the two mode buttons; their background and text colour show which mode is
     * active.
     */
    private TextView btnEase, btnRoused;
    private TextView txtAuthor;
    private ImageButton btnToSong;
    private ImageButton btnPlayerMode;
    private ImageView btnPlayPause, btnNext, btnPrev;
    private TextView txtCurrTime, txtTotalTime, txtName;
    /**
     * Rotated by rotationAnimator while music plays.
     */
    private View waitingHolder;
    private SeekBar seekBar;
    /**
     * One full turn every 8000 ms, repeating without end; it is created with the view but only
     * started through startAnimator.
     */
    private ObjectAnimator rotationAnimator;


    public static LoverEggPlayerSimulation newInstance() {
        LoverEggPlayerSimulation fragment = new LoverEggPlayerSimulation();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_simulation, container, false);

        btnEase = (TextView) view.findViewById(R.id.btn_ease);
        txtAuthor = (TextView) view.findViewById(R.id.author);
        btnRoused = (TextView) view.findViewById(R.id.btn_roused);
        btnToSong = (ImageButton) view.findViewById(R.id.btn_to_song);
        btnPlayerMode = (ImageButton) view.findViewById(R.id.btn_player_mode);
        btnPlayPause = (ImageView) view.findViewById(R.id.btn_player_play_pause);
        btnNext = (ImageView) view.findViewById(R.id.btn_player_next);
        btnPrev = (ImageView) view.findViewById(R.id.btn_player_prev);
        btnEase.setOnClickListener(this);
        btnRoused.setOnClickListener(this);
        btnToSong.setOnClickListener(this);
        btnPlayPause.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        btnPlayerMode.setOnClickListener(this);

        txtCurrTime = (TextView) view.findViewById(R.id.txt_curr_time);
        txtTotalTime = (TextView) view.findViewById(R.id.txt_total_time);
        txtName = (TextView) view.findViewById(R.id.txt_name);
        waitingHolder = view.findViewById(R.id.fl_waiting_holder);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // 2: 舒缓模式, 8: 激昂模式
        if (FFTDataSample.getMode() == 2) {
            btnEase.setBackgroundResource(R.drawable.round_player_mode);
            btnEase.setTextColor(Color.parseColor("#FFFFFF"));
            btnRoused.setTextColor(Color.parseColor("#907c89"));
        } else {
            btnRoused.setBackgroundResource(R.drawable.round_player_mode);
            btnRoused.setTextColor(Color.parseColor("#FFFFFF"));
            btnEase.setTextColor(Color.parseColor("#907c89"));
        }

        //模式发生变化，通知设备进行调整
        BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
        // Built here but not started; startAnimator starts or resumes it when playback begins.
        this.rotationAnimator = ObjectAnimator.ofFloat(waitingHolder, "rotation", 0f, 360f);
        rotationAnimator.setDuration(8000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // The mode is the one the buttons show: 2 stays ease, any other value is roused (8).
        FFTDataSample.setMode(FFTDataSample.getMode() == 2 ? 2 : 8);

        //注册停止恋爱蛋模式广播
        registerStopLoveSelfReceiver();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Local tracks are queried only when the service has no engine yet; otherwise the labels
        // come from the engine, here for the no-entry case and in onResume for a playing entry.
        if (PlayerService.playerEngine == null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                loadLocalTracks();
            } else {
                // Below API 23 nothing is requested here, and no tracks are loaded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // 258: 存储权限请求码
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 258);
                }
            }
        } else {
            //没有当前曲目时显示默认信息
            if (PlayerService.playerEngine != null && PlayerService.playerEngine.getPlayingEntry() == null) {
                // With an engine but no current entry, the labels show the welcome text and zero
                // times.
                txtName.setText(getString(R.string.player_welcome_to_my_music));
                txtCurrTime.setText(Helper.secondsToString(0));
                txtTotalTime.setText(Helper.secondsToString(0));
            }
        }
    }

    /**
     * Creates and starts the animator if it is missing, starts it if it is not running, and
     * resumes it on KitKat and above if it reports running but paused.
     */
    @TargetApi(19)
    void startAnimator() {
        if (rotationAnimator == null) {
            this.rotationAnimator = ObjectAnimator.ofFloat(waitingHolder, "rotation", 0f, 360f);
            rotationAnimator.setDuration(8000);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotationAnimator.start();
        } else if (!rotationAnimator.isRunning()) {
            rotationAnimator.start();
        } else {
            if (SdkUtils.hasKitKat() && rotationAnimator.isPaused()) {
                rotationAnimator.resume();
            }
        }
    }

    /**
     * On KitKat and above pause keeps the current angle for resume; below that, cancel is used, so
     * the next start begins again from 0°.
     */
    @TargetApi(19)
    void stopAnimator() {
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            if (SdkUtils.hasKitKat()) {
                rotationAnimator.pause();
            } else {
                rotationAnimator.cancel();
            }
        }
    }

    @Override
    public void update() {
        // Sends the music model only while the service reports playing; otherwise the device is
        // told to stop.
        if (PlayerService.isPlaying) {
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.aiai_music));
        } else {
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are matched by permission name, not by request code 258 or 259. Tracks are
        // queried only once storage is granted; a denial shows a toast.
        for (int j = 0; j < permissions.length; j++) {
            String perms = permissions[j];
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(perms)) {
                if (grantResults[j] == PackageManager.PERMISSION_GRANTED) {
                    loadLocalTracks();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.player_allow_open_store_permissions), Toast.LENGTH_SHORT).show();
                }
            } else if (Manifest.permission.RECORD_AUDIO.equals(perms)) {
                if (grantResults[j] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), getString(R.string.player_allow_to_open_tape), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Receives PlayerService engine events and keeps the labels, play icon, seek bar and animation
     * in step with playback.
     */
    private PlayerEngineListener playerListener = new PlayerEngineListener() {
        @Override
        public void onTrackChanged(PlaylistEntry entry) {
            txtName.setText(entry.getTrack().getName());
            txtAuthor.setText(entry.getAlbum().getArtistName());
            txtCurrTime.setText(Helper.secondsToString(0));
            // Durations are in milliseconds; for example, 215400 ms gives 215 s.
            int totalSeconds = entry.getTrack().getDuration() / 1000;
            txtTotalTime.setText(Helper.secondsToString(totalSeconds));
            // The bar works in whole seconds, so onStopTrackingTouch multiplies its progress by
            // 1000 to seek.
            seekBar.setMax(totalSeconds);
            // Set correct player state
            btnPlayPause.setImageResource(PlayerService.isPlaying ? R.drawable.bg_button_player_pause :
                    R.drawable.bg_button_player_play);
            // Start tracking user seeking progress
            seekBar.setOnSeekBarChangeListener(seekListener);
        }

        @Override
        public void onTrackProgress(int position) {
            txtCurrTime.setText(Helper.secondsToString(position));
            seekBar.setProgress(position);
        }

        @Override
        public void onTrackBuffering(int percent) {
        }

        @Override
        public void onTrackStop() {
            // Playback ended, so the device is told to stop before the UI is reset.
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
            // Change play button icon
            btnPlayPause.setImageResource(R.drawable.bg_button_player_play);
            // Stop seeking progress
            seekBar.setOnSeekBarChangeListener(null);
            // Reset UI
            txtCurrTime.setText(Helper.secondsToString(0));
            seekBar.setProgress(0);
            //动画
            stopAnimator();
        }

        @Override
        public boolean onTrackStart() {
            // Icon and animation change only when an engine exists, but the seek listener is
            // attached in both cases.
            if (PlayerService.playerEngine != null) {
                // Update UI
                btnPlayPause.setImageResource(R.drawable.bg_button_player_pause);
                //动画
                startAnimator();
            }
            // Start tracking user seeking progress
            seekBar.setOnSeekBarChangeListener(seekListener);
            return true;
        }

        @Override
        public void onTrackPause() {
            // A pause requested by stop() does not reset the device
            if (!ignorePauseSignal) {
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
            } else {
                // Cleared at once, so only the one pause that followed stop() skips the stop
                // packet.
                ignorePauseSignal = false;
            }

            // Set play button icon
            btnPlayPause.setImageResource(R.drawable.bg_button_player_play);
            stopAnimator();
        }

        @Override
        public void onTrackStreamError() {
            // Stops the device, then shows the error and resets progress as onTrackStop does.
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
            // Display error message
            Toast.makeText(getActivity(), getString(R.string.player_playback_error), Toast.LENGTH_LONG).show();
            // Stop seeking progress
            seekBar.setOnSeekBarChangeListener(null);
            // Reset player UI
            txtCurrTime.setText(Helper.secondsToString(0));
            seekBar.setProgress(0);
            //动画
            stopAnimator();
        }
    };

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        //模式发生变化，通知设备进行调整
        if (PlayerService.isPlaying) {
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.aiai_music));
        }
        if (PlayerService.playerEngine != null) {
            PlaylistEntry entry = PlayerService.playerEngine.getPlayingEntry();
            if (entry != null) {
                // Only the total time, name and artist are restored here; the current time and
                // progress wait for the next progress event.
                int totalSeconds = entry.getTrack().getDuration() / 1000;
                txtTotalTime.setText(Helper.secondsToString(totalSeconds));
                txtName.setText(entry.getTrack().getName());
                txtAuthor.setText(entry.getAlbum().getArtistName());
            }
            // NORMAL and REPEAT share the repeat icon, matching the click cycle, which treats both
            // as REPEAT.
            switch (PlayerService.playbackMode) {
                case NORMAL:
                case REPEAT:
                    btnPlayerMode.setImageResource(R.drawable.btn_playlist_mode_repeat);
                    break;
                case SHUFFLE:
                    btnPlayerMode.setImageResource(R.drawable.btn_playlist_mode_shuffle);
                    break;
                case SINGLE:
                    btnPlayerMode.setImageResource(R.drawable.btn_playlist_mode_single);
                    break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the removal in onDestroyView, so each view has one listener registered.
        PlayerService.addPlayerEngineListener(playerListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stop receiving player events
        PlayerService.removePlayerEngineListener(playerListener);

        // Pause playback if playing
        if (PlayerService.isPlaying) {
            // Playback is paused whenever this view goes away, and the device is stopped directly,
            // without waiting for onTrackPause.
            startPlayerService("com.lanririo.guimi.PlayerService.PAUSE");
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());

        }
        ImageUtils.releaseImages(getView());
    }

    /**
     * Set by stop() and read, then cleared, by onTrackPause, so the pause that stop() asks for
     * does not send a stop packet.
     */
    boolean ignorePauseSignal = false;

    /**
     * Request player service with intent action and required payload
     *
     * @param action a player service intent action
     */
    private void startPlayerService(String action) {
        // Create player service intent
        Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
        serviceIntent.setAction(action);
        getActivity().startService(serviceIntent);
    }

    /**
     * Unlike pauseMusic, sets ignorePauseSignal first and leaves the animator to onTrackPause; it
     * does nothing when nothing is playing.
     */
    public void stop() {
        if (PlayerService.isPlaying) {
            //mark pause
            ignorePauseSignal = true;
            //send pause
            Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
            serviceIntent.setAction("com.lanririo.guimi.PlayerService.PAUSE");
            getActivity().startService(serviceIntent);
            // The queued music packets are dropped and the cache is marked paused, so no stale
            // packets remain once playback halts.
            MusicPacketCache.getInstance().getPackets().clear();
            MusicPacketCache.getInstance().setPaused(true);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Set on every click, including one that only leads to a permission request.
        MakeLoveSelfNewFragment.hasUserAction = true;
        // On API 23 and above without record-audio permission, any button click only asks for that
        // permission and performs no action.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 259: 录音权限请求码
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 259);
        } else if (v.getId() == R.id.btn_ease) {
            // Switching mode writes to FFTDataSample right away; both labels are reset along with
            // the styling.
            FFTDataSample.setMode(2);
            btnEase.setBackgroundResource(R.drawable.round_player_mode);
            btnRoused.setBackgroundResource(R.drawable.btn_music_mode_selector);
            btnEase.setTextColor(Color.parseColor("#FFFFFF"));
            btnRoused.setTextColor(Color.parseColor("#907c89"));
            btnRoused.setText("激昂模式");
            btnEase.setText("舒缓模式");
        } else if (v.getId() == R.id.btn_roused) {
            FFTDataSample.setMode(8);
            btnEase.setBackgroundResource(R.drawable.btn_music_mode_selector);
            btnRoused.setBackgroundResource(R.drawable.round_player_mode);
            btnRoused.setTextColor(Color.parseColor("#FFFFFF"));
            btnEase.setTextColor(Color.parseColor("#907c89"));
            btnRoused.setText("激昂模式");
            btnEase.setText("舒缓模式");
        } else if (v.getId() == R.id.btn_to_song) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LocalSongActivity.class);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.btn_player_play_pause) {
            if (PlayerService.isPlaying) {
                startPlayerService("com.lanririo.guimi.PlayerService.PAUSE");
                stopAnimator();
                //不播放音频的时候，清空音乐数据缓存
                MusicPacketCache.getInstance().getPackets().clear();
                MusicPacketCache.getInstance().setPaused(true);
            } else {
                //播放歌曲情况下
                EventBus.getDefault().post(new SimulationSelfModelChangeEvent(0));

                startPlayerService("com.lanririo.guimi.PlayerService.PLAY");
                // The animation starts at once, not waiting for onTrackStart; the cache is
                // unpaused so new packets are accepted.
                startAnimator();
                MusicPacketCache.getInstance().setPaused(false);
            }
        } else if (v.getId() == R.id.btn_player_next) {
            startPlayerService("com.lanririo.guimi.PlayerService.NEXT");
            // Next and previous also start the animation right away, whether or not music was
            // playing.
            startAnimator();
        } else if (v.getId() == R.id.btn_player_prev) {
            startPlayerService("com.lanririo.guimi.PlayerService.PREV");
            startAnimator();
        } else if (v.getId() == R.id.btn_player_mode) {
            // Cycles REPEAT (or NORMAL) to SHUFFLE, SHUFFLE to SINGLE, and SINGLE back to REPEAT;
            // the static field is changed first, then the service is told.
            switch (PlayerService.playbackMode) {
                case NORMAL:
                case REPEAT:
                    PlayerService.playbackMode = Playlist.PlaylistPlaybackMode.SHUFFLE;
                    btnPlayerMode.setImageResource(R.drawable.btn_playlist_mode_shuffle);
                    break;
                case SHUFFLE:
                    PlayerService.playbackMode = Playlist.PlaylistPlaybackMode.SINGLE;
                    btnPlayerMode.setImageResource(R.drawable.btn_playlist_mode_single);
                    break;
                case SINGLE:
                    PlayerService.playbackMode = Playlist.PlaylistPlaybackMode.REPEAT;
                    btnPlayerMode.setImageResource(R.drawable.btn_playlist_mode_repeat);
                    break;
            }
            startPlayerService("com.lanririo.guimi.PlayerService.MODE_CHANGE");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding pauses music; showing the fragment again does not resume it.
        if (isHidden()) {
            pauseMusic();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with registerStopLoveSelfReceiver in onCreateView (which replaces the receiver of an
        // earlier view). Cleared, so a pager that adds this fragment again registers it anew.
        if (stopReceiver != null) {
            getActivity().unregisterReceiver(stopReceiver);
            stopReceiver = null;
        }
    }

    /**
     * Since ignorePauseSignal is not set, the resulting onTrackPause sends a stop packet to the
     * device; nothing happens if music is not playing.
     */
    private void pauseMusic() {
        if (PlayerService.isPlaying) {
            startPlayerService("com.lanririo.guimi.PlayerService.PAUSE");
            stopAnimator();
            //不播放音频的时候，清空音乐数据缓存
            MusicPacketCache.getInstance().getPackets().clear();
            MusicPacketCache.getInstance().setPaused(true);
        }
    }

    /**
     * Seek bar change listener
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback pauses while the thumb is dragged, and onStopTrackingTouch restarts it at
            // the new position.
            startPlayerService("com.lanririo.guimi.PlayerService.PAUSE");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            MakeLoveSelfNewFragment.hasUserAction = true;
            EventBus.getDefault().post(new SimulationSelfModelChangeEvent(0));

            // Send intent to player service with payload
            Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
            serviceIntent.setAction("com.lanririo.guimi.PlayerService.PLAY");
            // Progress is in seconds and the extra is in milliseconds; for example, a thumb at 90
            // sends 90000.
            serviceIntent.putExtra("com.lanririo.guimi.PlayerService.EXTRA_PROGRESS", seekBar.getProgress() * 1000);
            getActivity().startService(serviceIntent);
            startAnimator();
        }
    };

    /**
     * Set by registerStopLoveSelfReceiver and nulled in onDestroy after it is unregistered.
     */
    StopLoveSelfReceiver stopReceiver;

    private void registerStopLoveSelfReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanririo.guimi.stoploveself");
        // A receiver of an earlier view of this fragment is replaced, not left registered.
        if (stopReceiver != null) {
            getActivity().unregisterReceiver(stopReceiver);
        }
        stopReceiver = new StopLoveSelfReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The stop-love-self broadcast only pauses music; the receiver's own handling is
                // replaced by this override.
                pauseMusic();
            }
        };
        getActivity().registerReceiver(stopReceiver, filter);
    }

    /**
     * Queries the device's tracks through a callback. An empty or null result shows the welcome
     * text; otherwise the playlist is handed to PlayerService.
     */
    private void loadLocalTracks() {
        LocalMusicDao.queryTracks(getActivity().getContentResolver(),
                new LocalMusicDao.QueryTrackCallback() {
                    @Override
                    public void complete(Playlist playlist) {
                        if (playlist == null || playlist.isEmpty()) {
                            txtName.setText(getString(R.string.player_welcome_to_my_music));
                            txtCurrTime.setText(Helper.secondsToString(0));
                            txtTotalTime.setText(Helper.secondsToString(0));
                        } else {
                            //预加载
                            Intent loadTrackIntent = new Intent(GuimiApplication.getInstance(), PlayerService.class);
                            loadTrackIntent.putExtra("com.lanririo.guimi.PlayerService.EXTRA_PLAY_LIST", playlist);
                            loadTrackIntent.setAction("com.lanririo.guimi.PlayerService.PLAY_LIST");
                            GuimiApplication.getInstance().startService(loadTrackIntent);
                            // The UI is filled only while resumed; otherwise onResume reads the
                            // entry from the engine.
                            if (isResumed()) {
                                //刷新UI
                                playerListener.onTrackChanged(playlist.getEntry(0));
                            }
                        }
                    }
                });
    }


}
