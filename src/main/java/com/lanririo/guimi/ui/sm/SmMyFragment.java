/*
 * Inflates the "my" tab's layout and adds nothing else.
 */
package com.lanririo.guimi.ui.sm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanririo.guimi.R;

/** The "my" tab: the login user's invite code and figures. */
public class SmMyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.sm_fragment_my, container, false);
    }
}
