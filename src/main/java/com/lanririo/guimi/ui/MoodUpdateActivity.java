package com.lanririo.guimi.ui;

/** Writes the user's first dating mood; RESULT_OK when it is saved. */
public class MoodUpdateActivity extends BaseActionBarActivity {
}
