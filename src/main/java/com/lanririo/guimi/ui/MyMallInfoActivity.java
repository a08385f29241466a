/*
 * Shows the logged-in user's mall page: avatar, nickname, counter badges for three order groups,
 * and entries to orders, addresses and customer service. onCreate binds views first, then fills
 * the title bar and profile and registers this activity as the single click listener. onResume
 * re-requests the order counts each time, so the badges refresh when the user comes back from
 * another screen. onClick sends each entry to its target screen, passing an index to the order
 * list.
 */
package com.lanririo.guimi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.net.retrofit.api.MallServiceApi;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.gson.DifferentStatusOrderAmountInfo;

public class MyMallInfoActivity extends BaseActionBarActivity implements View.OnClickListener {

    @BindView(R.id.ammi_image_head)
    XAADraweeView ammiImageHead;
    @BindView(R.id.ammi_tv_nickname)
    TextView ammiTvNickname;
    @BindView(R.id.ammi_tv_realname)
    TextView ammiTvRealname;
    @BindView(R.id.ammi_all_order_icon)
    ImageView ammiAllOrderIcon;
    @BindView(R.id.ammi_all_order)
    TextView ammiAllOrder;
    @BindView(R.id.ammi_wait_pay)
    ImageView ammiWaitPay;
    @BindView(R.id.ammi_layout_wait_pay)
    RelativeLayout ammiLayoutWaitPay;
    @BindView(R.id.ammi_wait_send_good)
    ImageView ammiWaitSendGood;
    @BindView(R.id.ammi_layout_wait_send_good)
    RelativeLayout ammiLayoutWaitSendGood;
    @BindView(R.id.ammi_wait_receive_good)
    ImageView ammiWaitReceiveGood;
    @BindView(R.id.ammi_layout_wait_receive_good)
    RelativeLayout ammiLayoutWaitReceiveGood;
    @BindView(R.id.ammi_layout_address)
    RelativeLayout ammiLayoutAddress;
    @BindView(R.id.ammi_tv_wait_pay_num)
    TextView ammiTvWaitPayNum;
    @BindView(R.id.ammi_tv_wait_send_good_num)
    TextView ammiTvWaitSendGoodNum;
    @BindView(R.id.ammi_tv_wait_receive_good_num)
    TextView ammiTvWaitReceiveGoodNum;
    @BindView(R.id.cs_ammi_layout_userinfo)
    RelativeLayout csAmmiLayoutUserinfo;
    @BindView(R.id.ammi_layout_staging)
    RelativeLayout ammiLayoutStaging;
    @BindView(R.id.ammi_layout_customer_service)
    RelativeLayout ammiLayoutCustomerService;


    /**
     * Read once in initView from AccountHandler; profile changes made later are not picked up on
     * resume.
     */
    AccountInfo accountInfo;
    /**
     * Created lazily on the first initData and reused on later resumes.
     */
    MallServiceApi mallServiceApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mall_info);
        // Must run before initView and initEvent, because the annotated fields stay null until
        // binding.
        ButterKnife.bind(this);
        initTitleBar();
        initView();
        initEvent();
    }

    private void initTitleBar() {
        getTitleBar().display(2);
        getTitleBar().getTitleText().setText(R.string.my);
        // Clicks go to onClick and are handled under the left_view case.
        getTitleBar().getLeftButton().setOnClickListener(this);
    }

    void initView() {
        accountInfo = AccountHandler.getInstance().getLoginUser();
        // The rounded, white, 2dp border hierarchy is set before the URI is loaded; Tools.dip2px
        // turns the 2dp into pixels for this screen.
        ammiImageHead.setHierarchy(
                FrescoUtils.buildRoundedBorderHierarchy(getResources(), R.drawable.default_avatar, R.color.white, Tools.dip2px(this, 2.0F)
                ));
        ammiImageHead.setImageURI(accountInfo.getAvartarUrl());
        ammiTvNickname.setText(accountInfo.getNickName());
    }

    void initEvent() {
        ammiLayoutAddress.setOnClickListener(this);
        ammiLayoutWaitPay.setOnClickListener(this);
        ammiLayoutWaitSendGood.setOnClickListener(this);
        ammiLayoutWaitReceiveGood.setOnClickListener(this);
        ammiAllOrder.setOnClickListener(this);
        csAmmiLayoutUserinfo.setOnClickListener(this);
        ammiLayoutStaging.setOnClickListener(this);
        ammiLayoutCustomerService.setOnClickListener(this);
    }

    void initData() {
        if (mallServiceApi == null) {
            mallServiceApi = new MallServiceApi();
        }
        // The request runs on each resume; only the success path changes the badges.
        mallServiceApi.getTheNumberOfDifferentOrderStatus(new NetSubscriber<DifferentStatusOrderAmountInfo>(false) {
            @Override
            public void onSuccess(DifferentStatusOrderAmountInfo response) {
                // Each badge follows one rule: a count of 0 or less hides it, 1 to 9 uses the
                // single-digit background, and above 9 uses the wider one. For example, 12 shows
                // "12" on the wide shape and 5 shows "5" on the narrow shape.
                if (response.getResult().getNo_paid_count() > 0) {
                    if (response.getResult().getNo_paid_count() > 9) {
                        ammiTvWaitPayNum.setBackgroundResource(R.drawable.shape_mall_red_point_multiple_bg);
                    } else {
                        ammiTvWaitPayNum.setBackgroundResource(R.drawable.shape_mall_red_point_single_bg);
                    }
                    // Concatenating with "" turns the int into text; setText with a bare int would
                    // be read as a string resource id.
                    ammiTvWaitPayNum.setText("" + response.getResult().getNo_paid_count());
                    ammiTvWaitPayNum.setVisibility(View.VISIBLE);
                } else {
                    ammiTvWaitPayNum.setVisibility(View.GONE);
                }
                if (response.getResult().getNo_shipping_count() > 0) {
                    if (response.getResult().getNo_shipping_count() > 9) {
                        ammiTvWaitSendGoodNum.setBackgroundResource(R.drawable.shape_mall_red_point_multiple_bg);
                    } else {
                        ammiTvWaitSendGoodNum.setBackgroundResource(R.drawable.shape_mall_red_point_single_bg);
                    }
                    ammiTvWaitSendGoodNum.setText("" + response.getResult().getNo_shipping_count());
                    ammiTvWaitSendGoodNum.setVisibility(View.VISIBLE);
                } else {
                    ammiTvWaitSendGoodNum.setVisibility(View.GONE);
                }
                if (response.getResult().getNo_receive_count() > 0) {
                    if (response.getResult().getNo_receive_count() > 9) {
                        ammiTvWaitReceiveGoodNum.setBackgroundResource(R.drawable.shape_mall_red_point_multiple_bg);
                    } else {
                        ammiTvWaitReceiveGoodNum.setBackgroundResource(R.drawable.shape_mall_red_point_single_bg);
                    }
                    ammiTvWaitReceiveGoodNum.setText("" + response.getResult().getNo_receive_count());
                    ammiTvWaitReceiveGoodNum.setVisibility(View.VISIBLE);
                } else {
                    ammiTvWaitReceiveGoodNum.setVisibility(View.GONE);
                }
            }

            // Both failure callbacks leave the badges as they were last shown.
            @Override
            public void onFailed(String errMsg) {

            }

            @Override
            public void onFailed(Throwable t) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.ammi_all_order:
                // The list's index is 0 for all orders, 1 for awaiting payment, 2 for awaiting
                // shipping and 3 for awaiting receipt, matching the three badge rows.
                startActivity(MallOrderListActivity.buildIntent(this, 0));
                break;
            case R.id.ammi_layout_wait_pay:
                startActivity(MallOrderListActivity.buildIntent(this, 1));
                break;
            case R.id.ammi_layout_wait_send_good:
                startActivity(MallOrderListActivity.buildIntent(this, 2));
                break;
            case R.id.ammi_layout_wait_receive_good:
                startActivity(MallOrderListActivity.buildIntent(this, 3));
                break;
            case R.id.ammi_layout_address:
                startActivity(new Intent(this, AddressManageActivity.class));
                break;
            case R.id.ammi_layout_customer_service:
                // Opens the customer service web page in H5Activity under a fixed title.
                startActivity(H5Activity.buildSimpleIntent(this, "客服", "https://api.mall.example/static/callMan/Index.html"));
                break;
            default:
                break;
        }
    }
}
