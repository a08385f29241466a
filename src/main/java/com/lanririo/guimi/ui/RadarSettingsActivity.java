/*
 * Shows the logged-in user's radar on/off state in a checkbox and sends an open or close request
 * when the checkbox is tapped. The checkbox changes only after the server answers. onClick resets
 * it to the stored state, and SwitchHandler flips both the stored switch and the checkbox when the
 * reply has ret 0. A progress dialog covers each request from start to finish.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.processor.impl.RadarProcessor;
import com.lanririo.guimi.ui.widget.XAAProgressDialog;
import com.lanririo.guimi.util.BluetoothUtils;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class RadarSettingsActivity extends BaseActionBarActivity implements View.OnClickListener {
    CheckBox radarSwitch;
    RadarProcessor radarProcessor;
    XAAProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_setting);

        radarSwitch = ((CheckBox) findViewById(R.id.radar_switch));
        progressDialog = new XAAProgressDialog(this);
        radarSwitch.setOnClickListener(this);
        radarProcessor = new RadarProcessor(this);
        // Starts from the stored state, which is the value both the click handler and the reply
        // handler read.
        radarSwitch.setChecked(AccountHandler.getInstance().getLoginUser().isRadarOpen());
        initTitleBar();
    }

    private void initTitleBar() {
        getTitleBar().display(2);
        getTitleBar().getTitleText().setText(R.string.settings);
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadarSettingsActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself on click, so this puts it back to the stored state until the
        // server confirms.
        radarSwitch.setChecked(AccountHandler.getInstance().getLoginUser().isRadarOpen());
        if (!AccountHandler.getInstance().getLoginUser().isRadarOpen()) {
            openRadar();
        } else {
            closeRadar();
        }
    }

    private void closeRadar() {
        radarProcessor.closeRadar(new SwitchHandler(this), AccountHandler.getInstance().getAccessToken());
    }

    private void openRadar() {
        // Sends the access token, the MAC address of the local Bluetooth controller, the device
        // model, an empty string and the last connected device name.
        radarProcessor.openRadar(new SwitchHandler(this),
                AccountHandler.getInstance().getAccessToken(),
                BluetoothContext.getInstance().getLocalController().getDeviceInfo().getMacAddress(),
                BluetoothUtils.getDeviceModel(),
                "",
                GuimiApplication.getInstance().getLastConnectedDeviceName());
    }

    class SwitchHandler extends NativeJsonHttpResponseHandler {
        public SwitchHandler(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                if (response.getInt("ret") == 0) {
                    // Flips the stored state rather than reading the checkbox, which onClick
                    // reset; any other ret value leaves both unchanged.
                    boolean switchOpen = !AccountHandler.getInstance().getLoginUser().isRadarOpen();
                    AccountHandler.getInstance().getLoginUser().setRadarSwitch(switchOpen ? 1 : 0);
                    radarSwitch.setChecked(switchOpen);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // On failure the stored state and the checkbox stay as onClick left them, so the
            // switch shows no change.
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Shown when each request starts and dismissed in onFinish.
            progressDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (RadarSettingsActivity.this != null && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
