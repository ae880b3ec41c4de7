// Stand-in for EditSpinner (com.reginald.editspinner) for local runs under Robolectric: the app uses it (inflated
// from its layout) as a plain edit text whose clicks open the app's own chooser, so it is one.
package com.reginald.editspinner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditSpinner extends AppCompatEditText {
    public EditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
