// Stand-in for CountryPicker (com.ybs.countrypicker) for local runs under Robolectric: a dialog listing the ISO
// countries by display name (java.util.Locale), with a search field; choosing one tells the listener its name and
// ISO code. No caller reads the dialling code or the flag, so dialCode is "" and flagDrawableResID is 0.
package com.ybs.countrypicker;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("title", title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    private static final class Country {
        final String code, name;

        Country(String code) {
            this.code = code;
            this.name = new Locale("", code).getDisplayCountry();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getArguments() != null) getDialog().setTitle(getArguments().getString("title"));
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) countries.add(new Country(code));
        Collator collator = Collator.getInstance();
        countries.sort((a, b) -> collator.compare(a.name, b.name));

        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(requireContext());
        search.setHint("Search");
        search.setSingleLine(true);
        search.setId(android.R.id.edit);
        ListView list = new ListView(requireContext());
        list.setId(android.R.id.list);
        ArrayAdapter<Country> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>(countries));
        list.setAdapter(adapter);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim().toLowerCase(Locale.ROOT);
                adapter.clear();
                for (Country c : countries) {
                    if (c.name.toLowerCase(Locale.ROOT).contains(query) || c.code.equalsIgnoreCase(query)) adapter.add(c);
                }
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            Country c = adapter.getItem(position);
            if (listener != null && c != null) listener.onSelectCountry(c.name, c.code, "", 0);
        });
        root.addView(search);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }
}
