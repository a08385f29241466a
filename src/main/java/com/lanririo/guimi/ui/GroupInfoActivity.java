package com.lanririo.guimi.ui;

/** A group's information (extras "group_info" GroupInfo, "current_bg"). */
public class GroupInfoActivity extends BaseActionBarActivity {
}
