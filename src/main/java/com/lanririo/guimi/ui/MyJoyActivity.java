/*
 * Shows the user's toy screen: it hosts a fragment in the content area, links a button to
 * ControlSimulationActivity, and uses the title bar's right button and icon to drive and show the
 * Bluetooth link of the local controller. The right button disconnects when connected and
 * otherwise opens DeviceScanActivity. While the screen is resumed, a receiver listens for the
 * connect and disconnect broadcasts. Each broadcast, each resume and each manual disconnect calls
 * updateBlueState, which redraws the icon and writes a status back to the logged-in user.
 */
package com.lanririo.guimi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.ui.fragments.MakeLoveSelfNewFragment;
import com.lanririo.guimi.util.UserStateUtil;
import com.lanririo.guimi.vo.DeviceInfo;

public class MyJoyActivity extends BaseActionBarActivity {
    /**
     * Rebuilt on every resume and unregistered on every pause, so at most one instance is
     * registered at a time.
     */
    private BroadcastReceiver bleReceiver;
    private TextView controlButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        controlButton = (TextView) findViewById(R.id.button);
        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyJoyActivity.this, ControlSimulationActivity.class);
                startActivity(intent);
            }
        });

        // replace rather than add, so the container holds only the new fragment instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.comment_contain, MakeLoveSelfNewFragment.newInstance()).commit();

        initTitleBar();
    }

    void initTitleBar() {
        getTitleBar().display(2);
        getTitleBar().getTitleText().setText(getString(R.string.my_toy));
        getTitleBar().getRightButton().setVisibility(View.VISIBLE);
        getTitleBar().getRightIcon().setVisibility(View.VISIBLE);
        // The choice is made from the controller's live state at click time, not from the icon
        // being shown.
        getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (BluetoothContext.getInstance().getLocalController().isConnected()) {
                    //断开连接
                    BluetoothContext.getInstance().getLocalController().disconnect();

                    // Redraws the icon at once rather than waiting for a disconnect broadcast.
                    updateBlueState();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MyJoyActivity.this, DeviceScanActivity.class);
                    startActivity(intent);
                }
            }
        });

        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here pairs with the unregister in onPause; moving either one breaks that
        // pairing.
        registerBlueConnectListener();

        // Syncs the icon with any change that happened while the screen was paused and no receiver
        // was listening.
        updateBlueState();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bleReceiver != null) {
            unregisterReceiver(bleReceiver);
        }
    }

    private void registerBlueConnectListener() {
        bleReceiver = new BleConnectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanririo.guimi.action.BLE_CONNECT");
        intentFilter.addAction("com.lanririo.guimi.action.BLE_DISCONNECT");
        registerReceiver(bleReceiver, intentFilter);
    }

    /**
     * Ignores which of the two actions arrived; both simply trigger a fresh read of the controller
     * state.
     */
    class BleConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBlueState();
        }
    }

    void updateBlueState() {
        // If the user is not online, nothing changes: the icon keeps its last image and no status
        // is written.
        if (UserStateUtil.isOnline(AccountHandler.getInstance().getLoginUser().getUserStatus())) {
            DeviceInfo deviceInfo = BluetoothContext.getInstance().getLocalController().getDeviceInfo();
            // 1: connected, 4: disconnected, 2: connecting
            if (deviceInfo.getConnectState() == 1) {
                getTitleBar().getRightIcon().setImageResource(R.drawable.ic_state_on_selector);
                // State 1 sets the user's status to 3 and state 4 sets it to 2; the connecting
                // state and any other value leave the status untouched.
                AccountHandler.getInstance().getLoginUser().setUserStatus(3);
            }else if (deviceInfo.getConnectState() == 4){
                AccountHandler.getInstance().getLoginUser().setUserStatus(2);
                getTitleBar().getRightIcon().setImageResource(R.drawable.ic_state_off_selector);
            }else if (deviceInfo.getConnectState() == 2) {
                getTitleBar().getRightIcon().setImageResource(R.drawable.ic_state_ing_selector);
            }
        }
    }

}
