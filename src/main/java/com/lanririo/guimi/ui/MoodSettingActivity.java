package com.lanririo.guimi.ui;

/** The user's dating-mood settings (the mood and whether others see it). */
public class MoodSettingActivity extends BaseActionBarActivity {
}
