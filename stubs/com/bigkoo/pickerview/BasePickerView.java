/*
 * Base for the picker dialogs. A subclass either calls buildRow for the stock layout, or sets
 * btnSubmit and btnCancel itself and passes its own view to setContent. setContent makes submit
 * run the subclass's onSubmit and then dismiss, and makes cancel only dismiss.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/** Stand-in for the pickerview library's dialog base (not served by any registry): bottom Dialog, 取消/确定, NumberPickers. */
abstract class BasePickerView {
    final Context context;
    final Dialog dialog;
    View btnSubmit, btnCancel;
    private final Integer submitColor, cancelColor;

    BasePickerView(Context context, Integer submitColor, Integer cancelColor) {
        this.context = context;
        this.submitColor = submitColor;
        this.cancelColor = cancelColor;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void show() {
        dialog.show();
    }

    abstract void onSubmit(View v);

    /** Built-in content: buttons above a row of n NumberPickers (returned left to right). */
    NumberPicker[] buildRow(int n) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        btnCancel = button("取消");
        btnSubmit = button("确定");
        bar.addView(btnCancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(btnSubmit);
        LinearLayout row = new LinearLayout(context);
        NumberPicker[] pickers = new NumberPicker[n];
        for (int i = 0; i < n; i++) {
            pickers[i] = new NumberPicker(context);
            row.addView(pickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(bar);
        root.addView(row);
        setContent(root);
        return pickers;
    }

    /** Colours and wires btnSubmit/btnCancel (either may be null); content goes into the dialog. */
    void setContent(View content) {
        if (btnSubmit instanceof TextView && submitColor != null) ((TextView) btnSubmit).setTextColor(submitColor);
        if (btnCancel instanceof TextView && cancelColor != null) ((TextView) btnCancel).setTextColor(cancelColor);
        if (btnCancel != null) btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (btnSubmit != null) btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(v);
                dialog.dismiss();
            }
        });
        dialog.setContentView(content);
        Window w = dialog.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        w.setGravity(Gravity.BOTTOM);
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private Button button(String text) {
        Button b = new Button(context);
        b.setText(text);
        b.setBackgroundColor(Color.TRANSPARENT);
        return b;
    }

    /** Runs r when p's shown value changes, also by setValue (which fires no OnValueChangeListener). */
    static void watch(NumberPicker p, final Runnable r) {
        // watch finds the picker's text field by scanning its direct children; a picker without an
        // EditText child gets no watcher, so r never runs for it.
        for (int i = 0; i < p.getChildCount(); i++) {
            if (p.getChildAt(i) instanceof EditText) ((EditText) p.getChildAt(i)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    r.run();
                }
            });
        }
    }

    static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
