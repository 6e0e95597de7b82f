/*
 * Shows up to three linked columns. The first lists opt1, the second the sublist of opt2 at the
 * first column's index, and the third the sublist of opt3 at both indexes. Each column is refilled
 * by update when a column to its left changes its shown value. The filling flag stops the text
 * watchers that update itself sets off from refilling again. A column whose whole options list is
 * null is hidden, and an empty sublist shows one blank entry. A start position outside a list
 * falls back to 0. Submit reports each index clamped to its list, or 0 for an empty or missing
 * column.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/** Stand-in for the pickerview library's OptionsPickerView (not served by any registry): 1-3 linked columns. */
public class OptionsPickerView extends BasePickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public interface CustomListener {
        void customLayout(View v);
    }

    private final OnOptionsSelectListener listener;
    private final NumberPicker[] pickers = new NumberPicker[3];
    private final int[] start = new int[3];
    private List<?> opt1;
    private List<? extends List<?>> opt2;
    private List<? extends List<? extends List<?>>> opt3;
    private boolean filling;

    public OptionsPickerView(Builder b) {
        super(b.context, b.submitColor, b.cancelColor);
        listener = b.listener;
        System.arraycopy(b.options, 0, start, 0, 3);
        if (b.layoutRes != 0) {
            View v = LayoutInflater.from(context).inflate(b.layoutRes, null);
            for (int i = 0; i < 3; i++) {
                View p = find(v, "options" + (i + 1));
                pickers[i] = p instanceof NumberPicker ? (NumberPicker) p : null;
            }
            btnSubmit = find(v, "btnSubmit");
            btnCancel = find(v, "btnCancel");
            setContent(v);
            if (b.customListener != null) b.customListener.customLayout(v);
        } else {
            System.arraycopy(buildRow(3), 0, pickers, 0, 3);
        }
        for (int i = 0; i < 2; i++) {
            final int next = i + 1;
            if (pickers[i] != null) watch(pickers[i], new Runnable() {
                @Override
                public void run() {
                    update(next, false);
                }
            });
        }
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3) {
        opt1 = options1;
        opt2 = options2;
        opt3 = options3;
        Object[] lists = {options1, options2, options3};
        for (int c = 0; c < 3; c++) {
            if (pickers[c] != null) pickers[c].setVisibility(lists[c] == null ? View.GONE : View.VISIBLE);
        }
        update(0, true);
    }

    public void setSelectOptions(int option1, int option2) {
        start[0] = option1;
        start[1] = option2;
        update(0, true);
    }

    @Override
    void onSubmit(View v) {
        if (listener != null) listener.onOptionsSelect(index(0), index(1), index(2), v);
    }

    /** Refills columns from..2 (at the start options, or keeping positions that are still in range). */
    private void update(int from, boolean initial) {
        if (filling || opt1 == null) return;
        filling = true;
        try {
            for (int c = from; c < 3; c++) {
                NumberPicker p = pickers[c];
                if (p == null) continue;
                List<?> items = column(c);
                int n = items == null ? 0 : items.size();
                String[] labels = new String[Math.max(1, n)];
                labels[0] = "";
                for (int i = 0; i < n; i++) {
                    Object o = items.get(i);
                    labels[i] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
                }
                int pos = initial ? start[c] : p.getValue();
                p.setDisplayedValues(null);
                p.setMinValue(0);
                p.setMaxValue(labels.length - 1);
                p.setDisplayedValues(labels);
                p.setValue(pos >= 0 && pos < n ? pos : 0);
            }
        } finally {
            filling = false;
        }
    }

    private List<?> column(int c) {
        if (c == 0) return opt1;
        if (c == 1) return opt2 == null ? null : item(opt2, index(0));
        List<? extends List<?>> l = opt3 == null ? null : item(opt3, index(0));
        return l == null ? null : item(l, index(1));
    }

    private int index(int c) {
        List<?> l = column(c);
        if (l == null || l.isEmpty() || pickers[c] == null) return 0;
        return clamp(pickers[c].getValue(), 0, l.size() - 1);
    }

    private static <T> T item(List<T> l, int i) {
        return i >= 0 && i < l.size() ? l.get(i) : null;
    }

    private View find(View root, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private final int[] options = new int[3];
        private Integer submitColor, cancelColor;
        private int layoutRes;
        private CustomListener customListener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            options[0] = option1;
            options[1] = option2;
            options[2] = option3;
            return this;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener listener) {
            this.layoutRes = layoutRes;
            customListener = listener;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
