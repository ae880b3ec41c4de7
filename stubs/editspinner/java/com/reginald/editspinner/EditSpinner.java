// Stand-in for EditSpinner (com.reginald.editspinner) for local runs under Robolectric: an EditText that can also
// offer the items of an adapter in a drop-down; choosing one puts its text in the field.
package com.reginald.editspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatEditText;

public class EditSpinner extends AppCompatEditText {
    private final ListPopupWindow popup;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    public EditSpinner(Context context) {
        this(context, null);
    }

    public EditSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        popup = new ListPopupWindow(context);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            selectItem(position);
            if (itemClickListener != null) itemClickListener.onItemClick(parent, view, position, id);
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        popup.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void showDropDown() {
        if (adapter == null || adapter.getCount() == 0) return;
        popup.setAnchorView(this);
        popup.show();
    }

    public void selectItem(int position) {
        Object item = adapter == null ? null : adapter.getItem(position);
        setText(item == null ? "" : item.toString());
        if (getText() != null) setSelection(getText().length());
        popup.dismiss();
    }
}
