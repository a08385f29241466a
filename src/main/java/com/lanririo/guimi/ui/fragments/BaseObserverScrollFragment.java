package com.lanririo.guimi.ui.fragments;

/** A fragment that follows the scrolling of the lists in it (they report through setScrollViewCallbacks). */
public abstract class BaseObserverScrollFragment extends BaseFragment {

    /** A list in this fragment scrolled by dy pixels, positive towards its end. */
    public abstract void onScrollChanged(int dy);
}
