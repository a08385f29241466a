/*
 * Plays local music through PlayerService and keeps a Bluetooth device in step with playback. It
 * sends a stop packet to the device when the view is built, on pause, on stop, on errors, and when
 * the view is destroyed during playback. It sends a music model packet when resumed during
 * playback and when the mode changes during playback. State is shared through static fields:
 * PlayerService.isPlaying, playerEngine and playbackMode, FFTDataSample's mode, the
 * MusicPacketCache paused flag, and dialogShown. The lifecycle runs in this order: onCreateView
 * binds views and registers the receiver, onViewCreated adds the engine listener,
 * onActivityCreated loads tracks or asks for storage access, and onResume refreshes the views from
 * the engine.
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

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.dao.LocalMusicDao;
import com.lanririo.guimi.event.SelfModelChangeEvent;
import com.lanririo.guimi.media.FFTDataSample;
import com.lanririo.guimi.media.MusicPacketCache;
import com.lanririo.guimi.media.core.PlayerEngineListener;
import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.media.model.PlaylistEntry;
import com.lanririo.guimi.media.util.Helper;
import com.lanririo.guimi.receiver.StopLoveSelfReceiver;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.service.PlayerService;
import com.lanririo.guimi.ui.ControlSimulationActivity;
import com.lanririo.guimi.ui.DeviceScanActivity;
import com.lanririo.guimi.ui.LocalSongActivity;
import com.lanririo.guimi.ui.ShopActivity;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.util.ImageUtils;
import com.lanririo.guimi.util.SdkUtils;
import com.lanririo.guimi.util.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles clicks on its own views. As a ModeObservable it answers update() from outside by sending
 * a packet that matches the current playback state.
 */
public class LoveEggPlayer extends BaseFragment implements View.OnClickListener, MakeLoveSelfFragment.ModeObservable {

    /**
     * The arguments Bundle is empty, and the code shown never reads it back.
     */
    public static LoveEggPlayer newInstance() {

        LoveEggPlayer fragment = new LoveEggPlayer();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private String className = getClass().getSimpleName();

    private TextView easeModeButton;
    private TextView rousedModeButton;
    private ImageButton songListButton;
    private ImageButton playerModeButton;
    private ImageView playPauseButton;
    private ImageView nextButton;
    private ImageView prevButton;
    private SeekBar seekBar;
    private TextView currentTime;
    private TextView totalTime;
    private TextView trackName;
    private TextView artistName;

    /**
     * The view that rotationAnimator spins while music plays.
     */
    private View waitingHolder;
    /**
     * Built in onCreateView but not started there. Only startAnimator starts or resumes it, and
     * only stopAnimator pauses or cancels it.
     */
    private ObjectAnimator rotationAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        easeModeButton = (TextView) view.findViewById(R.id.btn_ease);
        artistName = (TextView) view.findViewById(R.id.author);
        rousedModeButton = (TextView) view.findViewById(R.id.btn_roused);
        songListButton = (ImageButton) view.findViewById(R.id.btn_to_song);
        playerModeButton = (ImageButton) view.findViewById(R.id.btn_player_mode);
        playPauseButton = (ImageView) view.findViewById(R.id.btn_player_play_pause);
        nextButton = (ImageView) view.findViewById(R.id.btn_player_next);
        prevButton = (ImageView) view.findViewById(R.id.btn_player_prev);
        easeModeButton.setOnClickListener(this);
        rousedModeButton.setOnClickListener(this);
        songListButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        playerModeButton.setOnClickListener(this);
        currentTime = (TextView) view.findViewById(R.id.txt_curr_time);
        totalTime = (TextView) view.findViewById(R.id.txt_total_time);
        trackName = (TextView) view.findViewById(R.id.txt_name);
        waitingHolder = view.findViewById(R.id.fl_waiting_holder);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);

        // Only the highlighted button gets the round background here. The other button keeps
        // whatever background its layout gives it until the user clicks a mode.
        if (FFTDataSample.getMode() == 2) {
            easeModeButton.setBackgroundResource(R.drawable.round_player_mode);
            easeModeButton.setTextColor(Color.parseColor("#FFFFFF"));
            rousedModeButton.setTextColor(Color.parseColor("#907c89"));
        } else {
            rousedModeButton.setBackgroundResource(R.drawable.round_player_mode);
            rousedModeButton.setTextColor(Color.parseColor("#FFFFFF"));
            easeModeButton.setTextColor(Color.parseColor("#907c89"));
        }

        // A stop packet goes out every time the view is built, before any playback state is known.
        // onResume sends the model packet again if music is already playing.
        BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());

        // One full turn takes 8000 ms at constant speed and repeats without end. Because the
        // animator is built here, startAnimator never takes its null branch while this view
        // exists.
        rotationAnimator = ObjectAnimator.ofFloat(waitingHolder, "rotation", 0, 360);
        rotationAnimator.setDuration(8000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        // The mode is the one the buttons show: 2 stays ease, any other value is roused (8).
        FFTDataSample.setMode(FFTDataSample.getMode() == 2 ? 2 : 8);
        // Registered on the hosting activity, which must be attached at this point; onDestroy
        // undoes the registration.
        registerStopLoveSelfReceiver();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When PlayerService.playerEngine is null, tracks are loaded only with storage access. On M and up
        // the permission is requested and loading happens in the result callback. Below M without
        // the grant nothing is loaded.
        if (PlayerService.playerEngine == null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadLocalTracks();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                // The request code is not checked in onRequestPermissionsResult, which matches
                // results by permission name instead.
                requestPermissions(permission, 0x102);
            }
        } else if (PlayerService.playerEngine != null && PlayerService.playerEngine.getPlayingEntry() == null) {
            trackName.setText(getString(R.string.player_welcome_to_my_music));
            currentTime.setText(Helper.secondsToString(0));
            totalTime.setText(Helper.secondsToString(0));

        }
    }

    @TargetApi(19)
    void startAnimator() {
        // There are three cases. If no animator exists, one is created and started at 0 degrees.
        // If it is running, it is resumed, but only when it is paused and KitKat APIs exist.
        // Otherwise it is started again from 0. For example, after stopAnimator on KitKat it is
        // paused but still running, so it resumes from its angle; below KitKat it was cancelled,
        // so it restarts.
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(waitingHolder, "rotation", 0, 360);
            rotationAnimator.setDuration(8000);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotationAnimator.start();
        } else if (rotationAnimator.isRunning()) {
            if (SdkUtils.hasKitKat() && rotationAnimator.isPaused())
                rotationAnimator.resume();
        } else {
            rotationAnimator.start();
        }
    }

    @TargetApi(19)
    void stopAnimator() {
        // When SdkUtils.hasKitKat() holds, the animator is paused and stays running, so startAnimator can
        // resume it from its current angle. Otherwise it is cancelled, and the next start() begins
        // again at 0 degrees.
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            if (SdkUtils.hasKitKat()) {
                rotationAnimator.pause();
            } else {
                rotationAnimator.cancel();
            }
        }
    }

    /**
     * Called as a ModeObservable. It sends one of two BluetoothContext packets depending on
     * PlayerService.isPlaying.
     */
    @Override
    public void update() {
        // The same packet choice is used at the start of onResume, so the device receives the
        // music model only while PlayerService reports playback.
        if (PlayerService.isPlaying)
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.aiai_music));
        else
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every entry in the result is checked. A storage grant loads tracks, and a storage denial
        // shows a toast. A record-audio grant does nothing more: the click that asked for it
        // returned early, so the user must tap again.
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    loadLocalTracks();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.player_allow_open_store_permissions), Toast.LENGTH_SHORT).show();
                }
            } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), getString(R.string.player_allow_to_open_tape), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void loadLocalTracks() {
        // The query answers asynchronously through complete(). The callback writes to the view
        // fields bound in onCreateView.
        LocalMusicDao.queryTracks(getActivity().getContentResolver(), new LocalMusicDao.QueryTrackCallback() {
            @Override
            public void complete(Playlist playlist) {
                // With no playlist, or when playlist.isEmpty() holds, the fragment shows the welcome
                // text and no service is started.
                if (playlist == null || playlist.isEmpty()) {
                    trackName.setText(getString(R.string.player_welcome_to_my_music));
                    currentTime.setText(Helper.secondsToString(0));
                    totalTime.setText(Helper.secondsToString(0));
                    return;
                }

                // The service is started with the application context instead of getActivity().
                // The whole playlist travels as an extra under the PLAY_LIST action.
                Intent i = new Intent(GuimiApplication.getInstance(), PlayerService.class);
                i.putExtra("com.lanririo.guimi.PlayerService.EXTRA_PLAY_LIST", playlist);
                i.setAction("com.lanririo.guimi.PlayerService.PLAY_LIST");
                GuimiApplication.getInstance().startService(i);

                // The first entry is pushed into the views only while resumed. Otherwise onResume
                // fills them from PlayerService.playerEngine.getPlayingEntry().
                if (LoveEggPlayer.this.isResumed()) {
                    // Reuses the engine listener's view filling for entry 0, so the name, artist,
                    // times and seek bar range are set the same way as on a real track change.
                    playerListener.onTrackChanged(playlist.getEntry(0));
                }
            }
        });
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        // onCreateView always sends a stop packet, so the model packet is sent again here when
        // playback is still going on.
        if (PlayerService.isPlaying)
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildModelPacket(CrlPacket.Model.aiai_music));

        if (PlayerService.playerEngine != null) {
            PlaylistEntry curr = PlayerService.playerEngine.getPlayingEntry();
            if (curr != null) {
                // Integer division truncates to whole seconds. For example, a duration of 215500
                // gives 215, and that value is passed to Helper.secondsToString.
                int total = curr.getTrack().getDuration() / 1000;
                totalTime.setText(Helper.secondsToString(total));
                trackName.setText(curr.getTrack().getName());
                artistName.setText(curr.getAlbum().getArtistName());
            }
            // NORMAL and REPEAT share the repeat icon. No default case exists, so any other mode
            // leaves the icon as the layout set it.
            switch (PlayerService.playbackMode) {
                case NORMAL:
                case REPEAT:
                    playerModeButton.setImageResource(R.drawable.btn_playlist_mode_repeat);
                    break;
                case SHUFFLE:
                    playerModeButton.setImageResource(R.drawable.btn_playlist_mode_shuffle);
                    break;
                case SINGLE:
                    playerModeButton.setImageResource(R.drawable.btn_playlist_mode_single);
                    break;
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is added here and removed in onDestroyView, so engine callbacks reach this
        // fragment only while its view fields are bound.
        PlayerService.addPlayerEngineListener(playerListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlayerService.removePlayerEngineListener(playerListener);
        // Leaving the view during playback sends STOP to the service, not PAUSE, and also sends a
        // stop packet to the device.
        if (PlayerService.isPlaying) {
            startPlayerService("com.lanririo.guimi.PlayerService.STOP");
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
        }
        ImageUtils.releaseImages(getView());
    }

    /**
     * Uses getActivity(), so every caller needs the fragment to be attached.
     */
    private void startPlayerService(String action) {
        Intent i = new Intent(getActivity(), PlayerService.class);
        i.setAction(action);
        getActivity().startService(i);
    }

    /**
     * Meant for callers outside this fragment. Unlike pauseMusic it sets userPaused and leaves the
     * animator alone; onTrackPause stops the animator once the pause arrives.
     */
    public void stop() {
        if (PlayerService.isPlaying) {
            // Must be set before the PAUSE intent, because the resulting onTrackPause reads it and
            // clears it.
            userPaused = true;
            Intent i = new Intent(getActivity(), PlayerService.class);
            i.setAction("com.lanririo.guimi.PlayerService.PAUSE");
            getActivity().startService(i);
            // Cached packets are dropped and the cache is marked paused, so nothing left over is
            // played out after the pause.
            MusicPacketCache.getInstance().getPackets().clear();
            MusicPacketCache.getInstance().setPaused(true);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Every click passes through this check first. On M and up without RECORD_AUDIO, the click
        // only triggers the request. Below M the click goes on even without the grant.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permission = new String[]{Manifest.permission.RECORD_AUDIO};
                requestPermissions(permission, 0x103);
                return;
            }
        }
        // Both mode branches reset the text of both buttons and swap the two backgrounds, so
        // exactly one mode button looks selected.
        if (v.getId() == R.id.btn_ease) {
            FFTDataSample.setMode(2);
            easeModeButton.setBackgroundResource(R.drawable.round_player_mode);
            rousedModeButton.setBackgroundResource(R.drawable.btn_music_mode_selector);
            easeModeButton.setTextColor(Color.parseColor("#FFFFFF"));
            rousedModeButton.setTextColor(Color.parseColor("#907c89"));
            rousedModeButton.setText("激昂模式");
            easeModeButton.setText("舒缓模式");
        } else if (v.getId() == R.id.btn_roused) {
            FFTDataSample.setMode(8);
            easeModeButton.setBackgroundResource(R.drawable.btn_music_mode_selector);
            rousedModeButton.setBackgroundResource(R.drawable.round_player_mode);
            rousedModeButton.setTextColor(Color.parseColor("#FFFFFF"));
            easeModeButton.setTextColor(Color.parseColor("#907c89"));
            rousedModeButton.setText("激昂模式");
            easeModeButton.setText("舒缓模式");
        } else if (v.getId() == R.id.btn_to_song) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LocalSongActivity.class);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.btn_player_play_pause) {
            // The click does nothing while Utils.isFastDoubleClick() holds.
            if (!Utils.isFastDoubleClick()) {
                // Any play or pause toggle that gets past the double-click guard clears
                // MakeLoveSelfNewFragment.currentModelCommand.
                MakeLoveSelfNewFragment.currentModelCommand = null;
                if (PlayerService.isPlaying) {
                    startPlayerService("com.lanririo.guimi.PlayerService.PAUSE");
                    stopAnimator();
                    // This pause sequence matches stop() and pauseMusic(), and play below sets
                    // MusicPacketCache.getInstance().setPaused(false). Keep these three in step when changing one.
                    MusicPacketCache.getInstance().getPackets().clear();
                    MusicPacketCache.getInstance().setPaused(true);
                } else {
                    // setToast runs before playback starts and may open a dialog. The
                    // SelfModelChangeEvent(0) is posted before PLAY. The packet cache is unpaused
                    // after PLAY and the animator start.
                    setToast();
                    EventBus.getDefault().post(new SelfModelChangeEvent(0));
                    startPlayerService("com.lanririo.guimi.PlayerService.PLAY");
                    startAnimator();
                    MusicPacketCache.getInstance().setPaused(false);
                }
            }

        } else if (v.getId() == R.id.btn_player_next) {
            // Next and previous start the animator at once, without checking
            // PlayerService.isPlaying.
            startPlayerService("com.lanririo.guimi.PlayerService.NEXT");
            startAnimator();

        } else if (v.getId() == R.id.btn_player_prev) {
            startPlayerService("com.lanririo.guimi.PlayerService.PREV");
            startAnimator();
        } else if (v.getId() == R.id.btn_player_mode) {
            // Each tap moves to the next mode: NORMAL or REPEAT goes to SHUFFLE, then SINGLE, then
            // REPEAT. Starting from NORMAL, three taps give SHUFFLE, SINGLE, REPEAT, and NORMAL is
            // never reached again by tapping.
            switch (PlayerService.playbackMode) {
                case NORMAL:
                case REPEAT:
                    PlayerService.playbackMode = Playlist.PlaylistPlaybackMode.SHUFFLE;
                    playerModeButton.setImageResource(R.drawable.btn_playlist_mode_shuffle);
                    break;
                case SHUFFLE:
                    PlayerService.playbackMode = Playlist.PlaylistPlaybackMode.SINGLE;
                    playerModeButton.setImageResource(R.drawable.btn_playlist_mode_single);
                    break;
                case SINGLE:
                    PlayerService.playbackMode = Playlist.PlaylistPlaybackMode.REPEAT;
                    playerModeButton.setImageResource(R.drawable.btn_playlist_mode_repeat);
                    break;
            }
            // The static playbackMode is changed before MODE_CHANGE is sent, so the service can
            // read the new value when it handles the action.
            startPlayerService("com.lanririo.guimi.PlayerService.MODE_CHANGE");
        }
    }

    /**
     * Receives engine callbacks between onViewCreated and onDestroyView. Every callback writes
     * straight into the bound views.
     */
    private PlayerEngineListener playerListener = new PlayerEngineListener() {

        @Override
        public void onTrackChanged(PlaylistEntry curr) {
            trackName.setText(curr.getTrack().getName());
            artistName.setText(curr.getAlbum().getArtistName());
            currentTime.setText(Helper.secondsToString(0));
            int total = curr.getTrack().getDuration() / 1000;
            totalTime.setText(Helper.secondsToString(total));
            // The seek bar range is in seconds, matching onTrackProgress, which sets progress in
            // seconds. seekBarListener multiplies by 1000 when it seeks.
            seekBar.setMax(total);

            playPauseButton.setImageResource(PlayerService.isPlaying ? R.drawable.bg_button_player_pause : R.drawable.bg_button_player_play);
            // The seek listener is attached only once a track is known. onTrackStop and
            // onTrackStreamError detach it, so dragging then does nothing.
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        @Override
        public void onTrackBuffering(int percent) {
        }

        @Override
        public void onTrackProgress(int progress) {
            currentTime.setText(Helper.secondsToString(progress));
            seekBar.setProgress(progress);
        }

        @Override
        public boolean onTrackStart() {
            if (PlayerService.playerEngine != null) {
                playPauseButton.setImageResource(R.drawable.bg_button_player_pause);
                startAnimator();
            }
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            return true;
        }

        // On a stop, the device gets a stop packet and the progress display goes back to 0.
        @Override
        public void onTrackStop() {
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
            playPauseButton.setImageResource(R.drawable.bg_button_player_play);
            seekBar.setOnSeekBarChangeListener(null);
            currentTime.setText(Helper.secondsToString(0));
            seekBar.setProgress(0);
            stopAnimator();
        }

        @Override
        public void onTrackPause() {
            // The userPaused flag is set by stop() just before its PAUSE. The pause that follows
            // consumes it here and skips the BluetoothContext packet. Any other pause sends that
            // packet unless BluetoothContext.getInstance().isRemoteConnected() holds.
            if (!userPaused && !BluetoothContext.getInstance().isRemoteConnected()) {
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
            } else {
                userPaused = false;
            }
            playPauseButton.setImageResource(R.drawable.bg_button_player_play);
            stopAnimator();
        }

        // Stream errors are handled like a stop, and a long toast is shown as well.
        @Override
        public void onTrackStreamError() {
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
            Toast.makeText(getActivity(), getString(R.string.player_playback_error), Toast.LENGTH_LONG).show();
            seekBar.setOnSeekBarChangeListener(null);
            currentTime.setText(Helper.secondsToString(0));
            seekBar.setProgress(0);
            stopAnimator();
        }
    };
    /**
     * A drag pauses playback when touch begins and plays from the dropped position when touch
     * ends.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            setToast();
            EventBus.getDefault().post(new SelfModelChangeEvent(0));
            MakeLoveSelfNewFragment.currentModelCommand = null;
            Intent i = new Intent(getActivity(), PlayerService.class);
            i.setAction("com.lanririo.guimi.PlayerService.PLAY");
            // The progress is in seconds and is sent multiplied by 1000; for example, a bar
            // position of 95 is sent as 95000. The same setToast call, event post and command
            // reset as the play button happen first.
            i.putExtra("com.lanririo.guimi.PlayerService.EXTRA_PROGRESS", seekBar.getProgress() * 1000);
            getActivity().startService(i);
            startAnimator();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            startPlayerService("com.lanririo.guimi.PlayerService.PAUSE");
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };
    /**
     * A one-shot flag: stop() sets it, and the next onTrackPause clears it instead of sending a
     * stop packet.
     */
    boolean userPaused = false;

    /**
     * Static, so it is shared by every instance. Once set, no dialog appears again for as long as
     * the class stays loaded.
     */
    public static boolean dialogShown = false;

    public void setToast() {
        // Nothing is shown when BluetoothContext.getInstance().getLocalController().isConnected() holds or a dialog was already
        // offered.
        if (BluetoothContext.getInstance().getLocalController().isConnected() || dialogShown) {
            return;
        }
        // getRealBind() decides which dialog appears. A value of 1 offers a device scan, and 0
        // offers the shop. Cancelling the value-0 dialog opens a second dialog that offers
        // ControlSimulationActivity. Any other value shows nothing.
        if (AccountHandler.getInstance().getLoginUser().getRealBind() == 1) {
            final ComDialog comDialog = new ComDialog(getActivity(), "设备未连接", "您的设备未连接，无法真正体验设备的精髓哦，是否连接设备", 0, "取消", "连接",true);
            comDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                @Override
                public void onCancelClick() {
                    comDialog.dismiss();
                }

                @Override
                public void onConfirmClick() {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DeviceScanActivity.class);
                    getActivity().startActivity(intent);
                    comDialog.dismiss();

                }
            });
            comDialog.show();
        } else {
            if (AccountHandler.getInstance().getLoginUser().getRealBind() == 0) {
                final ComDialog comDialog = new ComDialog(getActivity(), "无设备", "您还未连接过设备，是否想要拥有自己的设备呢？", 0, "我再看看", "立马拥有",true);

                comDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                    @Override
                    public void onCancelClick() {
                        comDialog.dismiss();
                        final ComDialog dialog = new ComDialog(getActivity(), "模拟体验", "是否进入模拟体验尝试一下？", 0, "取消", "体验",true);
                        dialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
                            @Override
                            public void onCancelClick() {
                            }

                            @Override
                            public void onConfirmClick() {

                                Intent intent = new Intent(getActivity(), ControlSimulationActivity.class);
                                getActivity().startActivity(intent);
                                dialog.dismiss();

                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onConfirmClick() {
                        Intent intent = new Intent(getActivity(), ShopActivity.class);
                        getActivity().startActivity(intent);
                        comDialog.dismiss();
                    }
                });
                comDialog.show();
            }
        }
        // Set on every path that gets past the early return, including when getRealBind() gives a
        // value that shows no dialog.
        dialogShown=true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses music through pauseMusic. Showing the fragment again does not resume
        // playback.
        if (isHidden()) {
            pauseMusic();
        }
    }

    StopLoveSelfReceiver stopLoveSelfReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered on the activity, so it is unregistered there as well.
        // getActivity() must still be available at this point.
        if (stopLoveSelfReceiver != null)
            getActivity().unregisterReceiver(stopLoveSelfReceiver);
    }

    /**
     * Matches the play button's pause path but does not set userPaused. Because of that,
     * onTrackPause sends a stop packet unless a remote connection is active.
     */
    private void pauseMusic() {
        if (PlayerService.isPlaying) {
            startPlayerService("com.lanririo.guimi.PlayerService.PAUSE");
            stopAnimator();
            MusicPacketCache.getInstance().getPackets().clear();
            MusicPacketCache.getInstance().setPaused(true);
        }
    }

    /**
     * The receiver is registered on the activity from onCreateView and unregistered in onDestroy;
     * one of an earlier view of this fragment is unregistered here first.
     * Broadcasts with this action pause playback the same way hiding does.
     */
    private void registerStopLoveSelfReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanririo.guimi.stoploveself");
        if (stopLoveSelfReceiver != null)
            getActivity().unregisterReceiver(stopLoveSelfReceiver);
        // The anonymous subclass overrides onReceive to call pauseMusic, so any onReceive of
        // StopLoveSelfReceiver itself is not run by this receiver.
        stopLoveSelfReceiver = new StopLoveSelfReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pauseMusic();
            }
        };
        getActivity().registerReceiver(stopLoveSelfReceiver, filter);
    }
}
