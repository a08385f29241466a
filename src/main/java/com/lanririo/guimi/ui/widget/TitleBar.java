/*
 * Inflates the title bar layout and keeps a reference to each part. display switches the parts on
 * and off for one numbered style. Callers then fill text and attach click listeners through the
 * getters. The visibility of leftText is never touched by display, so it keeps whatever the layout
 * gave it.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanririo.guimi.R;

/** The app's title bar: a left (back) button, a title, a right button with an icon or a text. */
public class TitleBar extends RelativeLayout {

    private final View leftButton;
    private final View rightButton;
    private final TextView titleText;
    private final TextView leftText;
    private final TextView rightText;
    private final ImageView rightIcon;
    private final TextView leftUserText;
    private final TextView rightUserText;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        leftButton = findViewById(R.id.left_view);
        rightButton = findViewById(R.id.right_view);
        titleText = (TextView) findViewById(R.id.title_text);
        leftText = (TextView) findViewById(R.id.left_text);
        rightText = (TextView) findViewById(R.id.right_text);
        rightIcon = (ImageView) findViewById(R.id.right_icon);
        leftUserText = (TextView) findViewById(R.id.left_user_text);
        rightUserText = (TextView) findViewById(R.id.right_user_text);
    }

    /**
     * Shows the parts of one bar style: 2 back and title; 3 the two-user bar (back, both users,
     * right text); 4 title only; 5 back, title and right text; 10 back, title and right icon.
     */
    public void display(int mode) {
        // Any mode other than 3, 4, 5 and 10, such as 7, gives the same bar as 2, because only
        // those four values are tested.
        boolean twoUsers = mode == 3;
        // Example for mode 10: left button, title, right button and right icon are shown; both
        // user texts and the right text are gone.
        show(leftButton, mode != 4);
        show(titleText, !twoUsers);
        show(leftUserText, twoUsers);
        show(rightUserText, twoUsers);
        show(rightButton, twoUsers || mode == 5 || mode == 10);
        show(rightText, twoUsers || mode == 5);
        show(rightIcon, mode == 10);
    }

    private static void show(View view, boolean visible) {
        // GONE rather than INVISIBLE, so hidden parts also give up their space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Has no visible effect in mode 3, where the title is gone.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    public View getLeftButton() {
        return leftButton;
    }

    public View getRightButton() {
        return rightButton;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public TextView getRightText() {
        return rightText;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public TextView getLeftUserText() {
        return leftUserText;
    }

    public TextView getRightUserText() {
        return rightUserText;
    }
}
