/*
 * Stand-in for the multiplayer client library (outside code): a dialog with a title, a message or
 * a layout of its own, and a positive and an optional negative button.
 */
package com.carl.mpclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDialog extends Dialog {
    private final String title;
    private final int layoutId;
    private String message, positiveText = "OK", negativeText;
    private TextView messageView;

    public MessageDialog(Context context, String title, String message) {
        this(context, title, message, 0);
    }

    public MessageDialog(Context context, String title, int layoutId) {
        this(context, title, null, layoutId);
    }

    private MessageDialog(Context context, String title, String message, int layoutId) {
        super(context);
        this.title = title;
        this.message = message;
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (layoutId != 0) {
            getLayoutInflater().inflate(layoutId, root);
        } else {
            messageView = new TextView(getContext());
            messageView.setText(message);
            root.addView(messageView);
        }
        LinearLayout buttons = new LinearLayout(getContext());
        root.addView(buttons);
        addButton(buttons, android.R.id.button1, positiveText).setOnClickListener(v -> onPositive());
        if (negativeText != null) {
            addButton(buttons, android.R.id.button2, negativeText).setOnClickListener(v -> onNegative());
        }
        setContentView(root);
        setupViews();
    }

    private Button addButton(LinearLayout row, int id, String text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        row.addView(button);
        return button;
    }

    /** Called once the views exist. */
    public void setupViews() {
        setCanceledOnTouchOutside(false);
    }

    public void onPositive() {
        dismiss();
    }

    public void onNegative() {
        dismiss();
    }

    public void setPositiveText(String text) {
        positiveText = text;
    }

    public void setNegativeText(String text) {
        negativeText = text;
    }

    /** Shows another message. */
    public void a(int messageId) {
        message = getContext().getString(messageId);
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
