package com.lanririo.guimi.ui;

/** The settings of a one-to-one chat (extras "user_info_key" Userinfo, "current_bg"). */
public class SingleChatSettingActivity extends BaseActionBarActivity {
}
