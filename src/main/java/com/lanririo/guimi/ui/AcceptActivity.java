/*
 * Shows an incoming invitation from another user, passed in the intent as a packet string, and
 * lets the user accept or refuse it through the remote controller held by BluetoothContext.
 * onCreate parses the packet, asks the server for the sender's profile, connects, and starts a
 * one-minute auto-refuse timer. Accepting sends the same packet back with action accept and a
 * fresh token, but only while connected. The reply reaches packetListener, which either opens
 * ChatActivity on an ok status or posts an error dialog through the main-thread handler. onDestroy
 * removes the two listeners and unregisters the receiver that onCreate set up.
 */
package com.lanririo.guimi.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.bluetooth.RemoteBluetoothController;
import com.lanririo.guimi.dao.UserDao;
import com.lanririo.guimi.event.CloseVideoCallActivityEvent;
import com.lanririo.guimi.event.CloseVoiceCallActivityEvent;
import com.lanririo.guimi.processor.impl.UserProcessor;
import com.lanririo.guimi.remote.ConnectionListener;
import com.lanririo.guimi.remote.PacketListener;
import com.lanririo.guimi.remote.PacketParserUtils;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.remote.model.Packet;
import com.lanririo.guimi.service.PlayerService;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.DialogUtils;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.LogUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.net.NetUtils;
import com.lanririo.guimi.vo.NicknameRemarkManager;
import com.lanririo.guimi.vo.Userinfo;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class AcceptActivity extends BaseActionBarActivity implements View.OnClickListener {
  
  /**
   * Read from the "didi_order_no" extra. When it is non-empty and the packet parsed, onCreate
   * clicks ready on the user's behalf, and startControl copies it into the control packet.
   */
  String   didiOrderNo;
  
  /**
   * Receives the profile lookup started by getMatcherUser. Only "ret" 0 fills userInfo from
   * "result" and refreshes the labels; any other code or a parse exception leaves the loading tip
   * on screen.
   */
  class SearchResponseHandler extends JsonHttpResponseHandler {
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
      try {
        int statusCodeTag = response.getInt("ret");
        if (statusCodeTag == 0) {
          JSONObject result = response.getJSONObject("result");
          UserDao.parseUser(result, userInfo);
          
          updateResultInfo();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  @ViewInject(R.id.iv_face)
  private XAADraweeView  avatarView;
  
  @ViewInject(R.id.aa_tv_nickname)
  private TextView       nicknameText;
  
  @ViewInject(R.id.aa_tv_aiai_number)
  private TextView       aiaiNumberText;
  
  @ViewInject(R.id.txt_auth_tip)
  private TextView       authTipText;
  
  @ViewInject(R.id.aa_img_circle)
  private ImageView      circleImage;
  
  @ViewInject(R.id.btn_ready)
  private Button         readyButton;
  
  @ViewInject(R.id.btn_refuse)
  private Button         refuseButton;
  
  @ViewInject(R.id.dialog_icon)
  private ImageView      dialogIcon;
  
  @ViewInject(R.id.dialog_txt_title)
  private TextView       dialogTitleText;
  
  @ViewInject(R.id.dialog_txt_content)
  private TextView       dialogContentText;
  
  @ViewInject(R.id.dialog_btn_ok)
  private Button         dialogOkButton;
  
  @ViewInject(R.id.dialog_btn_cancel)
  private Button         dialogCancelButton;
  
  @ViewInject(R.id.dialog_action_alert)
  private RelativeLayout dialogAlertLayout;
  
  /**
   * Created in onCreate holding only the sender's number, then filled by UserDao.parseUser; it is
   * later passed to ChatActivity.
   */
  private Userinfo       userInfo;
  
  /**
   * The parsed invitation. It is changed in place for both the accept and the refuse reply, so its
   * action and token reflect the last one sent.
   */
  private CrlPacket      packet;
  
  private Handler        handler;
  
  /**
   * Set only after the accept packet has been sent; the one-minute timer refuses while it is still
   * false.
   */
  private boolean        agreed            = false;
  
  View.OnClickListener   closeClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      finish();
    }
  };
  
  /**
   * When NetUtils reports network type 0, OK opens the wireless settings instead of reconnecting.
   * Either way the alert is hidden.
   */
  View.OnClickListener connectErrorClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.dialog_btn_ok) {
        if (NetUtils.getNetworkType(getApplicationContext()) == 0) {
          startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
          
        } else {
          connection();
        }
        dialogAlertLayout.setVisibility(View.GONE);
      } else if (v.getId() == R.id.dialog_btn_cancel) {
        finish();
      }
    }
  };
  
  View.OnClickListener scanClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.dialog_btn_ok) {
        Intent intent = new Intent();
        intent.setClass(AcceptActivity.this, DeviceScanActivity.class);
        startActivityForResult(intent, 100);
        dialogAlertLayout.setVisibility(View.GONE);
        finish();
      } else if (v.getId() == R.id.dialog_btn_cancel) {
        finish();
      }
    }
  };
  
  private RemoteBluetoothController bluetoothController;
  
  /**
   * Both closed callbacks show the retry alert. Every UI action is posted with runOnUiThread
   * before it touches views.
   */
  ConnectionListener     connectionListener = new ConnectionListener() {
    
    @Override
    public void connetionSuccess() {
      
    }
    
    @Override
    public void reconnectionSuccessful() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          updateResultInfo();
        }
      });
    }
    
    @Override
    public void connectionClosedOnError(Exception e) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showDialogForConnectError();
        }
      });
    }
    
    @Override
    public void connectionClosed() {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showDialogForConnectError();
        }
      });
    }
  };
  
  /**
   * Token matching only logs and clears requestToken; it does not filter anything, so every packet
   * is still dispatched by its action. Actions other than cancel, close, accept_status and
   * conn_status are ignored.
   */
  PacketListener         packetListener     = new PacketListener() {
    
    @Override
    public void processPacket(Packet packet) {
      LogUtils.debug("BaseActivity", "remote packet:" + packet.toString());
      if (StringUtils.isNotEmpty(requestToken)
          && StringUtils.isNotEmpty(packet.getToken())) {
        LogUtils.debug("BaseActivity", "remote 被邀请页面，点同意/拒绝收到回包");
        if (!requestToken.equals(packet.getToken())) {
          LogUtils.debug("BaseActivity", "remote 回包tk error");
        } else {
          requestToken = "";
          LogUtils.debug("BaseActivity", "remote 回包tk ok");
        }
      }
      if (packet.getAction() == Packet.Action.cancel || packet.getAction() == Packet.Action.close) {
        onCallbackError(packet);
      } else if (packet.getAction() == Packet.Action.accept_status) {
        startControl(packet);
      } else if (packet.getAction() == Packet.Action.conn_status) {
        if (packet.getStatus() == Packet.Status.error) {
          onCallbackError(packet);
        }
      }
    }
  };

  
  /**
   * Holds the timestamp token of the last accept or refuse sent; it is cleared when a reply
   * carrying the same token arrives.
   */
  private String         requestToken       = "";
  
  private DialogUtils    dialogUtils;
  
  View.OnClickListener   dismissClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      finish();
      dialogUtils.dismiss();
    }
  };
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.activity_accept);
    
    if (VideoCallActivity.currentActivityDestroy) {
      VideoCallActivity.isActiveCalled = true;
    }

    if(VideoCallSecondActivity.activityAlive){
        VideoCallSecondActivity.suppressFloatWindow = true;
    }
    // Must run before any @ViewInject field is read; avatarView on the next line would otherwise
    // be null.
    ViewUtils.inject(this);
    
    avatarView.setHierarchy(FrescoUtils.buildHierarchy(avatarView.getResources(), R.drawable.fs_header_default_img));
    dialogUtils = DialogUtils.with(dialogAlertLayout);
    bluetoothController = BluetoothContext.getInstance().getRemoteController();
    bluetoothController.addPacketListener(packetListener);
    
    String content = getIntent().getStringExtra("action_content");
    didiOrderNo = getIntent().getStringExtra("didi_order_no");
    userInfo = new Userinfo();
    try {
      // If the content is missing or fails to parse, packet stays null and the user lookup is
      // skipped. There is then no invitation to answer, so the page closes.
      packet = (CrlPacket) PacketParserUtils.parsePacket(content);
      userInfo.setAiaiNum(packet.getFromAiaiNum());
      
      getMatcherUser(packet.getFromAiaiNum());
      
    } catch (Exception e) {
      e.printStackTrace();
      if (packet == null) {
        finish();
      }
    }
    
    connection();
    initActionBar();
    initAuthorization();
    
    // Bound to the main looper, so an error packet reported from a listener is shown on the UI
    // thread as message 1. It also runs both timers, and onDestroy clears all of its callbacks so
    // they cannot fire after the page closes.
    handler = new Handler(Looper.getMainLooper()) {
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
          case 1:
            displayErrorDialog((Packet) msg.obj);
            break;
          default:
            break;
        }
      }
    };
    
    // refuse automatically if the invitation is not accepted within a minute
    handler.postDelayed(new Runnable() {
      public void run() {
        if (!agreed) {
          refuse();
        }
      }
    }, 60000);
    
    startCircleRotate();
    
    // Any broadcast with this action closes the page. The receiver is unregistered in onDestroy.
    remoteControlReceiver = new RemoteControlReceiver();
    IntentFilter filter = new IntentFilter("com.lanririo.guimi.action.IN_REMOTE_CONTROL");
    registerReceiver(remoteControlReceiver, filter);
    
    // Accepts automatically when an order number came with a valid invitation.
    if (StringUtils.isNotEmpty(didiOrderNo) && packet != null) {
      readyButton.performClick();
    }
  }
  
  void initActionBar() {
    getTitleBar().display(4);
    getTitleBar().getLeftButton().setVisibility(View.GONE);
    getTitleBar().getRightButton().setVisibility(View.GONE);
    getTitleBar().getTitleText().setText(getString(R.string.app_name));
  }
  
  /**
   * Fetches the controller again, registers both listeners and connects only when not already
   * connected. It is called at creation and by the retry button of the connection alert.
   */
  void connection() {
    bluetoothController = BluetoothContext.getInstance().getRemoteController();
    bluetoothController.addPacketListener(packetListener);
    bluetoothController.addConnectionListener(this.connectionListener);
    if (!bluetoothController.isConnected()) {
      bluetoothController.connect();
    }
  }
  
  /**
   * The shown name comes from NicknameRemarkManager, given the sender's number and nickname. The
   * tip switches from the loading text to the invitation text.
   */
  void updateResultInfo() {
    if (userInfo != null) {
      nicknameText.setText(NicknameRemarkManager.getInstance().getRemarkName(userInfo.getAiaiNum(), userInfo.getNickName()));
      aiaiNumberText.setText(userInfo.getAiaiNum());
      // The avatar is null until the user lookup answers (a reconnection can come first).
      if (userInfo.getAvartarUrl() != null) {
        avatarView.setImageURI(Uri.parse(userInfo.getAvartarUrl()));
      }
      authTipText.setText(getString(R.string.invite_to_play_together));
    }
  }
  
  /**
   * Shows the loading tip until the profile arrives. Clicks on the alert layout also reach
   * onClick, but they match neither button id, so they do nothing.
   */
  void initAuthorization() {
    authTipText.setText(getString(R.string.data_first_page_loading));
    readyButton.setVisibility(View.VISIBLE);
    refuseButton.setVisibility(View.VISIBLE);
    
    readyButton.setOnClickListener(this);
    refuseButton.setOnClickListener(this);
    dialogAlertLayout.setOnClickListener(this);
  }
  
  /**
   * When disconnected, this shows the retry alert and returns false, so no accept packet is sent.
   * agreed stays false and the buttons stay, so ready can be tapped again once the retry connects,
   * and the timeout still refuses.
   */
  boolean checkConnection() {
    if (!bluetoothController.isConnected()) {
      showDialogForConnectError();
      return false;
    }
    return true;
  }
  
  /**
   * Never reset, so only the first error (for example a cancel followed by a close) produces a
   * dialog.
   */
  private boolean errorReported = false;
  
  private void onCallbackError(Packet object) {
    if(errorReported)return;
    errorReported = true;
    LogUtils.debug("BaseActivity", "remote: invite user fail.");
    Message message = handler.obtainMessage();
    message.what = 1;
    message.obj = object;
    handler.sendMessage(message);
  }
  
  /**
   * Confirm closes the page, while cancel leaves it open. The dialog body is the message carried
   * by the error packet.
   */
  private void displayErrorDialog(Packet object) {
    ComDialog commonDialog = new ComDialog(this, getString(R.string.connect_fail), object.getMessage(), 0, false);
    commonDialog.setOnCommonDialogClickListener(new ComDialog.OnCommonDialogClickListener() {
      
      @Override
      public void onConfirmClick() {
        finish();
      }
      
      @Override
      public void onCancelClick() {
      }
    });
    
    commonDialog.show();
  }
  
  /**
   * Reuses the alert built into the layout and rewires both of its buttons to
   * connectErrorClickListener on each call.
   */
  public void showDialogForConnectError() {
    if (dialogAlertLayout != null) {
      
      dialogIcon.setImageResource(R.drawable.icon_dialog_error);
      dialogTitleText.setText(getString(R.string.error_newwork_no_connect));
      dialogContentText.setText(getString(R.string.please_retry));
      dialogOkButton.setOnClickListener(connectErrorClickListener);
      dialogCancelButton.setOnClickListener(connectErrorClickListener);
      dialogAlertLayout.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Ready first sends the STOP action to PlayerService and switches BluetoothContext to the remote
   * connection type, and only then checks the connection.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_ready) {
      authTipText.setText(getString(R.string.dialog_ble_conntcting_content));
      Intent intent = new Intent(this, PlayerService.class);
      intent.setAction("com.lanririo.guimi.PlayerService.STOP");
      startService(intent);
      
      
      BluetoothContext.getInstance().setConnectionType(BluetoothContext.getRemoteConnectionType());
      
      if (checkConnection()) {
        agreed = true;
        agreeToPlayTogether();
        packet.setAction(Packet.Action.accept);
        packet.setAccessToken(AccountHandler.getInstance().getAccessToken());
        packet.setDeviceInfo(BluetoothContext.getInstance().getDeviceInfo());
        
        // The token is the current time in milliseconds as a decimal string; 123456 ms gives
        // "123456". packetListener matches it against the reply.
        requestToken = "" + System.currentTimeMillis();
        packet.setToken(requestToken);
        bluetoothController.sendPacket(packet);
        LogUtils.debug("BaseActivity", "remote: agree to play together.");
        // The controller keeps the sent packet as its current one.
        bluetoothController.setCurrentPacket(packet);
      }
    } else if (v.getId() == R.id.btn_refuse) {
      LogUtils.debug("BaseActivity", "remote: refuse to play together.");
      refuse();
    }
  }
  
  /**
   * Always returns true right away; the profile arrives later in SearchResponseHandler.
   */
  boolean getMatcherUser(String id) {
    UserProcessor userProcessor = new UserProcessor(this);
    userProcessor.getUserInfo(new SearchResponseHandler(), AccountHandler.getInstance().getAccessToken(), id);
    return true;
  }
  
  /**
   * Back refuses the invitation instead of only closing, and returns true to consume the key.
   * Other keys return false without calling super.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      refuse();
      return true;
    }
    
    return false;
  }
  
  /**
   * When disconnected, the page just closes and nothing is sent. Otherwise a refuse packet with a
   * new token is sent and the page closes at once, without waiting for a reply.
   */
  private void refuse() {
    if (!bluetoothController.isConnected()) {
      finish();
    } else {
      packet.setAction(Packet.Action.refuse);
      packet.setAccessToken(AccountHandler.getInstance().getAccessToken());
      packet.setDeviceInfo(BluetoothContext.getInstance().getDeviceInfo());
      
      requestToken = "" + System.currentTimeMillis();
      packet.setToken(requestToken);
      
      bluetoothController.sendPacket(packet);
      
      finish();
    }
  }
  
  /**
   * On error, shows the error dialog. On ok, builds a new control packet addressed to the inviter,
   * stores it in BluetoothContext, opens ChatActivity with isControl true when controlType is 1,
   * tells the voice and video call pages to close, and finishes. Other statuses do nothing. The
   * local packet hides the field.
   */
  private void startControl(Packet object) {
    if (object.getStatus() == Packet.Status.error) {
      onCallbackError(object);
    } else if (object.getStatus() == Packet.Status.ok) {
      // marks the remote control session as active
      RemoteBluetoothController.isRemoteSession = true;
      Intent intent = new Intent(this, ChatActivity.class);
      Bundle bundle = new Bundle();
      bundle.putParcelable("Userinfo", userInfo);
      CrlPacket packet = new CrlPacket();
      packet.setAction(Packet.Action.control);
      packet.setDeviceInfo(object.getDeviceInfo());
      packet.setControlType(object.getControlType());
      packet.setToAiaiNum(userInfo.getAiaiNum());
      packet.setDidiId(didiOrderNo);
      packet.setFromAiaiNum(AccountHandler.getInstance().getLoginUser().getAiaiNum());

      BluetoothContext.getInstance().setControlPacket(packet);
      bundle.putBoolean("isControl", object.getControlType() == 1);
      
      intent.putExtras(bundle);
      startActivity(intent);
      EventBus.getDefault().post(new CloseVoiceCallActivityEvent(true));
      EventBus.getDefault().post(new CloseVideoCallActivityEvent(true));
      finish();
    }
  }
  
  private RemoteControlReceiver remoteControlReceiver;
  
  class RemoteControlReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
      finish();
    }
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(remoteControlReceiver);
    stopCircleRotate();
    handler.removeCallbacksAndMessages(null);
    
    bluetoothController.removePacketListener(packetListener);
    bluetoothController.removeConnectionListener(connectionListener);
    bluetoothController = null;
  }
  
  /**
   * Turns from 3600 to 0 degrees, which is ten full turns, over 60000 ms. That is one turn every 6
   * seconds, repeated without end around the view's centre.
   */
  private void startCircleRotate() {
    RotateAnimation animation = new RotateAnimation(3600, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    animation.setRepeatCount(Animation.INFINITE);
    animation.setDuration(60000);
    circleImage.startAnimation(animation);
  }
  
  /**
   * Cancels the animation only when one is attached to the image.
   */
  private void stopCircleRotate() {
    if (circleImage.getAnimation() != null) {
      circleImage.getAnimation().cancel();
    }
  }
  
  /**
   * Hides both buttons while waiting for the reply. After 30 seconds only refuse reappears, so the
   * user can still back out but cannot send a second accept.
   */
  private void agreeToPlayTogether() {
    this.readyButton.setVisibility(View.INVISIBLE);
    this.refuseButton.setVisibility(View.INVISIBLE);
    
    handler.postDelayed(new Runnable() {
      public void run() {
        refuseButton.setVisibility(View.VISIBLE);
      }
    }, 30000);
  }
  
}
