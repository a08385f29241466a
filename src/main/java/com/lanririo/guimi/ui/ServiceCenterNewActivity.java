/*
 * Shows the member service screen: a three-column grid whose header shows the logged-in user's
 * profile and membership, followed by two titled sections of fixed privilege entries. initData
 * builds the item list once, and initView hands it to ServiceNewAdapter. When the adapter inflates
 * the header it calls back onHeaderViewInflater, which fills the header and calls getData. getData
 * asks the server for membership status through PermissionHandler, whose success path rewrites the
 * header's membership label, expiry text and buy button through the stored headerHolder. Returning
 * from the purchase screen calls getData again, so the header reflects a new purchase.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.GuimiApplication;
import com.lanririo.guimi.R;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.processor.impl.AccountProcessor;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.ui.widget.adapter.recycleViewAdapter.ServiceNewAdapter;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.util.net.NativeJsonHttpResponseHandler;
import com.lanririo.guimi.vo.ServiceItemInfo;
import com.lanririo.guimi.vo.Userinfo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title bar buttons and the header buy button, and as the
 * adapter's header callback.
 */
public class ServiceCenterNewActivity extends BaseActionBarActivity  implements View.OnClickListener,ServiceNewAdapter.OnHeaderViewInflaterListener {

    private RecyclerView recyclerView;
    private ServiceNewAdapter adapter;
    GridLayoutManager layoutManager;
    /**
     * Set only in onHeaderViewInflater; PermissionHandler dereferences it, so status results
     * assume the header has already been bound.
     */
    ServiceNewAdapter.HeaderViewHolder headerHolder;
    /**
     * Snapshot of the logged-in account taken when the header is bound; getData does not refresh
     * it.
     */
    private AccountInfo accountInfo;
    private AccountProcessor accountProcessor;
    /**
     * Row model handed to the adapter; its order fixes the positions that SpaceItemDecoration
     * hard-codes, so inserting or removing an entry shifts those gaps.
     */
    List<ServiceItemInfo> items = new ArrayList<ServiceItemInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_service_center);
        // initData must run before initView because the adapter is built over items; entries added
        // later would not be shown unless the adapter were notified.
        initData();
        initTitleBar();
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_view:
                finish();
                break;
            case R.id.right_view:
                startActivity(new Intent(ServiceCenterNewActivity.this,EmojiAddActivity.class));
                break;
            // Started for a result only so that onActivityResult fires on return and refreshes the
            // membership status.
            case R.id.hnsc_server_status: {
                startActivityForResult(new Intent(this, BuyCenterActivity.class), 1);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes regardless of requestCode or resultCode, so even a cancelled purchase triggers
        // another status request.
        getData();
    }

    private void initTitleBar() {
        // Both title bar buttons route to onClick on this activity, where their ids choose the
        // action.
        getTitleBar().display(5);
        getTitleBar().getTitleText().setText(R.string.service_center);
        getTitleBar().getLeftButton().setOnClickListener(this);
        getTitleBar().getRightText().setText("表情");
        getTitleBar().getRightButton().setOnClickListener(this);
    }
    void initData(){
        // typeView 0 marks the header row and 1 a section title; the privilege entries below leave
        // typeView at its default.
        ServiceItemInfo headerItem = new ServiceItemInfo();
        headerItem.typeView = 0;
        items.add(headerItem);
        ServiceItemInfo cateNormalTitle = new ServiceItemInfo();
        cateNormalTitle.typeView = 1;
        items.add(cateNormalTitle);
        cateNormalTitle.titleStr = "普通会员特权";
        ServiceItemInfo nickNameItem = new ServiceItemInfo();
        // Each privilege icon is a res-scheme Uri whose path is the drawable resource id written
        // as a decimal string.
        nickNameItem.contentUri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.privilege_nick_name)).build();
        nickNameItem.contentName = "昵称变色";
        // anchor holds a fragment identifier per privilege; identifiers can repeat across
        // sections, as both game-coin entries use the same one.
        nickNameItem.anchor = "#nickname_color";
        items.add(nickNameItem);
        ServiceItemInfo chatbubbleItem = new ServiceItemInfo();
        chatbubbleItem.contentUri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.privilege_chat_bg)).build();
        chatbubbleItem.contentName = "聊天气泡";
        chatbubbleItem.anchor = "#chat_bubble";
        items.add(chatbubbleItem);
        ServiceItemInfo joinGroupItem = new ServiceItemInfo();
        joinGroupItem.contentUri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.privilege_join_group)).build();
        joinGroupItem.contentName = "加群上限";
        joinGroupItem.anchor = "#group_limit";
        items.add(joinGroupItem);
        ServiceItemInfo levelItem = new ServiceItemInfo();
        levelItem.contentUri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.privilege_level)).build();
        levelItem.contentName = "等级加速";
        levelItem.anchor = "#exp_more";
        items.add(levelItem);
        ServiceItemInfo gameCoinItem = new ServiceItemInfo();
        gameCoinItem.contentUri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.privilege_game_coin)).build();
        gameCoinItem.contentName = "游戏币";
        gameCoinItem.anchor = "#game_coin";
        items.add(gameCoinItem);
        ServiceItemInfo normalItem = new ServiceItemInfo();
        // typeView 3 marks the closing "more" entry of a section; only this normal-section one
        // sets isNormalService, which tells it apart from the VIP section's closing entry.
        normalItem.typeView = 3;
        normalItem.contentUri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.privilege_more)).build();
        normalItem.contentName = "11项特权";
        normalItem.isNormalService = true;
        items.add(normalItem);
        // The VIP section title lands at position 8, after the header, the normal title, five
        // normal privileges and the normal "more" entry.
        ServiceItemInfo cateVipTitle = new ServiceItemInfo();
        cateVipTitle.typeView = 1;
        items.add(cateVipTitle);
        cateVipTitle.titleStr = "钻石会员特权";
        ServiceItemInfo vipIconItem = new ServiceItemInfo();
        vipIconItem.contentUri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.privilege_flag)).build();
        vipIconItem.contentName = "专属标识";
        vipIconItem.anchor = "#vip_icon";
        items.add(vipIconItem);
        ServiceItemInfo creatGroupItem = new ServiceItemInfo();
        creatGroupItem.contentUri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.privilege_create_group)).build();
        creatGroupItem.contentName = "建群特权";
        creatGroupItem.anchor = "#new_group";
        items.add(creatGroupItem);
        ServiceItemInfo presenItem = new ServiceItemInfo();
        presenItem.contentUri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.privilege_device)).build();
        presenItem.contentName = "设备大礼包";
        presenItem.anchor = "#present_product";
        items.add(presenItem);
        ServiceItemInfo offcialItem = new ServiceItemInfo();
        offcialItem.contentUri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.privilege_official_recommend)).build();
        offcialItem.contentName = "官方推荐";
        offcialItem.anchor = "#officail_recommend";
        items.add(offcialItem);
        ServiceItemInfo gameCoin500Item = new ServiceItemInfo();
        gameCoin500Item.contentUri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.privilege_game_coin)).build();
        gameCoin500Item.contentName = "500w游戏币";
        gameCoin500Item.anchor = "#game_coin";
        items.add(gameCoin500Item);
        ServiceItemInfo vipItem = new ServiceItemInfo();
        vipItem.typeView = 3;
        vipItem.contentUri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.privilege_more)).build();
        vipItem.contentName = "15项特权";
        items.add(vipItem);

    }
    void initView(){
        recyclerView = (RecyclerView) findViewById(R.id.ansc_recycler_view);
        // The same GridLayoutManager instance is given to both the adapter and the RecyclerView.
        layoutManager = new GridLayoutManager(this, 3);
        adapter = new ServiceNewAdapter(items,this);
        adapter.setLayoutManage(layoutManager);
        // Registers this activity so the adapter calls onHeaderViewInflater once it creates the
        // header holder; that is where the first status request starts.
        adapter.setListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);

    }

    @Override
    public void onHeaderViewInflater(ServiceNewAdapter.HeaderViewHolder headerViewHolder) {
        // Kept for PermissionHandler, which updates this holder after each status response.
        headerHolder = headerViewHolder;
        accountInfo = AccountHandler.getInstance().getLoginUser();
        headerViewHolder.nickNameText.setText(accountInfo.getNickName());
        headerViewHolder.nickNameText.setTextColor(Tools.getNickNameColor(this, accountInfo.getUser_type(), accountInfo.isVip()));
        headerViewHolder.avatarView.setImageURI(Uri.parse(AccountHandler.getInstance().getLoginUser().getAvartarUrl()));
        // The VIP badge is shown only when Userinfo.isVipOrAngel accepts the account's vip value,
        // and its image is chosen from that same value.
        headerViewHolder.vipSignView.setVisibility(Userinfo.isVipOrAngel(accountInfo.getIsVip())
                ? View.VISIBLE
                : View.GONE);
        headerViewHolder.vipSignView.setImageResource(Userinfo.getSignResource(accountInfo.getIsVip()));
        // Clicks on the buy button go to onClick.
        headerViewHolder.buyButton.setOnClickListener(this);
        getData();
    }

    /**
     * Adds a 1dp bottom gap under adapter positions 2–4 and 9–11, which in items are the first
     * three privileges of the normal section and of the VIP section; every other position,
     * including the header and titles, gets no offset.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int p=parent.getChildLayoutPosition(view);
            if ((p>=2&&p<=4)||(p>=9&&p<=11)){
                outRect.bottom= Tools.dip2px(ServiceCenterNewActivity.this, 1.0f);
            }

        }
    }
    protected void getData() {
        // A new AccountProcessor is created on every call, and the request carries the current
        // access token from AccountHandler.
        accountProcessor = new AccountProcessor(this);
        accountProcessor.getVipStatus(new PermissionHandler(this), AccountHandler.getInstance().getAccessToken());
    }

    /**
     * Every failure path of the status request ends here as a short toast.
     */
    void doError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    class PermissionHandler extends NativeJsonHttpResponseHandler {

        public PermissionHandler(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(int status, Header[] headers, JSONObject response) {
            // Read only on the ret == 0 path: had_combo equal to 1 selects the renew styling, and
            // any other value selects the open styling, including 0 when optInt finds no key.
            int buyProp = -1;
            super.onSuccess(status, headers, response);
            try {
                // getInt throws JSONException when ret is missing or not a number, which falls
                // through to the generic error toast below.
                int ret = response.getInt("ret");
                if (ret == 0) {
                    JSONObject jsonResult = response.getJSONObject("result");
                    buyProp = jsonResult.optInt("had_combo");
                    int userType = -1;
                    // vip_type stays -1 when absent, which hides both the membership label and the
                    // expiry; values 0 to 3 pick a label, and any other value shows the label view
                    // without changing its text.
                    if (jsonResult.has("vip_type")) {
                        userType = jsonResult.optInt("vip_type");
                    }
                    String validityPeriodStr = "";
                    if (jsonResult.has("expiration")) {
                        // The expiration value is shown as returned after a fixed prefix, without
                        // any parsing.
                        validityPeriodStr = "到期时间： " + jsonResult.optString("expiration");
                    }
                    if (userType == -1) {
                        headerHolder.vipTypeText.setVisibility(View.GONE);
                        headerHolder.expirationText.setVisibility(View.GONE);
                    } else {
                        headerHolder.vipTypeText.setVisibility(View.VISIBLE);
                        headerHolder.expirationText.setVisibility(View.VISIBLE);
                        headerHolder.expirationText.setText(validityPeriodStr);
                        switch (userType) {
                            case 0:
                                headerHolder.vipTypeText.setText("普通会员");
                                break;
                            case 1:
                                headerHolder.vipTypeText.setText("钻石会员");
                                break;
                            case 2:
                                headerHolder.vipTypeText.setText("爱天使");
                                break;
                            case 3:
                                headerHolder.vipTypeText.setText("爱女郎");
                                break;
                            default:
                                break;
                        }
                    }
                    // The button is made visible on every successful response. With had_combo 1 it
                    // gets the renew text, white text and the selector background. With had_combo
                    // 0 it gets the open text in #c159d2 on the shape background.
                    headerHolder.buyButton.setVisibility(View.VISIBLE);
                    headerHolder. buyButton.setText(buyProp == 1 ? getString(R.string.dialog_renew)
                            : getString(R.string.dialog_dredge));
                    headerHolder. buyButton.setTextColor(buyProp == 1 ? Color.WHITE
                            : Color.parseColor("#c159d2"));
                    headerHolder. buyButton.setBackgroundResource(buyProp == 1 ? R.drawable.selector_server_buy
                            : R.drawable.shape_buy_center_btn);
                } else {
                    // Non-zero ret: ErrorProcessor turns the response into a message, and the
                    // header is left unchanged.
                    doError(ErrorProcessor.getErrorMessage(ServiceCenterNewActivity.this, response));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Also reached when ret is 0 but result is missing, since getJSONObject throws.
                doError(GuimiApplication.getInstance().getString(R.string.error_error_request));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // Transport or HTTP failure: the header keeps its previous state and only a toast is
            // shown.
            doError(ErrorProcessor.getFailureMessage(ServiceCenterNewActivity.this, statusCode, throwable, errorResponse));
        }
    }
}
