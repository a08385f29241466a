/*
 * Check-in lottery dialog, built through DailySignLotteryBuilder. onCreate fills the three figure
 * texts and inflates one highlightable view per prize. Each onStart restarts a spin that steps the
 * highlight every 100 ms through the prize views. It stops on finishPosition after two full turns,
 * shows the prize name and posts CheckInFinishEvent. setFinishPosition must be called before the
 * dialog starts, or the spin ends on position 0.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanririo.guimi.R;
import com.lanririo.guimi.event.CheckInFinishEvent;
import com.lanririo.guimi.vo.SignLotteryInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The check-in's lottery: the check-in figures above a ring of prizes whose highlight runs twice
 * round and stops on the server's draw (the finish position), then CheckInFinishEvent is posted.
 */
public class DailySignLottery extends BaseDialog {

    /**
     * Delay between highlight steps, in milliseconds.
     */
    private static final int STEP_MS = 100;

    private final DailySignLotteryBuilder builder;
    private final List<TextView> prizeViews = new ArrayList<>();
    private ViewGroup prizesLayout;
    private TextView resultText;
    /**
     * Index into listInfo of the prize the spin stops on; 0 until set.
     */
    private int finishPosition;
    /**
     * Count of steps taken so far; the highlighted view is step modulo the prize count.
     */
    private int step;

    private DailySignLottery(Context context, DailySignLotteryBuilder builder) {
        super(context);
        this.builder = builder;
    }

    public void setFinishPosition(int finishPosition) {
        this.finishPosition = finishPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daily_sign_lottery);
        ((TextView) findViewById(R.id.dsl_continuous)).setText(builder.coutinousInfo);
        ((TextView) findViewById(R.id.dsl_experience)).setText(builder.experienceInfo);
        ((TextView) findViewById(R.id.dsl_tomorrow)).setText(builder.tommorowExperienceInfo);
        resultText = (TextView) findViewById(R.id.dsl_result);
        prizesLayout = (ViewGroup) findViewById(R.id.dsl_prizes);
        // The views are added in list order, so a view's index matches the prize's index in
        // listInfo.
        for (SignLotteryInfo prize : builder.listInfo) {
            TextView view = (TextView) getLayoutInflater().inflate(R.layout.item_sign_lottery_prize, prizesLayout, false);
            view.setText(prize.name);
            prizesLayout.addView(view);
            prizeViews.add(view);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every start, so showing the dialog again spins from the first prize.
        step = 0;
        // Posted so the first step runs after the views are attached.
        prizesLayout.post(spin);
    }

    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            int count = prizeViews.size();
            // Exactly one view is selected per step; all the others are cleared.
            for (int i = 0; i < count; i++) {
                prizeViews.get(i).setSelected(i == step % count);
            }
            // For example, with 8 prizes and finishPosition 3, the steps run from 0 to 19 and the
            // last highlight is at 19 % 8 = 3, after two full turns plus three.
            if (step < 2 * count + finishPosition) {
                step++;
                prizesLayout.postDelayed(this, STEP_MS);
            } else {
                // Names the prize at finishPosition, the same index the highlight stopped on.
                resultText.setText(getContext().getString(R.string.lottery_result, builder.listInfo.get(finishPosition).name));
                // Posted once, when the spin ends.
                EventBus.getDefault().post(new CheckInFinishEvent());
            }
        }
    };

    /**
     * Collects the three figure texts and the prize list; build only passes this builder to the
     * dialog, which reads the values in onCreate.
     */
    public static class DailySignLotteryBuilder {
        private String coutinousInfo;
        private String experienceInfo;
        private String tommorowExperienceInfo;
        private List<SignLotteryInfo> listInfo;

        public DailySignLotteryBuilder coutinousInfo(String info) {
            coutinousInfo = info;
            return this;
        }

        public DailySignLotteryBuilder experienceInfo(String info) {
            experienceInfo = info;
            return this;
        }

        public DailySignLotteryBuilder tommorowExperienceInfo(String info) {
            tommorowExperienceInfo = info;
            return this;
        }

        public DailySignLotteryBuilder listInfo(List<SignLotteryInfo> list) {
            listInfo = list;
            return this;
        }

        /**
         * The dialog keeps this builder, so changes made to it before the dialog is created still
         * take effect.
         */
        public DailySignLottery build(Context context) {
            return new DailySignLottery(context, this);
        }
    }
}
