/*
 * Hosts the home screen once a user is logged in, and otherwise sends the user to the login screen
 * and closes. For a logged-in user it first starts the data synchronisation and the relay
 * connection. It then builds one tab view per entry of TAB_TITLES; a tap calls selectTab, which
 * marks that tab, sets the title and swaps in a new page from createTab. A launch or new intent
 * from a running call's notification is passed to returnToCall, which reopens that call's screen.
 * The live instance is kept in a static field, set after the login check and cleared on destroy.
 */
package com.lanririo.guimi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.service.VideoCallService;
import com.lanririo.guimi.service.VoiceCallService;
import com.lanririo.guimi.ui.fragments.AccostFragment;
import com.lanririo.guimi.ui.fragments.GrowthCenterFragment;
import com.lanririo.guimi.ui.fragments.MostValuableGiftFragment;
import com.lanririo.guimi.ui.fragments.RadarEnterFragment;
import com.lanririo.guimi.ui.sm.SmLoginActivity;
import com.lanririo.guimi.ui.sm.SmMyFragment;
import com.lanririo.guimi.ui.widget.TitleBar;
import com.lanririo.guimi.util.GeneralDataSynchronizeUtils;

public class MainActivity extends BaseActivity {

    public static boolean isToVoiceCallActivity;
    public static boolean isToVideoCallActivity;

    /** The home tabs, in the order of the tab bar. */
    private static final int[] TAB_TITLES = {R.string.tab_growth_center, R.string.tab_most_valuable_gift, R.string.tab_accost, R.string.tab_radar, R.string.tab_my};

    /**
     * Set only after the login check passes, so a launch without a user never publishes an
     * instance that is about to finish.
     */
    private static MainActivity mainActivity;

    private TitleBar titleBar;
    private ViewGroup tabBar;

    /**
     * Null before the first logged-in onCreate and after that instance is destroyed.
     */
    public static Activity getMainActivity() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return after finish() keeps the rest of onCreate from running without a logged-in
        // user.
        if (AccountHandler.getInstance().getLoginUser() == null) {
            startActivity(new Intent(this, SmLoginActivity.class));
            finish();
            return;
        }
        mainActivity = this;
        GeneralDataSynchronizeUtils.getInstance().synchronizeData();
        // The relay server brings other users' invitations to play together.
        if (!BluetoothContext.getInstance().getRemoteController().isConnected()) {
            BluetoothContext.getInstance().getRemoteController().connect();
        }
        setContentView(R.layout.activity_main);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.display(4);
        tabBar = (ViewGroup) findViewById(R.id.main_tabs);
        // The tab views are added in TAB_TITLES order, so a child's index in tabBar equals its
        // index in TAB_TITLES; selectTab relies on this.
        for (int i = 0; i < TAB_TITLES.length; i++) {
            TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.main_tab, tabBar, false);
            tab.setText(TAB_TITLES[i]);
            // The loop variable is copied into a final local so each click listener keeps its own
            // index.
            final int index = i;
            tab.setOnClickListener(v -> selectTab(index));
            tabBar.addView(tab);
        }
        // The first tab is selected when the screen is created.
        selectTab(0);
        // Also run from onNewIntent, so a notification tap reaches the call both when the screen
        // is started fresh and when it is already running.
        returnToCall(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        returnToCall(intent);
    }

    /** A running call's notification leads back to the call's screen. */
    private void returnToCall(Intent intent) {
        // Both checks are needed: the intent extra says the tap came from a call notification, and
        // the service flag says the call is still going, so a stale notification opens nothing.
        if (intent.getBooleanExtra("isVoiceCall", false) && VoiceCallService.isVoiceCall) {
            startActivity(new Intent(this, VoiceCallActivity.class).putExtra("username", VoiceCallService.username)
                    .putExtra("isComingCall", VoiceCallService.isInComingCall));
        } else if (intent.getBooleanExtra("isVideoCall", false) && VideoCallService.isVideoCall) {
            startActivity(new Intent(this, VideoCallSecondActivity.class));
        }
    }

    /**
     * Chooses by the tab's title resource, not by position, so reordering TAB_TITLES keeps each
     * title with its page.
     */
    private Fragment createTab(int index) {
        switch (TAB_TITLES[index]) {
            case R.string.tab_growth_center:
                return GrowthCenterFragment.newInstance();
            case R.string.tab_most_valuable_gift:
                return MostValuableGiftFragment.newInstance(null);
            case R.string.tab_accost:
                return new AccostFragment();
            case R.string.tab_radar:
                return new RadarEnterFragment();
            // Reached by R.string.tab_my and by any title without its own case.
            default:
                return new SmMyFragment();
        }
    }

    /** Shows one tab's page under its title. */
    public void selectTab(int index) {
        // Only the tapped tab is left selected; all others are cleared.
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
        titleBar.getTitleText().setText(TAB_TITLES[index]);
        // A new fragment is built on every selection, so returning to a tab starts its page over.
        // commitNow applies the swap before selectTab returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, createTab(index)).commitNow();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if the static still points here, so a newer instance that already replaced
        // it is not wiped.
        if (mainActivity == this) {
            mainActivity = null;
        }
        super.onDestroy();
    }
}
