// Stand-in for CountryPicker's CountryPickerListener (com.ybs.countrypicker) for local runs under Robolectric.
package com.ybs.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
