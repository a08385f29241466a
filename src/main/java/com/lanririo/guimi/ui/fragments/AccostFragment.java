/*
 * Hosts the accost tab. It swaps two child list fragments under a pair of selector tabs and reacts
 * to scrolling. A list's scroll reports arrive through onScrollChanged and hide or show the tabs.
 * ScrollTopBarState events from the EventBus decide whether the back-to-top button shows, and a
 * tap on it posts a ScrollTopEvent with the tag of the list that last reported. The bus
 * registration spans onCreateView to onDestroyView.
 */
package com.lanririo.guimi.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanririo.guimi.R;
import com.lanririo.guimi.event.ScrollTopBarState;
import com.lanririo.guimi.event.ScrollTopEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The accost tab: users' ID photos, as a staggered grid or the older list, chosen by the tabs on
 * top. The tabs make way while a list scrolls towards its end; a "back to top" button shows while
 * the grid is scrolled away from its top.
 */
public class AccostFragment extends BaseObserverScrollFragment {

    private View tabs;
    private View backTop;
    /**
     * Tag of the list that last reported its scroll state; the back-to-top button sends this tag
     * so that list scrolls up.
     */
    private String scrolledTag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accost, container, false);
        tabs = view.findViewById(R.id.accost_tabs);
        backTop = view.findViewById(R.id.accost_back_top);
        backTop.setOnClickListener(v -> EventBus.getDefault().post(new ScrollTopEvent(scrolledTag)));
        view.findViewById(R.id.accost_tab_photos).setOnClickListener(v -> showList(0));
        view.findViewById(R.id.accost_tab_list).setOnClickListener(v -> showList(1));
        // Registered here and unregistered in onDestroyView, so a rebuilt view registers again.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on the first creation; after a restore, the child fragment manager brings back the
        // list already shown.
        if (savedInstanceState == null) {
            showList(0);
        }
    }

    private void showList(int index) {
        tabs.findViewById(R.id.accost_tab_photos).setSelected(index == 0);
        tabs.findViewById(R.id.accost_tab_list).setSelected(index == 1);
        // Hidden on every switch, because the new list starts at its top until it reports
        // otherwise.
        backTop.setVisibility(View.GONE);
        // commitNow swaps the list at once. Index 0 is the staggered grid and anything else is the
        // older list.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.accost_frame, index == 0 ? new IdPhotoRecycleFragment() : new IdPhotoFragment()).commitNow();
    }

    @Override
    public void onScrollChanged(int dy) {
        // A zero delta leaves the tabs as they are. For example, dy 12 hides them and dy -5 shows
        // them again.
        if (dy != 0) {
            tabs.setVisibility(dy > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Subscribe
    public void onScrollTopBarState(ScrollTopBarState state) {
        scrolledTag = state.tag;
        // Only state 1 shows the button; any other value hides it.
        backTop.setVisibility(state.state == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
