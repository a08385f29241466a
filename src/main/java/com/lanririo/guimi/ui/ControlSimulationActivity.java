/*
 * Reuses the comment screen's layout with its button hidden, gives it a back-button title, and
 * fills comment_contain with a SimulationControlFragment.
 */
package com.lanririo.guimi.ui;

import android.os.Bundle;
import android.view.View;

import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.fragments.SimulationControlFragment;

/** The simulation: the toy's modes played on the phone's own vibration. */
public class ControlSimulationActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        findViewById(R.id.button).setVisibility(View.GONE);
        getTitleBar().display(2);
        getTitleBar().getTitleText().setText(getString(R.string.simulation));
        getTitleBar().getLeftButton().setOnClickListener(v -> finish());
        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // replacing it again would throw the restored one away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.comment_contain, new SimulationControlFragment()).commit();
        }
    }
}
