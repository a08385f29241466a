/*
 * Lets the user pick one radar search label from two grids, a community grid built from string
 * arrays and a VIP grid, and hands that choice back. onCreate reads the incoming label and page
 * first, then calls initView and initData in that order, because initData needs both the views and
 * the incoming label. The two grids share one selection, since a click in either grid sets -1 in
 * the other. Confirm in the title bar may return the label as an activity result with
 * RadarFilterChangedEvent, or instead posts IdPhotoLabelChangeEvent, depending on resourcePage.
 */
package com.lanririo.guimi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.IdPhotoLabelChangeEvent;
import com.lanririo.guimi.event.RadarFilterChangedEvent;
import com.lanririo.guimi.processor.impl.VipProcessor;
import com.lanririo.guimi.ui.widget.adapter.RadarFilterAdapter;
import com.lanririo.guimi.util.GridViewUtil;
import com.lanririo.guimi.util.MTACountUtil;
import com.lanririo.guimi.util.PermissionUtil;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.vo.PersonalLable;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RadarSearchFilterActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Label texts from label_arrya_female and label_arrya_male; initData picks between them by the
     * user's gender and by resourcePage.
     */
    private String[] femaleLabels;
    private String[] maleLabels;

    private GridView communityGrid, vipGrid;
    /**
     * Community entries, with the All entry at index 0 and the rest taken from one gender array;
     * positions here match normalAdapter positions.
     */
    private List<PersonalLable> normalLabels = new ArrayList<>();
    /**
     * VIP entries, filled only when the VIP section is built; otherwise it stays empty, so the
     * preselection loop over it does nothing.
     */
    private List<PersonalLable> vipLabels = new ArrayList<>();

    /**
     * Label the caller passed as intent_label; it is used to preselect an entry and is the
     * fallback and comparison value on confirm.
     */
    private PersonalLable intentLabel;
    private RadarFilterAdapter normalAdapter, vipAdapter;
    private VipProcessor vipProcessor;
    private LinearLayout vipLayout;
    /**
     * Read from resource_page; only 0 enables the VIP grid, 0 and 2 take the result path in
     * onClick, and any other value posts IdPhotoLabelChangeEvent.
     */
    private int resourcePage;// 页面来源


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_search_filter);
        vipProcessor = new VipProcessor(this);
        getDataFromIntent();
        initView();
        initData();
        initEvent();
    }


    private void getDataFromIntent() {
        intentLabel = (PersonalLable) getIntent().getSerializableExtra("intent_label");
        // A missing resource_page counts as 0, the page that can show the VIP grid.
        resourcePage = getIntent().getIntExtra("resource_page",0);
    }

    private void initView() {
        getTitleBar().display(5);
        getTitleBar().getTitleText().setText(getString(R.string.filter));
        getTitleBar().getLeftButton().setOnClickListener(this);

        getTitleBar().getRightButton().setOnClickListener(this);
        getTitleBar().getRightText().setText(getString(R.string.confirm));

        communityGrid = (GridView) findViewById(R.id.arsf_gv_com);
        vipGrid = (GridView) findViewById(R.id.arsf_gv_vip);
        vipLayout = (LinearLayout) findViewById(R.id.arsf_layout_vip);
        // The VIP layout is shown here on permission alone; initData hides it again when
        // resourcePage is not 0.
        int vipPermission = AccountHandler.getInstance().getLoginUser().getVipPermission();
        if(PermissionUtil.hasPermission(32, vipPermission)) {
            vipLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        femaleLabels = getResources().getStringArray(R.array.label_arrya_female);
        maleLabels = getResources().getStringArray(R.array.label_arrya_male);
        String[] vipLabelArray = getResources().getStringArray(R.array.vip_label);
        int selfSex = AccountHandler.getInstance().getLoginUser().getGender();
        // The All entry sits at position 0 with serverType 0, and it is what an empty incoming
        // label selects.
        normalLabels.clear();
        PersonalLable lable = new PersonalLable();
        lable.type = 0;
        lable.serverType = 0;
        lable.lable = getString(R.string.all);
        normalLabels.add(lable);

        // Entry count: pages 0 and 2 take the length of maleLabels when gender is 1 and of
        // femaleLabels otherwise; any other page takes the length of femaleLabels.
        int normalArraySize = (resourcePage == 0 || resourcePage ==2 )?
                (selfSex == 1 ?maleLabels.length:femaleLabels.length):femaleLabels.length;
        for (int i = 0; i < normalArraySize; i++) {
            PersonalLable normallable = new PersonalLable();
            normallable.type = 0;
            normallable.serverType = 1;
            // Page 1 takes its texts from femaleLabels; every other page takes femaleLabels when
            // gender is 1 and maleLabels otherwise, and each entry gets serverType 1.
            if(resourcePage!=1){
                normallable.lable = selfSex ==1?femaleLabels[i]:maleLabels[i];
            }else{
                normallable.lable = femaleLabels[i];
            }
            normalLabels.add(normallable);
        }
        normalAdapter = new RadarFilterAdapter(normalLabels, this);
        normalAdapter.setNormalAndSelectedRes(R.drawable.com_label_normal, R.drawable.com_label_selected);
        communityGrid.setAdapter(normalAdapter);
        // Selecting here clears the VIP grid, so only this grid keeps a selection.
        communityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (vipAdapter != null) {
                    vipAdapter.setSelectedPosition(-1);
                }

                normalAdapter.setSelectedPosition(position);
            }
        });
        GridViewUtil.measureGridHeight(communityGrid, normalAdapter, 3);

        int vipPermission = AccountHandler.getInstance().getLoginUser().getVipPermission();
        // The VIP grid appears only with permission 32 on page 0; on pages 1 and 2 it is hidden
        // even for permitted users.
        if(PermissionUtil.hasPermission(32, vipPermission)&&resourcePage==0) {
            vipLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < vipLabelArray.length; i++) {
                PersonalLable vipLable = new PersonalLable();
                vipLable.type = 1;
                vipLable.lable = vipLabelArray[i];
                // Maps each VIP array position to a server type: position 0 gets 2, 1 gets 4, 2
                // gets 5, 3 gets 0, 4 gets 6 and 5 gets 3; positions past 5 keep the serverType a
                // new PersonalLable starts with.
                switch (i) {
                    case 0:
                        vipLable.serverType = 2;
                        break;
                    case 1:
                        vipLable.serverType = 4;
                        break;
                    case 2:
                        vipLable.serverType = 5;
                        break;
                    case 3:
                        vipLable.serverType = 0;
                        break;
                    case 4:
                        vipLable.serverType = 6;
                        break;
                    case 5:
                        vipLable.serverType = 3;
                        break;
                    default:
                        break;
                }
                vipLabels.add(vipLable);
            }
            vipAdapter = new RadarFilterAdapter(vipLabels, this);
            vipAdapter.setNormalAndSelectedRes(R.drawable.vip_label_normal, R.drawable.vip_label_selected);
            vipGrid.setAdapter(vipAdapter);
            // Selecting here clears the community grid, mirroring the community grid's listener.
            vipGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    vipAdapter.setSelectedPosition(position);
                    normalAdapter.setSelectedPosition(-1);
                }
            });
            GridViewUtil.measureGridHeight(vipGrid, vipAdapter, 3);
        }else {
            vipLayout.setVisibility(View.GONE);
        }

        // Preselection matches on label text, not serverType. Type 1 searches the VIP list, and if
        // that list was not built it is empty and nothing is selected. When several entries share
        // the text, the last match wins.
        if (intentLabel.type == 1) {
            for (int i = 0; i < vipLabels.size(); i++) {
                if (intentLabel.lable.equals(vipLabels.get(i).lable)) {
                    vipAdapter.setSelectedPosition(i);
                }
            }
        }else {
            for (int i = 0; i < normalLabels.size(); i++) {
                if (intentLabel.lable.equals(normalLabels.get(i).lable)) {
                    normalAdapter.setSelectedPosition(i);
                }
                // When StringUtils.isNotEmpty reports the incoming text as empty, All at position
                // 0 is selected.
                if(!StringUtils.isNotEmpty(intentLabel.lable)){
                    normalAdapter.setSelectedPosition(0);
                }
            }

        }
    }

    /**
     * Registers nothing; the grid and title-bar listeners are set in initView and initData.
     */
    private void initEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_view:
                this.finish();
                break;
            case R.id.right_view:
                // Starts null and is assigned on both confirm paths before it is used.
                PersonalLable selectedLabel =null;
                switch (resourcePage){
                    case 0:
                    case 2:
                        // When no community label is selected, the VIP selection is used, and with
                        // neither (or no VIP section) the incoming label. A result
                        // is set and RadarFilterChangedEvent posted only when the label text
                        // differs from the incoming one. Otherwise the screen closes with no
                        // result set.
                        selectedLabel = (normalAdapter.getSelectedPosition() != -1 ?
                                normalLabels.get(normalAdapter.getSelectedPosition()) :
                                vipAdapter != null && vipAdapter.getSelectedPosition() != -1 ?
                                vipLabels.get(vipAdapter.getSelectedPosition()) : intentLabel);
                        if(!selectedLabel.lable.equals(intentLabel.lable)) {
                            EventBus.getDefault().post(new RadarFilterChangedEvent());
                            Intent intent = new Intent();
                            intent.putExtra("intent_label", selectedLabel);
                            setResult(Activity.RESULT_OK, intent);
                            MTACountUtil.countRadarFilter(this, selectedLabel.lable);
                        }
                        break;
                    default:
                        // Pages other than 0 and 2 ignore the VIP grid and set no activity result,
                        // and they post IdPhotoLabelChangeEvent on every confirm, even with no
                        // change. Example: page 1 with nothing selected posts the incoming label
                        // back.
                        selectedLabel =(normalAdapter.getSelectedPosition() != -1 ?
                                normalLabels.get(normalAdapter.getSelectedPosition()) : intentLabel);
                        IdPhotoLabelChangeEvent event = new IdPhotoLabelChangeEvent(selectedLabel," ",0);
                        EventBus.getDefault().post(event);
                        break;
                }
                // Both confirm paths close the screen; on pages 0 and 2 the caller receives
                // RESULT_OK only if the label text changed.
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Forwards success to the base handler and adds no handling of its own.
     */
    class VipFilterHandler extends NativeJsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
        }
    }
}
