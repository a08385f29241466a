/*
 * Shows a two-column grid of mall goods for one goods kind, loaded from MallServiceApi in pages of
 * 20. onCreate builds the list, then asks for the kinds. Whether that answer succeeds or fails, it
 * goes on to ask for page 0 of the selected kind. Later loads come from pull-to-refresh, a
 * table-click event on the EventBus, or scrolling to the end. All of them go through
 * getGoodsDataByClass, which shares pageIndex, selectedKindIndex, goodsList and the noMoreData
 * gate. onResume redraws the cart badge from AccountHandler each time the screen returns.
 */
package com.lanririo.guimi.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.event.StagingMallTableClickEvent;
import com.lanririo.guimi.net.NetSubscriber;
import com.lanririo.guimi.net.retrofit.api.MallServiceApi;
import com.lanririo.guimi.ui.widget.ComDialog;
import com.lanririo.guimi.ui.widget.PullToRefreshRecycleView;
import com.lanririo.guimi.ui.widget.adapter.StagingMallIntermediary;
import com.lanririo.guimi.ui.widget.adapter.recycleViewEndlessAdapter.RecycleViewAdapterEndlessLoading;
import com.lanririo.guimi.ui.widget.pullToRrefreshForAnyView.PtrDefaultHandler;
import com.lanririo.guimi.ui.widget.pullToRrefreshForAnyView.PtrFrameLayout;
import com.lanririo.guimi.util.NoteDialogUtils;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.gson.MallGoodsKinds;
import com.lanririo.guimi.vo.gson.StagingMallGoodsList;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 分期商城
 */
public class StagingMallActivity extends BaseActionBarActivity {


    /**
     * Filled by ButterKnife.bind in onCreate through the generated binding class; the other views
     * are looked up by id by hand.
     */
    @BindView(R.id.asm_img_shopping_cart)
    ImageView asmImgShoppingCart;
    TextView cartCountText;
    /**
     * Null until the kinds request succeeds; while it is null, getGoodsDataByClass shows a note to
     * leave instead of sending a request.
     */
    MallGoodsKinds goodsKinds;
    private RecyclerView tableView;
    private PullToRefreshRecycleView recycleView;
    private GridLayoutManager layoutManager;
    private RecycleViewAdapterEndlessLoading adapter;
    private StagingMallIntermediary intermediary;
    /**
     * Handed to the intermediary in initListView; each clear or addAll here is followed by an
     * adapter notify call with matching positions, so the two must change together.
     */
    private List<StagingMallGoodsList.ResultBean.ListBean> goodsList = new ArrayList<>();
    /**
     * Starts true so scrolling cannot request more pages before the first page has arrived, and
     * is true while a later page is being asked for.
     */
    boolean noMoreData = true;
    boolean headerShown = false;  //第一个table item是否显示出来
    boolean kindsRequestFinished = false; //商品种类请求是否已结束
    /**
     * Zero-based page sent with each goods request; page 0 means the answer replaces the whole
     * list rather than extending it.
     */
    private int pageIndex = 0;
    /**
     * Index into the kinds result; it picks the cat id that is sent and is changed only by a
     * table-click event.
     */
    private int selectedKindIndex = 0;
    public static boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staging_mall);
        // Views must be bound before initListView and the click listener use them, and initData
        // comes last because the kinds answer touches the intermediary and adapter.
        ButterKnife.bind(this);
        // Lets table clicks reach onStagingMallTableClick; the registration is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        initActionBar();
        cartCountText = (TextView) findViewById(R.id.asm_tv_staging_mall_shopping_cart_number);
        recycleView = (PullToRefreshRecycleView) findViewById(R.id.asm_recycle_view);
        initListView();

        asmImgShoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ShoppingCartActivity.buildIntent(StagingMallActivity.this));
            }
        });


        initData();
    }

    void initListView() {
        // The intermediary supplies the goods views and the kinds table, and the grid uses two
        // spans per row.
        intermediary = new StagingMallIntermediary(this, goodsList);
        tableView = intermediary.getTableView();
        layoutManager = new GridLayoutManager(this, 2);

        adapter = new RecycleViewAdapterEndlessLoading(layoutManager, intermediary, this);
        // One extra header is declared to the adapter; the goods positions used in
        // getGoodsDataByClass start at 2, after the top row and the table at position 1.
        adapter.setExtHeader(1);
        adapter.setmRecycleView(recycleView);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setAdapter(adapter);
        recycleView.addItemDecoration(new StagingMallItemDecoration(this));
        // A pull starts only when the content cannot scroll further up, and it reloads page 0 of
        // the current kind.
        recycleView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        recycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging is triggered only when the last item is fully visible. Each trigger
                // advances pageIndex before the request uses it, and no other page is asked for
                // until its answer has set noMoreData again.
                if (!noMoreData) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recycleView.getLayoutManager();
                    if (layoutManager.findLastCompletelyVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                         noMoreData = true;
                         pageIndex++;
                        getGoodsDataByClass();
                    }
                }
            }
        });
        // With every item animation set to zero and change animations off, range inserts, removals
        // and the redraw of position 1 show at once instead of fading.
        recycleView.getItemAnimator().setAddDuration(0);
        recycleView.getItemAnimator().setChangeDuration(0);
        recycleView.getItemAnimator().setMoveDuration(0);
        recycleView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recycleView.getItemAnimator()).setSupportsChangeAnimations(false);
    }


    void initActionBar() {
        // The left button closes the screen and the right icon opens MyMallInfoActivity.
        getTitleBar().display(10);
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTitleBar().getTitleText().setText("分期商城");
        getTitleBar().getRightIcon().setImageResource(R.drawable.ic_my_mall_info);
        getTitleBar().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StagingMallActivity.this, MyMallInfoActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is rebuilt on every resume, so a count changed on the cart screen shows here;
        // for example 12 gets the wide background, 3 the single one, and 0 hides the badge.
        if (AccountHandler.getInstance().getShoppingCartCount() > 0) {
            if (AccountHandler.getInstance().getShoppingCartCount() > 9) {
                cartCountText.setBackgroundResource(R.drawable.shape_mall_red_point_multiple_bg);
            } else {
                cartCountText.setBackgroundResource(R.drawable.shape_mall_red_point_single_bg);
            }
            cartCountText.setText(AccountHandler.getInstance().getShoppingCartCount() + "");
            cartCountText.setVisibility(View.VISIBLE);
        } else {
            cartCountText.setVisibility(View.GONE);
        }

    }


    void initData() {
        getGoodsKinds();   //刚进页面请求种类,以及第一页数据
    }

    void onRefresh() {
        // Only the page is reset; on success, page 0 clears goodsList before the new goods are
        // added.
        pageIndex = 0;
        getGoodsDataByClass();
    }

    //根据商品类型获取商品数据
    void getGoodsDataByClass() {
        // Without kinds there is no cat id to send, so a dialog is shown whose confirm closes the
        // screen and whose cancel does nothing.
        if (goodsKinds == null) {
            NoteDialogUtils.showNoteDialog(this, "数据丢失，请退出当前页面重试", new ComDialog.OnCommonDialogClickListener() {
                @Override
                public void onCancelClick() {

                }

                @Override
                public void onConfirmClick() {
                    finish();
                }
            });
        } else {
            // Sends the selected kind's cat id as a string, the current page and a page size of
            // 20.
            new MallServiceApi().getGoodsListByClass(goodsKinds.getResult().get(selectedKindIndex).getCat_id() + "",
                    pageIndex, 20, new NetSubscriber<StagingMallGoodsList>(false) {
                        @Override
                        public void onFailed(Throwable e) {
                            // A thrown error is routed into the string failure path with the
                            // network error text, so both kinds of failure share the page
                            // rollback.
                            onFailed(getString(R.string.error_network));
                        }

                        @Override
                        public void onFailed(String msg) {
                            // The pull's spinner stops, and a failed later page is asked for again
                            // on the next scroll to the end.
                            recycleView.refreshComplete();
                            if (pageIndex > 0) {
                                pageIndex--;
                                noMoreData = false;
                            }
                            Toast.makeText(StagingMallActivity.this, msg, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(StagingMallGoodsList data) {
                            recycleView.refreshComplete();

                            int goodsNum = data.getResult().getCount_num();        //返回此类型商品的总数
                            // Page 0 replaces the list. The goods from position 2 up to the footer
                            // are removed. The count is taken from the adapter before clearing;
                            // for example, 23 items (with the top row, table and footer) leaves
                            // 20 to remove.
                            if (pageIndex == 0) {
                                int removeCount = adapter.getItemCount() - 3;

                                goodsList.clear();
                                adapter.notifyItemRangeRemoved(2, removeCount);
                            }
                            // An empty page tells the footer there is no more data and stops
                            // scroll paging.
                            if (data.getResult().getList().size() == 0) {
                                adapter.setNoMoreData(true);
                                noMoreData = true;
                            } else {
                                goodsList.addAll(data.getResult().getList());
                                // The new goods are inserted before the footer. For example, 5 new
                                // goods after 20 are inserted at positions 22 to 26.
                                int itemCount = data.getResult().getList().size();
                                int start = adapter.getItemCount() - 1 - itemCount;

                                adapter.notifyItemRangeInserted(start, itemCount);
                            }

                            // Paging stays on while fewer goods are held than the server total;
                            // for example, with a total of 45, two full pages hold 40 and paging
                            // continues, and a third page of 5 reaches 45 and stops it.
                            if (goodsList.size() >= goodsNum) {
                                adapter.setNoMoreData(true);
                                noMoreData = true;
                            } else {
                                adapter.setNoMoreData(false);
                                noMoreData = false;
                            }

                        }
                    });
        }

    }

    //获取商城商品类型列表
    void getGoodsKinds() {
        // Both outcomes mark the kinds request finished, redraw the table at position 1 when it is
        // shown, then ask for goods.
        new MallServiceApi().getMallGoodsKinds(new NetSubscriber<MallGoodsKinds>(false) {
            @Override
            public void onFailed(Throwable e) {
                onFailed(getString(R.string.error_network));
            }

            @Override
            public void onFailed(String msg)
            {
                kindsRequestFinished = true;
                if (headerShown)
                {
                    adapter.notifyItemChanged(1);
                }
                // Without kinds no goods can be asked for: this shows the note to leave and retry.
                getGoodsDataByClass();
            }

            @Override
            public void onSuccess(MallGoodsKinds kinds) {

                kindsRequestFinished = true;
                goodsKinds = kinds;
                // The kinds reach the intermediary before position 1 is redrawn, so the table can
                // draw them.
                intermediary.setGoodsKinds(goodsKinds);
                if (headerShown) {
                    adapter.notifyItemChanged(1);
                }

                getGoodsDataByClass();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onStagingMallTableClick(StagingMallTableClickEvent event) {
        pageIndex = 0;
        selectedKindIndex = event.kindIndex;

        getGoodsDataByClass();
    }


    /**
     * Puts 1 dp gaps around goods cells and pulls the first row up, leaving the table and footer
     * without gaps.
     */
    class StagingMallItemDecoration extends RecyclerView.ItemDecoration {
        private Context context;

        public StagingMallItemDecoration(Context _context) {
            context = _context;

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = 0;
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            // Goods cells at even positions get only a top gap, and cells at odd positions also
            // get a left gap; for example, 2 gets top and 3 gets top and left.
            int itemPosition = parent.getChildAdapterPosition(view);
            int viewType = parent.getAdapter().getItemViewType(itemPosition);
            switch (viewType) {
                case RecycleViewAdapterEndlessLoading.TYPE_ITEM:
                    if (itemPosition % 2 == 0) {
                        outRect.top = Tools.dip2px(context, 1);
                    } else {
                        outRect.left = Tools.dip2px(context, 1);
                        outRect.top = Tools.dip2px(context, 1);
                    }

                    break;
            }
            // The first item gets a negative top offset of 53 dp, so it is drawn 53 dp higher than
            // its slot.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = -Tools.dip2px(context, 53);
            }

        }
    }
}
