/*
 * Dialog built from the dialog_message layout, with a message view and two buttons. Both buttons
 * dismiss the dialog, and only OK calls the listener given at construction. The one-argument
 * constructor passes null, so OK then just closes the dialog.
 */
package com.valvozo.h5.d;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valvozo.web.R;

/**
 * 消息对话框：消息文字、确定和取消按钮，点确定时通知监听者
 */
public class MessageDialog extends Dialog {
    private final TextView messageView;
    private final View cancelButton;

    public MessageDialog(Activity activity) {
        this(activity, null);
    }

    public MessageDialog(Activity activity, final OnConfirmListener listener) {
        super(activity);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        messageView = (TextView) findViewById(R.id.tvMessage);
        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void hideCancelButton() {
        // After this, OK is the only way to close the dialog from its buttons.
        cancelButton.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
