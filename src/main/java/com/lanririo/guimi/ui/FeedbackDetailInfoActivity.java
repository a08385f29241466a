/*
 * Sets the feedback layout and title, exposes the input box publicly, and adds a
 * FeedbackDetailInfoFragment built from the feedback_id extra into afd_content.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.fragments.FeedbackDetailInfoFragment;

/** A feedback ticket ({@code feedback_id}) and its replies, with a box to answer the staff. */
public class FeedbackDetailInfoActivity extends BaseActionBarActivity {

    public EditText inputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);
        showBackTitle(getString(R.string.feedback_detail));
        inputView = (EditText) findViewById(R.id.afd_input);
        // Added only on a fresh start; after recreation the restored fragment stays, and adding
        // again would stack a second one on it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.afd_content,
                    FeedbackDetailInfoFragment.newInstance(getIntent().getStringExtra("feedback_id"))).commit();
        }
    }
}
