/*
 * Music-player panel that inflates its layout, sends its own button clicks and seek-bar drags to
 * PlayerService as action intents, and redraws title, artist, times, seek bar and a rotating disc
 * from the PlayerEngineListener callbacks. Construction runs initView, initEvent, initAnimation,
 * then a track query guarded by the storage permission, whose result PlaylistQueryCallback turns
 * into a PLAY_LIST intent. Most state is static and shared with other classes:
 * PlayerService.isPlaying and playbackMode, the FFTDataSample mode, ChatActivity.crlPacket, and
 * the MusicPacketCache pause flag and packet list. Pause and stop callbacks also send Bluetooth
 * stop packets, which stop() suppresses once through the stopping flag.
 */
package com.lanririo.guimi.ui.widget;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.dao.LocalMusicDao;
import com.lanririo.guimi.event.InteractionModelChangeEvent;
import com.lanririo.guimi.media.FFTDataSample;
import com.lanririo.guimi.media.MusicPacketCache;
import com.lanririo.guimi.media.core.PlayerEngineListener;
import com.lanririo.guimi.media.model.Playlist;
import com.lanririo.guimi.media.model.PlaylistEntry;
import com.lanririo.guimi.media.util.Helper;
import com.lanririo.guimi.receiver.StopLoveSelfReceiver;
import com.lanririo.guimi.service.PlayerService;
import com.lanririo.guimi.ui.ChatActivity;
import com.lanririo.guimi.ui.LocalSongActivity;
import com.lanririo.guimi.util.SdkUtils;
import com.lanririo.guimi.util.Utils;

import org.greenrobot.eventbus.EventBus;

public class InteractPlayerView extends RelativeLayout implements View.OnClickListener, PlayerEngineListener {
    private TextView easeText;//舒缓模式
    private TextView rousedText;//激昂模式
    private ImageButton toSongButton;//播放当地的音乐
    private ImageButton playerModeButton;//切换播放顺序
    TextView currTimeText;//这一首音乐播放了多长时间据
    TextView totalTimeText;//歌曲的总长度
    TextView nameText;//歌曲名
    private TextView authorText;//artist name
    private ImageView playPauseButton;//音乐已经播放过了，显示是否继续播放的信息
    private ImageView nextButton;//下一首音乐
    private ImageView prevButton;//上一首音乐
    private View waitingHolder;//rotating disc image
    private SeekBar seekBar;//playback progress
    private ObjectAnimator rotationAnimator;//绕某轴旋转动画
    /**
     * Posts the second stop packet, 100 ms after the first, in onTrackStop and onTrackPause;
     * onDetachedFromWindow clears its queue.
     */
    private Handler handler = new Handler();//解决线程之间的更替
    /**
     * Null means not registered; onAttachedToWindow and onDetachedFromWindow use this to pair
     * registering and unregistering.
     */
    StopLoveSelfReceiver stopLoveSelfReceiver;
    /**
     * Only read by stop(), which does nothing until setmActivity has supplied an activity.
     */
    private ChatActivity chatActivity;

    public InteractPlayerView(Context context) {
        super(context);
        init(context);
    }

    public InteractPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InteractPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Reads the service's static flag, so every instance and caller sees the same value.
     */
    public boolean isPlaying() {
        return PlayerService.isPlaying;
    }

    public void setmActivity(ChatActivity chatActivity) {
        this.chatActivity=chatActivity;
    }

    /**
     * Order matters: initEvent and initAnimation use views that initView looks up, and the track
     * query may write to the text views.
     */
    private void init(Context context) {
        initView(context);
        initEvent();
        initAnimation();//初始化旋转动画
        applyPermmison();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_interacion_player, this);
        easeText = (TextView) findViewById(R.id.btn_ease);
        authorText=(TextView) findViewById(R.id.author);
        rousedText = (TextView) findViewById(R.id.btn_roused);
        toSongButton = (ImageButton) findViewById(R.id.btn_to_song);
        playerModeButton = (ImageButton) findViewById(R.id.btn_player_mode);
        playPauseButton = (ImageView) findViewById(R.id.btn_player_play_pause);
        nextButton = (ImageView) findViewById(R.id.btn_player_next);
        prevButton = (ImageView) findViewById(R.id.btn_player_prev);
        currTimeText = (TextView) findViewById(R.id.txt_curr_time);
        totalTimeText = (TextView) findViewById(R.id.txt_total_time);
        nameText = (TextView) findViewById(R.id.txt_name);
        waitingHolder = findViewById(R.id.fl_waiting_holder);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);

        int audioMode = FFTDataSample.getMode();
        // Mode 2 matches the ease button and 8 matches roused, as in onClick. Any value other than
        // 2 highlights roused, and the mode is set to the highlighted one.
        if (audioMode == 2) {
            easeText.setBackgroundResource(R.drawable.round_player_mode);
            easeText.setTextColor(Color.parseColor("#FFFFFF"));
            rousedText.setTextColor(Color.parseColor("#907c89"));
        } else {
            rousedText.setBackgroundResource(R.drawable.round_player_mode);
            rousedText.setTextColor(Color.parseColor("#FFFFFF"));
            easeText.setTextColor(Color.parseColor("#907c89"));
        }
        //初始化音乐模式
        FFTDataSample.setMode(audioMode == 2 ? 2 : 8);

        // The receiver is registered here, at construction. onAttachedToWindow skips registering
        // while the field is non-null, so the first attach adds no second registration.
        registerStopLoveSelfReceiver();

    }


    private void initEvent() {
        easeText.setOnClickListener(this);
        rousedText.setOnClickListener(this);
        toSongButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        playerModeButton.setOnClickListener(this);
    }

    private void initAnimation() {
        rotationAnimator = ObjectAnimator.ofFloat(waitingHolder, "rotation", 0, 360);
        rotationAnimator.setDuration(8000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        // 360° over 8000 ms linear is 45° per second, without end.
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    /** With the storage readable, the local tracks are read; PlaylistQueryCallback plays them or says there are none. */
    private void applyPermmison() {
        // Without the permission nothing is queried, and the name and time texts keep what the
        // layout gives them.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            PlaylistQueryCallback callback = new PlaylistQueryCallback();
            callback.view = this;
            LocalMusicDao.queryTracks(getContext().getContentResolver(), callback);
        }
    }

    @Override
    public void onClick(View view) {
        // Ease and roused set the shared FFTDataSample mode to 2 or 8. They also swap which button
        // gets the highlighted background and white text.
        if (view.getId() == R.id.btn_ease) {
            FFTDataSample.setMode(2);
            easeText.setBackgroundResource(R.drawable.round_player_mode);
            rousedText.setBackgroundResource(R.drawable.btn_music_mode_selector);
            easeText.setTextColor(Color.parseColor("#FFFFFF"));
            rousedText.setTextColor(Color.parseColor("#907c89"));
            rousedText.setText("激昂模式");
            easeText.setText("舒缓模式");
        } else if (view.getId() == R.id.btn_roused) {
            FFTDataSample.setMode(8);
            easeText.setBackgroundResource(R.drawable.btn_music_mode_selector);
            rousedText.setBackgroundResource(R.drawable.round_player_mode);
            rousedText.setTextColor(Color.parseColor("#FFFFFF"));
            easeText.setTextColor(Color.parseColor("#907c89"));
            rousedText.setText("激昂模式");
            easeText.setText("舒缓模式");
        } else if (view.getId() == R.id.btn_to_song) {
            Intent intent = new Intent();
            intent.setClass(getContext(), LocalSongActivity.class);
            getContext().startActivity(intent);
        } else if (view.getId() == R.id.btn_player_play_pause) {
            // A tap that Utils.isFastDoubleClick reports as too quick returns before any state
            // changes.
            if (Utils.isFastDoubleClick()) return;
            //disable pending packet
            ChatActivity.crlPacket = null;
            // Pausing also empties the cached packet list and marks the cache paused. Playing
            // first announces mode 0 and sends a Bluetooth stop packet, then sends the PLAY intent
            // and clears the paused flag.
            if (PlayerService.isPlaying) {
                startPlayerService("com.lanririo.guimi.PlayerService.PAUSE");
                stopAnimator();
                MusicPacketCache.getInstance().getPackets().clear();
                MusicPacketCache.getInstance().setPaused(true);
            } else {

                //sync mode, broadcast
                EventBus.getDefault().post(new InteractionModelChangeEvent(0));
                BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
                startPlayerService("com.lanririo.guimi.PlayerService.PLAY");
                startAnimator();
                MusicPacketCache.getInstance().setPaused(false);
            }
        } else if (view.getId() == R.id.btn_player_next) {
            startPlayerService("com.lanririo.guimi.PlayerService.NEXT");
            startAnimator();
        } else if (view.getId() == R.id.btn_player_prev) {
            startPlayerService("com.lanririo.guimi.PlayerService.PREV");
            startAnimator();
        } else if (view.getId() == R.id.btn_player_mode) {
            //顺序播放/列表循环 -> 随机播放 -> 单曲循环 -> 列表循环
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
            // MODE_CHANGE is sent after every tap so the service can read the new static
            // playbackMode. A mode outside the four cases leaves the mode and icon unchanged, but
            // the intent is still sent.
            startPlayerService("com.lanririo.guimi.PlayerService.MODE_CHANGE");
        }
    }

    /**
     * There are three cases. With no animator yet, one is built as in initAnimation and started
     * from 0°. A running animator is only resumed, on KitKat and later, if it was paused. A
     * stopped one starts again from 0°.
     */
    void startAnimator() {
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(waitingHolder, "rotation", 0, 360);
            rotationAnimator.setDuration(8000);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotationAnimator.start();
        } else if (rotationAnimator.isRunning()) {
            if(SdkUtils.hasKitKat()){
                if (rotationAnimator.isPaused()) {
                    rotationAnimator.resume();
                }
            }
        } else {
            rotationAnimator.start();
        }
    }

    /**
     * On KitKat and later the disc is paused at its current angle, so startAnimator can resume it.
     * Earlier versions lack pause, so the animation is cancelled. A null or idle animator is left
     * alone.
     */
    void stopAnimator() {
        if (rotationAnimator != null) {
            if (rotationAnimator.isRunning()) {
                if(SdkUtils.hasKitKat()){
                    rotationAnimator.pause();
                }else{
                    rotationAnimator.cancel();
                }
            }
        }
    }

    /**
     * @param action to start the service
     */
    private void startPlayerService(String action) {
        // Every command to the service goes out this way; only the action string differs between
        // commands.
        Intent intent = new Intent(getContext(), PlayerService.class);
        intent.setAction(action);
        getContext().startService(intent);
    }

    /**
     * 广播接收器: unregistered when the view detaches, registered again when it attaches.
     */
    private void registerStopLoveSelfReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanririo.guimi.stoploveself");
        // The receiver's onReceive is empty, so the broadcast is received but nothing in this view
        // reacts to it.
        stopLoveSelfReceiver = new StopLoveSelfReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        getContext().registerReceiver(stopLoveSelfReceiver, intentFilter);
    }
    /*----Override Method-----*/
    @Override
    public boolean onTrackStart() {
        // The pause icon and the rotation change only when the service has an engine. The seek
        // listener is attached either way, and onTrackStop detaches it again.
        if (PlayerService.playerEngine != null) {
            playPauseButton.setImageResource(R.drawable.bg_button_player_pause);
            startAnimator();
        }

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        return true;
    }

    @Override
    public void onTrackChanged(PlaylistEntry entry) {
        nameText.setText(entry.getTrack().getName());
        authorText.setText(entry.getAlbum().getArtistName());
        currTimeText.setText(Helper.secondsToString(0));
        // The duration is divided by 1000 so the seek bar counts in the same seconds as
        // onTrackProgress. For example, 215000 gives 215, which is shown as the total time and
        // used as the bar's max.
        int dur = entry.getTrack().getDuration();
        dur = dur / 1000;

        totalTimeText.setText(Helper.secondsToString(dur));
        seekBar.setMax(dur);
        // The icon follows the static playing flag, so a track change while paused shows the play
        // icon.
        playPauseButton.setImageResource(PlayerService.isPlaying
                ? R.drawable.bg_button_player_pause
                : R.drawable.bg_button_player_play);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
    }
    /**
     * @param progress in second !
     */
    @Override
    public void onTrackProgress(int progress) {
        currTimeText.setText(Helper.secondsToString(progress));
        seekBar.setProgress(progress);
    }

    @Override
    public void onTrackBuffering(int percent) {
    }

    /**
     * Set only by stop(). It makes the next onTrackStop or onTrackPause skip its stop packets, and
     * that callback resets it.
     */
    boolean stopping=false;
    @Override
    public void onTrackStop() {
        // Normally one stop packet goes out at once and a second 100 ms later on the handler. When
        // stopping is set, neither is sent and the flag is reset.
        if(!stopping) {
            Log.i("aaa", "远程模式音乐stop");
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
                }
            }, 100);
        }else{
            stopping=false;
        }
        playPauseButton.setImageResource(R.drawable.bg_button_player_play);
        // With no listener, drags after a stop send no PAUSE or PLAY intents until onTrackStart or
        // onTrackChanged attaches it again.
        seekBar.setOnSeekBarChangeListener(null);
        currTimeText.setText(Helper.secondsToString(0));
        seekBar.setProgress(0);
        stopAnimator();
    }

    /**
     * Same stop-packet handling as onTrackStop, but the seek bar, its listener and the current
     * time are left as they are.
     */
    @Override
    public void onTrackPause() {
        if(!stopping) {
            Log.i("aaa", "远程模式音乐pause");
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
                }
            }, 100);
        }else{
            stopping=false;
        }
        playPauseButton.setImageResource(R.drawable.bg_button_player_play);
        stopAnimator();
    }

    @Override
    public void onTrackStreamError() {
    }

    /**
     * seek 到某一个地方
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Dragging only moves the bar; the seek is sent when the touch ends.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback is paused for the whole drag and resumed at the new position in
            // onStopTrackingTouch.
            startPlayerService("com.lanririo.guimi.PlayerService.PAUSE");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clears the pending packet, as the play button does before playing.
            ChatActivity.crlPacket = null;
            //sync mode, broadcast
            EventBus.getDefault().post(new InteractionModelChangeEvent(0));
            Intent intent = new Intent(getContext(), PlayerService.class);
            intent.setAction("com.lanririo.guimi.PlayerService.PLAY");
            // The bar counts seconds, so its value is multiplied by 1000 for the extra: a release
            // at 90 sends 90000.
            intent.putExtra("com.lanririo.guimi.PlayerService.EXTRA_PROGRESS", seekBar.getProgress() * 1000);
            getContext().startService(intent);
            startAnimator();
        }


    };

    /**
     * 关闭本地音乐
     */
    public void stop() {
        // Acts only when an activity is set and music is playing. Setting stopping first makes the
        // next onTrackPause or onTrackStop skip its stop packets.
        if (chatActivity!=null&&PlayerService.isPlaying) {
            stopping=true;
            Intent intent = new Intent(chatActivity, PlayerService.class);
            intent.setAction("com.lanririo.guimi.PlayerService.PAUSE");
            chatActivity.startService(intent);
            MusicPacketCache.getInstance().getPackets().clear();
            MusicPacketCache.getInstance().setPaused(true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only after a detach has cleared the field, since construction already
        // registered once.
        if (stopLoveSelfReceiver == null) {
            registerStopLoveSelfReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering and nulling the field lets the next attach register a fresh receiver.
        getContext().unregisterReceiver(stopLoveSelfReceiver);
        stopLoveSelfReceiver = null;
        // While the local Bluetooth controller is connected, playback continues after detach. This
        // early return also leaves the handler's pending delayed packet in place.
        if (BluetoothContext.getInstance().getLocalController().isConnected()) return;
        if (PlayerService.isPlaying) {
            startPlayerService("com.lanririo.guimi.PlayerService.PAUSE");
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
