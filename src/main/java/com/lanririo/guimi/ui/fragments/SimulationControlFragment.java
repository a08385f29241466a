/*
 * Hosts up to three simulation control pages in a ViewPager with an icon tab strip, and picks
 * which pages to show from the connected device's model. The three page fragments are created once
 * in initData and kept in fields. The adapter reads the fragments list and pageIconResIds, and
 * setDeviceModel rebuilds both together. From onCreateView until onDestroyView the fragment is
 * registered on EventBus. A device-model event rebuilds the pages, and a self-mode change stops
 * the two pages that do not match the new mode.
 */
package com.lanririo.guimi.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.event.BlutoothDeviceModelEvent;
import com.lanririo.guimi.event.SimulationSelfModelChangeEvent;
import com.lanririo.guimi.ui.widget.PagerSlidingTabStrip;
import com.lanririo.guimi.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimulationControlFragment extends BaseFragment{
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ViewPageAdapter pageAdapter;
    private List<Fragment> fragments;

    /**
     * The array the adapter indexes for tab icons. setDeviceModel swaps it for one of the arrays
     * below, and it needs at least as many entries as fragments. The default matches the initial
     * three-page order.
     */
    private int[] pageIconResIds = {R.drawable.play_music_tab, R.drawable.play_self, R.drawable.play_senor};
    private int[] musicSelfIcons = {R.drawable.play_music_tab,R.drawable.play_self};
    private int[] allModelIcons = {R.drawable.play_music_tab, R.drawable.play_self, R.drawable.play_senor};
    private int[] selfIcons = {R.drawable.play_self};

    LoveEggStandradSimulation standardSimulation;
    LoverEggPlayerSimulation playerSimulation;
    LoverEggSenorSimulaiton sensorSimulation;

    public SimulationControlFragment(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered at the start of view creation and paired with the unregister in
        // onDestroyView.
        EventBus.getDefault().register(this);
        View rootView = inflater.inflate(R.layout.fragment_makelove_self_new, null);
        // Must run before initView, because initView sets pageAdapter, which initData creates.
        initData();
        initView(rootView);
        // When the local controller reports connect state 1, the pages are narrowed to the device
        // model right away. Otherwise the three default pages stay.
        if (BluetoothContext.getInstance().getLocalController().getDeviceInfo().getConnectState() == 1) {
            setDeviceModel();
        }
        return rootView;
    }


    private void initView(View rootView){
        viewPager = (ViewPager)rootView.findViewById(R.id.fmsn_viewpager);
        tabStrip = (PagerSlidingTabStrip)rootView.findViewById(R.id.fmsn_tab);
        viewPager.setAdapter(pageAdapter);
        // A limit of 3 keeps every page alive while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorHeight(7);
        tabStrip.setIndicatorColorResource(R.color.pink_3);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setUnderlineColor(R.color.white);
    }

    private void initData(){
        standardSimulation = LoveEggStandradSimulation.newInstance();
        playerSimulation = LoverEggPlayerSimulation.newInstance();
        sensorSimulation = LoverEggSenorSimulaiton.newInstance();

        fragments = new ArrayList<>();
        // Default order is player, standard, sensor, matching the default icons.
        fragments.add(playerSimulation);
        fragments.add(standardSimulation);
        fragments.add(sensorSimulation);
        pageAdapter = new ViewPageAdapter(getChildFragmentManager());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onDeviceModel(BlutoothDeviceModelEvent e){
        setDeviceModel();
    }

    /**
     * Mode 0 keeps the player page running, mode 1 keeps standard, and mode 2 keeps sensor. Any
     * other mode stops nothing.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onSelfModelChange(SimulationSelfModelChangeEvent e){
        switch (e.mode) {
            case 0:
                standardSimulation.stop();
                sensorSimulation.stop();
                break;
            case 1:
                playerSimulation.stop();
                sensorSimulation.stop();
                break;
            case 2:
                playerSimulation.stop();
                standardSimulation.stop();
                break;
        }
    }

    void setDeviceModel() {
        // Emptying the list and notifying first makes the adapter drop the current pages before
        // the new set is added.
        fragments.clear();
        pageAdapter.notifyDataSetChanged();
        viewPager.removeAllViewsInLayout();
        // Model 1 gives player and standard, model 2 gives all three, and model 3 gives standard
        // only. Any other value leaves the pager with no pages and the icons unchanged.
        int model = BluetoothUtils.getDeviceModel();
        List<Fragment> temps = new ArrayList<>();
        switch (model) {
            case 1:
                temps.add(playerSimulation);
                temps.add(standardSimulation);
                fragments.clear();
                pageIconResIds = musicSelfIcons;
                break;
            case 2:
                temps.add(playerSimulation);
                temps.add(standardSimulation);
                temps.add(sensorSimulation);
                pageIconResIds = allModelIcons;
                break;
            case 3:
                temps.add(standardSimulation);
                pageIconResIds = selfIcons;
                break;
        }
        viewPager.removeAllViews();
        fragments.addAll(temps);
        // Resets the tab position and selects the first page so both stay in range of a shorter
        // list. For example, on page 3 of three, switching to model 3 leaves one page, so position
        // 0 must be selected.
        tabStrip.currentPosition = 0;
        pageAdapter.notifyDataSetChanged();
        // Calling setViewPager again makes the tab strip rebuild its tabs from the new count and
        // icons.
        tabStrip.setViewPager(viewPager);
        tabStrip.invalidate();
        viewPager.setCurrentItem(0);
    }

    /**
     * Reads fragments and pageIconResIds live from the enclosing fragment, so reassigning them in
     * setDeviceModel takes effect on the next notify.
     */
    class ViewPageAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        public ViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getPageIconResId(int position) {
            return pageIconResIds[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // force Viewpager to reload all of the fragments when notifyDataSetChanged called;
            return POSITION_NONE;
        }
    }
}
