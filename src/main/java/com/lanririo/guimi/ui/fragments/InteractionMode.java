/*
 * Drives a Bluetooth device's interaction modes from six image buttons. Tapping a button sends
 * that mode's packet and marks it selected; tapping the selected button again sends a stop packet
 * and clears the selection. imageResources maps each button id to its normal and selected
 * drawables, and selectedButton is the shared state that onClick, selected and update read. A stop
 * packet is also sent when the view is created and, if a mode is active, when it is destroyed.
 */
package com.lanririo.guimi.ui.fragments;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanririo.guimi.R;
import com.lanririo.guimi.bluetooth.BluetoothContext;
import com.lanririo.guimi.remote.model.CrlPacket;
import com.lanririo.guimi.util.ImageUtils;

public class InteractionMode extends BaseFragment implements
        View.OnClickListener, MakeLoveSelfFragment.ModeObservable {
	/**
	 * These fields stay null until ViewUtils.inject runs in onCreateView.
	 */
	@ViewInject(R.id.btn_model_1)
	private ImageView modelButton1;
	@ViewInject(R.id.btn_model_2)
	private ImageView modelButton2;
	@ViewInject(R.id.btn_model_3)
	private ImageView modelButton3;
	@ViewInject(R.id.btn_model_4)
	private ImageView modelButton4;
	@ViewInject(R.id.btn_model_5)
	private ImageView modelButton5;
	@ViewInject(R.id.btn_model_6)
	private ImageView modelButton6;

	/**
	 * Keyed by button view id; index 0 is the unselected drawable and index 1 the selected one.
	 */
	SparseArray<int[]> imageResources = new SparseArray<>();

    /**
     * Null means no mode is active.
     */
    private ImageView selectedButton;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onActivityCreated runs after onCreateView, so the map is filled before any click can be
		// handled, but not before the first images are set.
		imageResources.put(R.id.btn_model_1,
				new int[] { R.drawable.btn_together_mode_1_1,
						R.drawable.btn_together_mode_1_2 });
		imageResources.put(R.id.btn_model_2,
				new int[] { R.drawable.btn_together_mode_2_1,
						R.drawable.btn_together_mode_2_2 });
		imageResources.put(R.id.btn_model_3,
				new int[] { R.drawable.btn_together_mode_3_1,
						R.drawable.btn_together_mode_3_2 });
		imageResources.put(R.id.btn_model_4,
				new int[] { R.drawable.btn_together_mode_4_1,
						R.drawable.btn_together_mode_4_2 });
		imageResources.put(R.id.btn_model_5,
				new int[] { R.drawable.btn_together_mode_5_1,
						R.drawable.btn_together_mode_5_2 });
		imageResources.put(R.id.btn_model_6,
				new int[] { R.drawable.btn_together_mode_6_1,
						R.drawable.btn_together_mode_6_2 });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_standard, container, false);
		ViewUtils.inject(this, contentView);

		// Initial images are set directly because imageResources is still empty at this point.
		modelButton1.setImageResource(R.drawable.btn_together_mode_1_1);
		modelButton2.setImageResource(R.drawable.btn_together_mode_2_1);
		modelButton3.setImageResource(R.drawable.btn_together_mode_3_1);
		modelButton4.setImageResource(R.drawable.btn_together_mode_4_1);
		modelButton5.setImageResource(R.drawable.btn_together_mode_5_1);
		modelButton6.setImageResource(R.drawable.btn_together_mode_6_1);

		modelButton1.setOnClickListener(this);
		modelButton2.setOnClickListener(this);
		modelButton3.setOnClickListener(this);
		modelButton4.setOnClickListener(this);
		modelButton5.setOnClickListener(this);
		modelButton6.setOnClickListener(this);

        // With the selection cleared, update sends a stop packet, so each new view starts with the
        // device stopped.
        selectedButton = null;
        update();

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
        // A second tap on the active button stops the device; selected() below then clears it.
        if (selectedButton == view) {
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
        } else {
            if (modelButton1 == view) {
                BluetoothContext.getInstance().sendPacket(
                        BluetoothContext
                                .buildModelPacket(CrlPacket.Model.xaiaif_interaction_1));
            } else if (modelButton2 == view) {
                BluetoothContext.getInstance().sendPacket(
                        BluetoothContext
                                .buildModelPacket(CrlPacket.Model.xaiaif_interaction_2));
            } else if (modelButton3 == view) {
                BluetoothContext.getInstance().sendPacket(
                        BluetoothContext
                                .buildModelPacket(CrlPacket.Model.xaiaif_interaction_3));
            } else if (modelButton4 == view) {
                BluetoothContext.getInstance().sendPacket(
                        BluetoothContext
                                .buildModelPacket(CrlPacket.Model.xaiaif_interaction_4));
            } else if (modelButton5 == view) {
                BluetoothContext.getInstance().sendPacket(
                        BluetoothContext
                                .buildModelPacket(CrlPacket.Model.xaiaif_interaction_5));
            } else if (modelButton6 == view) {
                BluetoothContext.getInstance().sendPacket(
                        BluetoothContext
                                .buildModelPacket(CrlPacket.Model.xaiaif_interaction_6));
            }
        }
        // Runs after the packet is sent, so the selected state still reflects the previous button
        // when comparing.
        selected((ImageView) view);
	}

	/**
	 * Toggles the highlight. For example, with button 2 active, tapping button 5 shows mode 5's
	 * selected image, restores button 2's normal image and makes button 5 the selected one.
	 */
	void selected(ImageView button) {
		if (selectedButton == button) {
			button.setImageResource(imageResources.get(button.getId())[0]);
			selectedButton = null;
		} else {
			button.setImageResource(imageResources.get(button.getId())[1]);
			if (selectedButton != null) {
				selectedButton.setImageResource(imageResources.get(selectedButton
						.getId())[0]);
			}
			selectedButton = button;
		}
	}

    @Override
    public void update() {
        if (selectedButton != null) {
            // performClick passes the selected button itself to onClick, which matches
            // selectedButton, so a stop packet is sent and the selection is cleared.
            selectedButton.performClick();
        } else {
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImageUtils.releaseImages(getView());
        // A stop is sent only if a mode is still active when the view is torn down.
        if (selectedButton != null) {
            BluetoothContext.getInstance().sendPacket(BluetoothContext.buildStopPacket());
        }
    }
}
