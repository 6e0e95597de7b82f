// Stand-in for the baoyz ActionSheet library, written for this app: a dialog at the bottom of the
// screen with the other buttons, then the cancel button.
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Draws the sheet as a full-width dialog at the bottom of the screen, made of plain buttons: the
 * other titles in order, then the cancel button, which is index -1 inside the code. The Context
 * given to createBuilder is ignored. A click on an other button reports onOtherButtonClick with
 * its position. Every close (a button, back, or an outside touch when allowed) then reports
 * onDismiss at most once, guarded by the reported flag. isCancel is true for every close except an
 * other button.
 */
public class ActionSheet extends DialogFragment {
    private String cancelTitle = "取消";
    private String[] otherTitles = new String[0];
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    private boolean reported;

    public ActionSheet() {
    }

    public static Builder createBuilder(Context context, FragmentManager manager) {
        return new Builder(manager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i <= otherTitles.length; i++) {
            final int index = i < otherTitles.length ? i : -1; // -1: the cancel button
            Button button = new Button(getActivity());
            button.setText(index < 0 ? cancelTitle : otherTitles[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index >= 0 && listener != null && !reported) {
                        listener.onOtherButtonClick(ActionSheet.this, index);
                    }
                    dismissAllowingStateLoss();
                    report(index < 0);
                }
            });
            root.addView(button);
        }
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0xFFF0F0F0));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(-1, -2);
        return dialog;
    }

    /** Back, or a touch outside when cancelableOnTouchOutside. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        report(true);
    }

    private void report(boolean isCancel) {
        if (!reported && listener != null) {
            reported = true;
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        private final FragmentManager manager;
        private final ActionSheet sheet = new ActionSheet();

        private Builder(FragmentManager manager) {
            this.manager = manager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.otherTitles = titles != null ? titles : new String[0];
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            sheet.show(manager, "actionSheet");
            return sheet;
        }
    }

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
