/*
 * Shows a burn-after-reading picture from a chat message, visible only while the user holds a
 * finger on the cover view and for about nine seconds after it loads. Once the full picture is
 * set, the message attribute readFireRead marks it as read, so a later opening goes straight to
 * the burnt layout. On press, the touch listener loads the picture through Fresco, and the
 * controller listener starts the shared Timer on success. Lifting the finger or reaching the end
 * of the countdown stops the timer and shows the burnt layout, and finish stops the timer too.
 */
package com.lanririo.guimi.ui;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.lanririo.guimi.R;
import com.lanririo.guimi.ui.widget.fresco.EncodedPathImageRequest;
import com.lanririo.guimi.ui.widget.fresco.ZoomableDraweeView;
import com.lanririo.guimi.util.Tools;

import java.util.Timer;
import java.util.TimerTask;

public class ReadedFireActivity extends BaseActionBarActivity {

    private RelativeLayout realPicLayout;
    private TextView countDownText;
    /**
     * Seconds left, set to 10 by initTimer; the timer task lowers it and ends the viewing once it
     * reaches 1, so the text shows 9 down to 1.
     */
    private int countDown;
    private RelativeLayout readFireLayout;
    /**
     * Created once from onCreate; stopTimer cancels and nulls it, so a stopped countdown cannot
     * start again in this activity.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Backdrop shown together with the countdown text once the picture is set.
     */
    private View bgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readed_fire);
        final RelativeLayout readFireView = (RelativeLayout) findViewById(R.id.rl_read_fire);
        readFireLayout = (RelativeLayout) findViewById(R.id.rl_readed_fire);
        realPicLayout = (RelativeLayout) findViewById(R.id.rl_real_pic);
        final TextView textView = (TextView) findViewById(R.id.text);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        final SubsamplingScaleImageView realPicView = (SubsamplingScaleImageView) findViewById(R.id.real_pic);
        final ZoomableDraweeView picView = (ZoomableDraweeView) findViewById(R.id.pic);
        bgView = findViewById(R.id.bg_view);
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(picView.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build();
        picView.setHierarchy(hierarchy);
        final Uri uri = getIntent().getParcelableExtra("readfire_uri");
        final EMMessage message = getIntent().getParcelableExtra("message");

        // A message already marked read skips the cover and shows the burnt layout at once.
        final boolean readedFireRead = getReadedFireReaded(message);
        if (readedFireRead){
            readFireView.setVisibility(View.GONE);
            realPicLayout.setVisibility(View.GONE);
            readFireLayout.setVisibility(View.VISIBLE);
        }
        readFireView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes ACTION_DOWN so the listener also gets the matching
                // ACTION_UP. The cover is hidden on press and never shown again, so each opening
                // allows one viewing.
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        readFireView.setVisibility(View.GONE);
                        displayPic(message,uri,textView,progressBar,realPicView,picView);
                        realPicLayout.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing ends the viewing early: the timer is cancelled and the burnt
                        // layout replaces the picture.
                        stopTimer();
                        readFireLayout.setVisibility(View.VISIBLE);
                        realPicLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        initActionBar();
        initTimer();
    }

    public void initTimer() {
        // Ten ticks of one second each; the task is scheduled only in onFinalImageSet.
        countDown = 10;
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, so view changes go through runOnUiThread. Trace:
                    // ticks lower 10 to 1 and show 9 to 1, and the tick that finds 1 stops the
                    // timer and hides the picture, about nine seconds after the first tick.
                    if (countDown <= 1) {
                        stopTimer();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                readFireLayout.setVisibility(View.VISIBLE);
                                realPicLayout.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        countDown--;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countDownText.setText("" + countDown);
                            }
                        });
                    }
                }
            };
        }
    }

    /**
     *  初始化标题
     */
    private void initActionBar() {
        getTitleBar().display(2);
        getTitleBar().getRightIcon().setVisibility(View.GONE);
        getTitleBar().getRightText().setVisibility(View.GONE);
        getTitleBar().getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadedFireActivity.this.finish();
            }
        });
        getTitleBar().getTitleText().setText("阅后即焚");
    }

    public void displayPic(final EMMessage message, Uri uri, final TextView textView, final ProgressBar progressBar, final SubsamplingScaleImageView realPicView, final ZoomableDraweeView picView){
        // The subsampling view is hidden here, and the Fresco view is the one that shows the
        // picture.
        realPicView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        realPicView.setMaxScale(15f);
        // Both requests are resized to half the screen width and height; this main request uses
        // the passed uri.
        EncodedPathImageRequest request = new EncodedPathImageRequest(ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(Tools.getScreenSize(this).x/2, Tools.getScreenSize(this).y/2))
                .setProgressiveRenderingEnabled(true)
                .setAutoRotateEnabled(true)
        );
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onFinalImageSet(
                            String s,
                            ImageInfo imageInfo,
                            Animatable anim) {
                        // The message is marked read and saved through the chat manager only after
                        // the picture has actually been set.
                        if (imageInfo != null) {
                            message.setAttribute("readFireRead", true);
                            EMClient.getInstance().chatManager().updateMessage(message);
                            bgView.setVisibility(View.VISIBLE);
                            countDownText.setVisibility(View.VISIBLE);
                            // A finger lifted before the picture came has stopped the countdown already.
                            if (timer != null) {
                                timer.schedule(timerTask, 0, 1000);
                            }
                            progressBar.setVisibility(View.GONE);
                            textView.setVisibility(View.GONE);
                            progressBar.setTag("success");
                        }
                    }

                    @Override
                    public void onFailure(String s, Throwable throwable) {
                        // A failed load stores readFireRead as false, so the message can be opened
                        // and viewed again.
                        message.setAttribute("readFireRead",false);
                        EMClient.getInstance().chatManager().updateMessage(message);
                        textView.setText(getString(R.string.load_error));
                        textView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
        // The low-res request uses the address Tools.convertImageUrl derives from the same uri,
        // and Fresco shows it until the main image arrives.
        Uri realUri = Uri.parse(Tools.convertImageUrl(uri.toString()));
        builder.setLowResImageRequest(new EncodedPathImageRequest(ImageRequestBuilder
                .newBuilderWithSource(realUri)
                .setResizeOptions(new ResizeOptions(Tools.getScreenSize(this).x / 2, Tools.getScreenSize(this).y / 2))
                .setProgressiveRenderingEnabled(true)
                .setAutoRotateEnabled(true)));
        picView.setController(builder.build());
    }

    @Override
    public void finish() {
        super.finish();
        // Stops the countdown so no further ticks change views of a finishing activity.
        stopTimer();
        //淡出效果
        overridePendingTransition(0,R.anim.fade_out);
    }

    /**
     * Can be called more than once, because each field is cancelled only when non-null and then
     * set to null, which also lets onFinalImageSet tell that the countdown was stopped.
     */
    public void stopTimer(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Any exception from reading the attribute, including one from a null message, counts as not
     * read.
     */
    private boolean getReadedFireReaded(EMMessage message) {
        boolean readFireRead = false;
        try{
            readFireRead = message.getBooleanAttribute("readFireRead");
        } catch (Exception e){
            readFireRead = false;
        }
        return readFireRead;
    }
}
