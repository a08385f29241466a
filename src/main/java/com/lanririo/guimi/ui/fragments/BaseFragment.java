package com.lanririo.guimi.ui.fragments;

import android.support.v4.app.Fragment;

/** The app's fragments. */
public class BaseFragment extends Fragment {
}
