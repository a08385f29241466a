/*
 * Shows a two-page pager, a self-play page and a sensor page, with icon tabs, and keeps the toy
 * running only one page's mode at a time. Both page fragments are created once per instance and
 * handed to the pager. A SelfModelChangeEvent received on the main thread stops whichever page did
 * not send it. The bus registration opens in onCreateView and closes in onDestroyView, so events
 * arrive only while the view exists.
 */
package com.lanririo.guimi.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanririo.guimi.R;
import com.lanririo.guimi.event.SelfModelChangeEvent;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.ui.widget.PagerSlidingTabStrip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The toy played alone, as icon tabs: the self-play page (standard, music and touch modes) and the
 * sensor page. A mode started on one page stops the other page's.
 */
public class MakeLoveSelfNewFragment extends BaseFragment {

    /** The last mode command sent to the toy; null when none runs. */
    public static CrlPacket currentModelCommand;
    /** Set once the user has worked a simulation control. */
    public static boolean hasUserAction;

    /**
     * Held for the fragment's whole life so the pager and the event handler always reach the same
     * page instances.
     */
    private final MakeLoveSelfFragment selfFragment = new MakeLoveSelfFragment();
    private final LoverEggSenor senorFragment = LoverEggSenor.newInstance();

    public static MakeLoveSelfNewFragment newInstance() {
        return new MakeLoveSelfNewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so a recreated view registers again without
        // a double registration.
        EventBus.getDefault().register(this);
        View rootView = inflater.inflate(R.layout.fragment_makelove_self_new, container, false);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.fmsn_viewpager);
        // The adapter runs on the child fragment manager, so both pages are children of this
        // fragment.
        viewPager.setAdapter(new PageAdapter());
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.fmsn_tab);
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColorResource(R.color.pink_3);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfModelChange(SelfModelChangeEvent e) {
        // Any mode other than 2 stops the sensor page. Mode 2 instead stops the standard and
        // player children of the self page.
        if (e.mode != 2) {
            senorFragment.stop();
        } else if (selfFragment.isAdded()) {
            for (Fragment child : selfFragment.getChildFragmentManager().getFragments()) {
                if (child instanceof LoveEggStandrad) {
                    ((LoveEggStandrad) child).stop();
                } else if (child instanceof LoveEggPlayer) {
                    ((LoveEggPlayer) child).stop();
                }
            }
        }
    }

    class PageAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        PageAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the held instances rather than new ones; the event handler depends on the
            // pages being these exact objects.
            return position == 0 ? selfFragment : senorFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getPageIconResId(int position) {
            return position == 0 ? R.drawable.play_self : R.drawable.play_senor;
        }
    }
}
