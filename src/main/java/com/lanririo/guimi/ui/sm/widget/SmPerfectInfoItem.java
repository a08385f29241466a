/*
 * Labelled input row for the profile form. The label and the hint come from the standard text and
 * hint XML attributes. The input is offered as a trimmed string and as an RxBinding text-change
 * stream.
 */
package com.lanririo.guimi.ui.sm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.lanririo.guimi.R;

import io.reactivex.Observable;

/** One profile field: its label ({@code android:text}) and an input with {@code android:hint}. */
public class SmPerfectInfoItem extends LinearLayout {

    private final EditText inputEditText;

    public SmPerfectInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sm_item_perfect_info, this, true);
        inputEditText = (EditText) findViewById(R.id.sm_item_input);
        // The array is read by position: index 0 is text (the label) and index 1 is hint.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
        ((TextView) findViewById(R.id.sm_item_label)).setText(a.getText(0));
        inputEditText.setHint(a.getText(1));
        // The TypedArray must be recycled once the values are read.
        a.recycle();
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public Observable<CharSequence> getDataObservable() {
        // RxBinding's textChanges emits the current text on subscribe, then every edit.
        return RxTextView.textChanges(inputEditText);
    }

    public String getInputText() {
        // Trimmed, so input made only of spaces reads as empty.
        return inputEditText.getText().toString().trim();
    }
}
