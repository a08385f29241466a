/*
 * Shows one feedback entry as a list header above a paged list of its comments. The header holds
 * the entry's text, up to three pictures, a category label and the time. The view set-up adds the
 * header and wires the picture clicks, and the data set-up builds the comment adapter and asks the
 * feedback processor for the first page. Each response lands in doOnSuccess, which parses the
 * entry, fills the header once, appends comments and marks the end of paging, while failures go
 * through doError, which steps the page back. Tapping a picture opens a gallery over all of the
 * entry's pictures, starting at that picture.
 */
package com.lanririo.guimi.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.processor.IfeedbackProcessor;
import com.lanririo.guimi.processor.impl.ErrorProcessor;
import com.lanririo.guimi.processor.impl.FeedbackProcessor;
import com.lanririo.guimi.ui.DraweeGalleryActivity;
import com.lanririo.guimi.ui.FeedbackDetailInfoActivity;
import com.lanririo.guimi.ui.widget.LoadingLayout;
import com.lanririo.guimi.ui.widget.XAADraweeView;
import com.lanririo.guimi.ui.widget.adapter.FeedbackDetailAdapter;
import com.lanririo.guimi.util.FrescoUtils;
import com.lanririo.guimi.util.StringUtils;
import com.lanririo.guimi.util.ToastUtil;
import com.lanririo.guimi.util.Tools;
import com.lanririo.guimi.vo.FeedbackCommentInfo;
import com.lanririo.guimi.vo.FeedbackIno;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDetailInfoFragment extends BaseSimpleListFragment implements View.OnClickListener {


    /**
     * Header row built in initHeadView and added to the list in onViewCreated, before initData
     * sets the adapter.
     */
    private RelativeLayout headView;


    private IfeedbackProcessor feedbackProcessor;
    /**
     * Read from the "feedback_id" argument in initData and sent with every page request.
     */
    private String feedbackId;
    private FeedbackIno feedbackInfo;
    private FeedbackDetailAdapter adapter;
    /**
     * Backing list shared with the adapter; doOnSuccess clears it on page 0 and appends on later
     * pages, and its size decides whether doError shows a toast or the full-screen error.
     */
    private List<FeedbackCommentInfo> commentList;

    /**
     * Reset to false in initData and set to true once inflateHeadView has filled the header, so
     * later pages do not redraw it.
     */
    private boolean headInflated;

    public static FeedbackDetailInfoFragment newInstance(String feedbackId) {
        FeedbackDetailInfoFragment fragment = new FeedbackDetailInfoFragment();
        Bundle args = new Bundle();
        // Stored under the same key that initData reads back.
        args.putString("feedback_id", feedbackId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData sets the adapter and sends the first request using views built in
        // onViewCreated, which the fragment lifecycle runs first.
        initData();
        loadingLayout.onLoading();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initHeadView must run before initEvent, which sets listeners on the picture views that
        // it looks up.
        initHeadView();
        initEvent();
    }

    private void initEvent() {

        firstPicView.setOnClickListener(this);
        secondPicView.setOnClickListener(this);
        thirdPicView.setOnClickListener(this);

    }

    private XAADraweeView firstPicView;
    private XAADraweeView secondPicView;
    private XAADraweeView thirdPicView;
    private TextView timeText;
    private LinearLayout picLayout;
    private TextView classText;
    private TextView contentText;
    /**
     * Rebuilt by inflateHeadView with one entry per shown picture, in list order, and handed whole
     * to the gallery so its indices match the 0, 1 and 2 used in onClick.
     */
    private Uri [] picUris;

    private void initHeadView(){
        headView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.head_feedback_detail, null);
        listView.addHeaderView(headView);
        contentText = (TextView) headView.findViewById(R.id.hfd_contet);
        firstPicView = (XAADraweeView) headView.findViewById(R.id.hfd_img_1);
        // Each picture view gets its own hierarchy from FrescoUtils before any image URI is set on
        // it.
        firstPicView.setHierarchy(FrescoUtils.buildContextHierarchy(getActivity()));
        secondPicView = (XAADraweeView) headView.findViewById(R.id.hfd_img_2);
        secondPicView.setHierarchy(FrescoUtils.buildContextHierarchy(getActivity()));
        thirdPicView =(XAADraweeView) headView.findViewById(R.id.hfd_img_3);
        thirdPicView.setHierarchy(FrescoUtils.buildContextHierarchy(getActivity()));
        classText = (TextView) headView.findViewById(R.id.hfd_class);
        timeText = (TextView) headView.findViewById(R.id.hfd_time);
        picLayout = (LinearLayout) headView.findViewById(R.id.hfd_img_layout);

    }

    /**
     * Fills the header with the feedback content, pictures, category and time.
     */
    private void inflateHeadView(){
         // Does nothing while feedbackInfo is null, which leaves headInflated false so the next
         // successful page tries again.
         if (feedbackInfo != null){
             contentText.setText(feedbackInfo.content);
             if (feedbackInfo.feedbackPicList != null && feedbackInfo.feedbackPicList.size() > 0){
                 picLayout.setVisibility(View.VISIBLE);
                 // Only sizes 1 to 3 have a case. For example, two pictures show the first two
                 // views, hide the third and make picUris two long.
                 switch (feedbackInfo.feedbackPicList.size()){
                     case 1:
                         firstPicView.setVisibility(View.VISIBLE);
                         secondPicView.setVisibility(View.GONE);
                         thirdPicView.setVisibility(View.GONE);
                         firstPicView.setImageURI(Uri.parse(feedbackInfo.feedbackPicList.get(0)));
                         picUris = new Uri[1];
                         picUris[0] = Uri.parse(feedbackInfo.feedbackPicList.get(0));
                         break;

                     case  2:
                         firstPicView.setVisibility(View.VISIBLE);
                         secondPicView.setVisibility(View.VISIBLE);
                         thirdPicView.setVisibility(View.GONE);
                         firstPicView.setImageURI(Uri.parse(feedbackInfo.feedbackPicList.get(0)));
                         secondPicView.setImageURI(Uri.parse(feedbackInfo.feedbackPicList.get(1)));
                         picUris =new Uri[2];
                         picUris[0] = Uri.parse(feedbackInfo.feedbackPicList.get(0));
                         picUris[1] = Uri.parse(feedbackInfo.feedbackPicList.get(1));
                         break;

                     case  3:
                         firstPicView.setVisibility(View.VISIBLE);
                         secondPicView.setVisibility(View.VISIBLE);
                         thirdPicView.setVisibility(View.VISIBLE);
                         firstPicView.setImageURI(Uri.parse(feedbackInfo.feedbackPicList.get(0)));
                         secondPicView.setImageURI(Uri.parse(feedbackInfo.feedbackPicList.get(1)));
                         thirdPicView.setImageURI(Uri.parse(feedbackInfo.feedbackPicList.get(2)));
                         picUris = new Uri[3];
                         picUris[0] = Uri.parse(feedbackInfo.feedbackPicList.get(0));
                         picUris[1] = Uri.parse(feedbackInfo.feedbackPicList.get(1));
                         picUris[2] = Uri.parse(feedbackInfo.feedbackPicList.get(2));
                     break;


                 }
             }else{
                 picLayout.setVisibility(View.GONE);
             }
             // Maps classId 1 to 10 to a fixed category label; any other value leaves the label's
             // text unchanged.
             switch (feedbackInfo.classId){
                 case  1:
                     classText.setText("#APP问题反馈");
                     break;
                 case 2:
                     classText.setText("#器具问题反馈");
                     break;
                 case 3:
                     classText.setText("#举报、投诉等反馈");
                     break;
                 case 4:
                     classText.setText("#群组申请(建群,群活动)#");
                     break;
                 case 5:
                     classText.setText("#爱天使申请#");
                     break;
                 case 6:
                     classText.setText("#色情#");
                     break;
                 case 7:
                     classText.setText("#欺诈#");
                     break;
                 case 8:
                     classText.setText("#广告骚扰#");
                     break;
                 case 9:
                     classText.setText("#违法（恐怖、违禁品）#");
                     break;
                 case 10:
                     classText.setText("#政治敏感#");
                     break;
             }
             // The time string is shown as received, with no formatting.
             timeText.setText(feedbackInfo.createTiem);
             headInflated = true;
         }
    }

    private void initData() {
        headInflated = false;
        feedbackId = getArguments().getString("feedback_id");
        feedbackProcessor = new FeedbackProcessor(getActivity());
        commentList = new ArrayList<>();
        adapter = new FeedbackDetailAdapter(commentList, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                try {
                    // The clicked row position is shifted by two to index the adapter, and only a
                    // comment whose sender number passes isXAAReply opens the reply box. A shifted
                    // index outside the adapter throws, and the empty catch ignores it.
                    if (FeedbackCommentInfo.isXAAReply(adapter.getItem(position - 2).fromAiaiNum)) {
                        // Casts the host to FeedbackDetailInfoActivity so that its inputView can
                        // take focus and bring up the soft keyboard.
                        FeedbackDetailInfoActivity activity = (FeedbackDetailInfoActivity) getActivity();
                        activity.inputView.requestFocus();
                        Tools.showSoftInput(activity, activity.inputView);
                        // Scheduled 300 ms after the keyboard request, this scrolls the clicked
                        // row so that its bottom meets the list's bottom; a 1000-pixel list and a
                        // 120-pixel row give a top offset of 880.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(position, listView.getHeight() - view.getHeight());
                            }
                        }, 300);
                    }
                } catch (Exception e) {
                }
            }
        });
        getData();
    }

    @Override
    protected void getData() {
        super.getData();
        // Each request carries the current access token, currentPage and pageSize from the base
        // class, and the feedback id.
        feedbackProcessor.getFeedbackDetail(responseHandler, AccountHandler.getInstance().getAccessToken(), currentPage, pageSize, feedbackId);
    }

    @Override
    protected void doOnSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.doOnSuccess(statusCode, headers, response);
        try {
            // A ret of 0 marks success; any other value shows the server's message from
            // ErrorProcessor, without a retry.
            if (response.getInt("ret") == 0) {
                JSONObject data = response.optJSONObject("result");
                int isEnd = data.optInt("is_end");
                // Page 0 replaces the list, so a refresh does not duplicate comments.
                if (currentPage == 0) {
                    commentList.clear();
                }
               // feedbackInfo is replaced on every page, but after the header is first filled only
               // its comment list is used.
               feedbackInfo = FeedbackIno.parse(data);
               if (!headInflated) {
                   inflateHeadView();
               }
                // A later page with an empty id adds no comments, since doError steps currentPage
                // back and the same page is asked for again.
                if (currentPage == 0 || StringUtils.isNotEmpty(feedbackInfo.feedbackId)) {
                    commentList.addAll(feedbackInfo.feedbackCommentList);
                }
                // An empty id is reported as a load error even on page 0, where the comments were
                // still added.
                if (!StringUtils.isNotEmpty(feedbackInfo.feedbackId)) {
                    doError(getString(R.string.group_member_error_tip), false);
                }
                // An is_end of 1 stops further paging; any other value, including a missing key
                // read as 0, keeps the loading footer.
                if (isEnd == 1) {
                    noMoreData = true;
                    adapter.onNomoreData();
                } else {
                    adapter.onLoading();
                }
                adapter.notifyDataSetChanged();
            } else {
                doError(ErrorProcessor.getErrorMessage(getActivity(), response), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON gets a message with retry, unlike a non-zero ret.
            doError(getString(R.string.group_member_error_tip_1), true);
        }
        // Runs after success, server error and parse error alike, to end the list's refresh state.
        listView.onRefreshComplete();
    }

    @Override
    protected void doOnFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.doOnFailure(statusCode, headers, throwable, errorResponse);
        // Network failures always offer retry.
        doError(ErrorProcessor.getFailureMessage(getActivity(), statusCode, throwable, errorResponse), true);
    }

    /**
     * Steps currentPage back so the next load asks for the failed page again. If comments are
     * already shown, the error is a short toast; otherwise it replaces the list through
     * loadingLayout, where a retry tap calls getData.
     */
    private void doError(String error, boolean showRetry) {
        decreaseCurrentPage();
        if (commentList.size() > 0) {
            ToastUtil.show(getActivity(), error, Toast.LENGTH_SHORT);
        } else {
            loadingLayout.onShow(error, -1, showRetry);
            if (showRetry) {
                loadingLayout.setOnLoadingClickListener(new LoadingLayout.OnLoadingClickListener() {
                    @Override
                    public void onLoadingClick() {
                        getData();
                    }
                });
            }
        }
    }

    /**
     * Never drops below zero: 2 becomes 1, and 0 stays 0.
     */
    private void decreaseCurrentPage() {
        if (currentPage > 0) {
            currentPage--;
        } else {
            currentPage = 0;
        }
    }

    @Override
    public void onClick(View view) {

        // Each picture view passes its slot index, which is also its index in picUris.
        switch (view.getId()){
            case  R.id.hfd_img_1:
                previewImg(firstPicView, 0, picUris);
                break;

            case  R.id.hfd_img_2:
                previewImg(secondPicView, 1, picUris);
                break;

            case  R.id.hfd_img_3:
                previewImg(thirdPicView, 2, picUris);
                break;
        }

    }


    /**
     * Copies the URIs into an ArrayList for the parcelable extra, then opens the gallery at index
     * with a scale-up animation from the tapped view's bounds.
     */
    private void previewImg(XAADraweeView view,int index,Uri [] imgs){

        ArrayList<Uri> uris = new ArrayList();
        for (Uri uri : imgs) {
            uris.add(uri);
        }

        Intent intent = new Intent(getActivity(), DraweeGalleryActivity.class);
        intent.putExtra(DraweeGalleryActivity.EXTRA_INDEX, index);
        intent.putParcelableArrayListExtra(DraweeGalleryActivity.EXTRA_URIS, uris);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(
                view,
                view.getLeft(),
                view.getTop(),
                view.getWidth(),
                view.getHeight());
        getActivity().startActivity(intent, options.toBundle());
    }



}
