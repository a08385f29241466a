/*
 * Lists growth tasks in up to two sections: one-time tasks from the GrowthCenterInfoCopy list
 * under a once-task header, then daily tasks from the GrowthCenterInfo list under a daily-task
 * header. getItemViewType maps each position to a header or a content row, and getView inflates a
 * new view for every position, with contentData working out which list and index the position
 * refers to. contentData stores the row's child views and current item in fields that setData then
 * reads, so setData must run only after contentData has filled them. Tapping a task row opens
 * TaskDetailsActivity with the item attached.
 */
package com.lanririo.guimi.ui.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanririo.guimi.AccountHandler;
import com.lanririo.guimi.R;
import com.lanririo.guimi.obj.AccountInfo;
import com.lanririo.guimi.ui.TaskDetailsActivity;
import com.lanririo.guimi.util.PermissionUtil;
import com.lanririo.guimi.vo.GrowthCenterInfo;
import com.lanririo.guimi.vo.GrowthCenterInfoCopy;

import java.util.List;

/**
 * 成长中心列表适配
 * 
 */

public class GrowthCenterAdapter extends BaseAdapter {

	private List<GrowthCenterInfo> infoList;
	private List<GrowthCenterInfoCopy> infoCopyList;
	private Context context;
	private TextView experienceText;
	private TextView taskNameText;
	private TextView statusText;
	private View lineView;
	GrowthCenterInfo currentInfo = null;
	GrowthCenterInfoCopy currentInfoCopy = null;
    /**
     * Read once when the adapter is built; its VIP permission chooses the experience wording for
     * every row.
     */
    AccountInfo loginUser = AccountHandler.getInstance().getLoginUser();


    public GrowthCenterAdapter(List<GrowthCenterInfo> infoList, List<GrowthCenterInfoCopy> infoCopyList, Context context) {
        this.infoList = infoList;
        this.infoCopyList = infoCopyList;
        this.context = context;
    }

	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * With n one-time tasks, position 0 is the once header (type 1), positions 1 to n are one-time
	 * rows, position n+1 is the daily header (type 3), and the rest are daily rows (type 2); with
	 * no one-time tasks, position 0 is the daily header.
	 */
	public int getItemViewType(int position) {
		if (infoCopyList.size() != 0) {
			if (position == 0) {
				return 1;
			} else if (position == infoCopyList.size() + 1) {
				return 3;
			} else {
				return 2;
			}
		} else {
			if (position == 0) {
				return 3;
			} else {
				return 2;
			}
		}
	}

	/**
	 * 获得Item总数
	 */
	public int getCount() {
		// Each non-empty section adds its items plus one header, e.g. 2 one-time and 3 daily tasks
		// give 3 + 4 = 7 rows; with one-time tasks but no daily ones the daily header is not
		// counted, and with both lists empty the count is 0.
		int count = 0;
		if (infoCopyList.size() != 0) {
			count += infoCopyList.size() + 1;
		}
		if (infoList.size() != 0) {
			count += infoList.size() + 1;
		}
		return count;
	}

	/**
	 * 获得某一位置的数据
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * 获得唯一标识
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 绘制Item的函数
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// 判断当前的Item是哪一种类型
		int type = getItemViewType(position);
        switch(type) {
            case 1:
                convertView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_growth_center_head, parent,
                        false);
                TextView onceText = (TextView) convertView.findViewById(R.id.ligch_tv_head);
                onceText.setText(R.string.once_task);
                onceText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }

                });
                break;
            case 2:
                convertView = contentData(position, convertView, parent);
                break;
            case 3:
                convertView = 
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_growth_center_head, parent,
                        false);
                TextView dailyText = (TextView) convertView.findViewById(R.id.ligch_tv_head);
                dailyText.setText(R.string.daily_task);
                dailyText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }

                });
                break;
            default:
                break;
        }
		return convertView;
	}

	private View contentData(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_growth_center, null);
		experienceText = (TextView) convertView.findViewById(R.id.ligc_task_experience);
		taskNameText = (TextView) convertView.findViewById(R.id.ligc_task_name);
		statusText = (TextView) convertView.findViewById(R.id.ligc_task_status);
		lineView = (View) convertView.findViewById(R.id.ligc_line);

		if (infoCopyList.size() != 0) {
			// Positions 1 to n map to one-time index position - 1; anything later belongs to the
			// daily section.
			if (position < infoCopyList.size() + 1) {
				currentInfoCopy = infoCopyList.get(position - 1);
				taskNameText.setText(currentInfoCopy.taskName);
				statusText.setText(currentInfoCopy.finishStatus == 0 ? R.string.unfinished : R.string.completed);
				statusText.setTextColor(currentInfoCopy.finishStatus == 0 ? Color.parseColor("#c159d2") : Color
						.parseColor("#aaaaaa"));
                // When the VIP check passes, the award is the single taskExperience in growth
                // experience; otherwise it is taskExperience times maxFinish, e.g. 5 × 3 shows 15
                // experience.
                if(PermissionUtil.hasPermission(4096, loginUser.getVipPermission())) {
                    experienceText.setText(context.getString(R.string.award) + currentInfoCopy.taskExperience  + context.getString(R.string.growth_experience));
                } else {
                    experienceText.setText(context.getString(R.string.award) + currentInfoCopy.taskExperience * currentInfoCopy.maxFinish + context.getString(R.string.experience));
                }
                // The shared fields are overwritten by the next row, so the click handler captures
                // this row's item in a final local.
                final GrowthCenterInfoCopy taskCopy = currentInfoCopy;
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, TaskDetailsActivity.class);
						Bundle bundle = new Bundle();
						// The "infoKey" value marks which of the two item kinds is stored under
						// "key".
						bundle.putString("infoKey", "infoCopy");
						bundle.putParcelable("key", taskCopy);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
					
				});
				// The divider is hidden under the last one-time row, at position n, just above the
				// daily header.
				lineView.setVisibility(position != infoCopyList.size() ? View.VISIBLE : View.GONE);
			} else {
                // Skips n one-time rows and both headers: with n = 2, position 4 reads daily index
                // 0.
                currentInfo = infoList.get(position - infoCopyList.size() - 2);
                setData(convertView);
                // The last daily row sits at n + m + 1, e.g. 2 + 3 + 1 = 6, and drops its divider.
                lineView.setVisibility((position != infoCopyList.size() + infoList.size() + 1) ? View.VISIBLE : View.GONE);
			}
		} else {
            // Without one-time tasks only the daily header comes first, so position 1 is index 0
            // and position m is the last row.
            currentInfo = infoList.get(position - 1);
            setData(convertView);
            lineView.setVisibility(position != infoList.size() ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	/**
	 * Fills a daily row from the currentInfo and text-view fields that contentData has just set;
	 * the unit string becomes growth experience when the VIP check passes.
	 */
	public void setData(View convertView) {
		taskNameText.setText(currentInfo.taskName);
        boolean hasVipPermission = PermissionUtil.hasPermission(4096, loginUser.getVipPermission());
        int finishCount = currentInfo.finishCount;
        int maxFinish = currentInfo.maxFinish;
		switch (currentInfo.type) {
		// Type 3 shows progress out of a fixed total of one, e.g. "0/1", coloring only the count
		// before the slash.
		case 3:
            experienceText.setText(context.getString(R.string.award) + currentInfo.experience  + context.getString(hasVipPermission ? R.string.growth_experience : R.string.experience));
            String receiveFinishMax = finishCount + "/" + 1;
            SpannableString receiveSpannable = new SpannableString(receiveFinishMax);
            int index = receiveFinishMax.indexOf("/");
            receiveSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#c159d2")), 0, index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            statusText.setText(receiveSpannable);
		    break;
        // Type 4 shows exp_total as the award and only the bare finish count, with no total.
        case 4:
            experienceText.setText(context.getString(R.string.award) + currentInfo.exp_total + context.getString(hasVipPermission ? R.string.growth_experience : R.string.experience));
            statusText.setText("" + finishCount);
            statusText.setTextColor(Color.parseColor("#c159d2"));
            break;
		default:
            // Other types award taskExperience times maxFinish, e.g. 10 × 5 = 50, and show
            // "finishCount/maxFinish" such as "2/5" with the part before the slash colored.
            experienceText.setText(context.getString(R.string.award) + currentInfo.taskExperience * currentInfo.maxFinish  + context.getString(hasVipPermission ? R.string.growth_experience : R.string.experience));
            String finishMax = finishCount + "/" + maxFinish;
            SpannableString spannableString = new SpannableString(finishMax);
            int slashIndex = finishMax.indexOf("/");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#c159d2")), 0, slashIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            statusText.setText(spannableString);
			break;
		}
        final GrowthCenterInfo infoForClick = currentInfo;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, TaskDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("infoKey", "info");
				bundle.putParcelable("key", infoForClick);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
			
		});
	}

}
