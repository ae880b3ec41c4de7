// Stand-in for the bottom sheet library (org.michaelbel.bottomsheet) for local runs under Robolectric: a dialog at
// the bottom of the window with an optional title and one row per item; a tap on a row calls the click listener
// with the row's index and then closes the sheet.
package org.michaelbel.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class BottomSheet extends Dialog {
    private BottomSheet(Builder b) {
        super(b.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = Math.round(16 * b.context.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(b.context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(b.backgroundColor);
        if (b.title != null) {
            TextView title = new TextView(b.context);
            title.setText(b.title);
            title.setTextColor(b.titleTextColor);
            title.setSingleLine(!b.titleMultiline);
            title.setPadding(pad, pad, pad, pad / 2);
            list.addView(title);
        }
        for (int i = 0; b.items != null && i < b.items.length; i++) {
            if (b.dividers && list.getChildCount() > 0) {
                View divider = new View(b.context);
                divider.setBackgroundColor(Color.argb(40, 255, 255, 255));
                list.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView row = new TextView(b.context);
            row.setText(b.items[i]);
            row.setTextColor(b.itemTextColor);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, 0, pad, 0);
            row.setMinHeight(b.cellHeight);
            row.setClickable(true);
            int which = i;
            row.setOnClickListener(v -> {
                if (b.itemClickListener != null) b.itemClickListener.onClick(this, which);
                dismiss();
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroll = new ScrollView(b.context);
        scroll.addView(list);
        setContentView(scroll);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(b.fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(b.windowDimming / 255f);
        }
        setOnShowListener(dialog -> {
            if (b.showListener != null) b.showListener.onShow(dialog);
            if (b.callback != null) b.callback.onShown();
        });
        setOnDismissListener(dialog -> {
            if (b.dismissListener != null) b.dismissListener.onDismiss(dialog);
            if (b.callback != null) b.callback.onDismissed();
        });
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemClickListener;
        private DialogInterface.OnShowListener showListener;
        private DialogInterface.OnDismissListener dismissListener;
        private BottomSheetCallback callback;
        private int windowDimming = 80;
        private boolean titleMultiline, fullWidth, dividers;
        private int backgroundColor = Color.WHITE, titleTextColor = Color.GRAY, itemTextColor = Color.BLACK;
        private int cellHeight;
        private BottomSheet sheet;

        public Builder(Context context) {
            this.context = context;
            cellHeight = Math.round(48 * context.getResources().getDisplayMetrics().density);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemClickListener = listener;
            return this;
        }

        /** Items given as string resource ids. */
        public Builder setItems(int[] items, DialogInterface.OnClickListener listener) {
            CharSequence[] texts = new CharSequence[items.length];
            for (int i = 0; i < items.length; i++) texts[i] = context.getText(items[i]);
            return setItems(texts, listener);
        }

        /** Dimming of the window behind the sheet, 0 (none) to 255 (black). */
        public Builder setWindowDimming(int windowDimming) {
            this.windowDimming = Math.max(0, Math.min(255, windowDimming));
            return this;
        }

        public Builder setTitleMultiline(boolean titleMultiline) {
            this.titleMultiline = titleMultiline;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder setItemTextColor(int itemTextColor) {
            this.itemTextColor = itemTextColor;
            return this;
        }

        /** Minimum height of an item row, in pixels. */
        public Builder setCellHeight(int cellHeight) {
            this.cellHeight = cellHeight;
            return this;
        }

        public Builder setFullWidth(boolean fullWidth) {
            this.fullWidth = fullWidth;
            return this;
        }

        public Builder setDividers(boolean dividers) {
            this.dividers = dividers;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setCallback(BottomSheetCallback callback) {
            this.callback = callback;
            return this;
        }

        public BottomSheet show() {
            sheet = new BottomSheet(this);
            sheet.show();
            return sheet;
        }

        /** Closes the sheet this builder showed last. */
        public void dismiss() {
            if (sheet != null) sheet.dismiss();
        }
    }
}
