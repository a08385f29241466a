/*
 * Shows a dialog with an optional title, optional OK and cancel buttons, and a list of strings.
 * Options are set through the setters or Builder before the dialog is created, and onCreate reads
 * them once to build the views, so later changes do not reach them. A list tap or OK only calls
 * the matching listener and leaves the dialog open. Cancel calls cancel(), which runs any
 * OnCancelListener and closes the dialog.
 */
package com.lanririo.guimi.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanririo.guimi.R;

public class ListDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * OK does not close the dialog, so the listener must dismiss it if needed.
     */
    public interface OnOKListener {
        void onOK(BaseDialog dialog);
    }

    /**
     * position is the index into the items array.
     */
    public interface OnListItemClickListener {
        void onSelection(BaseDialog dialog, View itemView, int position);
    }

    private TextView titleView;
    private TextView okButton;
    private TextView cancelButton;
    private ListView listView;
    private ListAdapter adapter;

    protected CharSequence title;
    protected CharSequence okText;
    protected CharSequence cancelText;
    protected String[] items;
    private OnOKListener okListener;
    private OnListItemClickListener listItemClickListener;

    public void setOnOKListener(OnOKListener okListener) {
        this.okListener = okListener;
    }

    public void setListListener(OnListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    /**
     * Only stores the text, without calling super, so the window title is left alone; onCreate
     * shows the text in titleView.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setOK(CharSequence ok) {
        this.okText = ok;
    }

    public void setCancel(CharSequence cancel) {
        this.cancelText = cancel;
    }

    public void setList(String[] list) {
        this.items = list;
    }

    public ListDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a null root, the root layout params in dialog_list are not applied.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_list, null);
        setContentView(contentView);

        titleView = (TextView) contentView.findViewById(R.id.title);
        listView = (ListView) contentView.findViewById(R.id.list);
        okButton = (TextView) contentView.findViewById(R.id.ok);
        cancelButton = (TextView) contentView.findViewById(R.id.cancel);
        listView.setOnItemClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Null or empty text hides the title; the same rule applies to both buttons below.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        if (TextUtils.isEmpty(okText)) {
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setText(okText);
        }
        if (TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancelText);
        }
        // With null or no items, adapter stays null and the list shows nothing.
        if (items != null && items.length > 0) {
            adapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    return items.length;
                }

                @Override
                public Object getItem(int i) {
                    // Items carry no object and every id is 0, so listeners must identify the row
                    // by position.
                    return null;
                }

                @Override
                public long getItemId(int i) {
                    return 0;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    // Reuses the recycled row view and only replaces its text.
                    if (view == null) {
                        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_list_item, null);
                    }
                    TextView textView = (TextView) view.findViewById(R.id.text);
                    textView.setText(items[i]);
                    return view;
                }
            };
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (listItemClickListener != null) {
            listItemClickListener.onSelection(ListDialog.this, view, i);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                if (okListener != null) {
                    okListener.onOK(ListDialog.this);
                }
                break;
            case R.id.cancel:
                // Dialog.cancel closes the dialog and calls the OnCancelListener set by the
                // Builder, if any.
                cancel();
                break;
        }
    }

    /**
     * Collects the options and copies them into a new dialog on each build call. Every built
     * dialog gets the same items array reference.
     */
    public static class Builder {
        protected CharSequence title;
        protected CharSequence okText;
        protected CharSequence cancelText;
        protected String[] items;
        protected OnOKListener okListener;
        protected DialogInterface.OnCancelListener cancelListener;
        protected OnListItemClickListener listItemClickListener;

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder ok(CharSequence ok) {
            this.okText = ok;
            return this;
        }

        public Builder cancel(CharSequence cancel) {
            this.cancelText = cancel;
            return this;
        }

        public Builder list(String[] list) {
            this.items = list;
            return this;
        }

        public Builder cancelCallback(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder okCallback(OnOKListener okListener) {
            this.okListener = okListener;
            return this;
        }

        public Builder listClickCallback(OnListItemClickListener listListener) {
            this.listItemClickListener = listListener;
            return this;
        }

        /**
         * Creates the dialog without showing it. Unset options stay null, which hides those views.
         */
        public ListDialog build(Context context) {
            ListDialog dialog = new ListDialog(context);
            dialog.setTitle(title);
            dialog.setCancel(cancelText);
            dialog.setOK(okText);
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnOKListener(okListener);
            dialog.setListListener(listItemClickListener);
            dialog.setList(items);
            return dialog;
        }
    }
}
