// Stand-in for the bottom sheet library's BottomSheetCallback (org.michaelbel.bottomsheet) for local runs under Robolectric.
package org.michaelbel.bottomsheet;

public interface BottomSheetCallback {
    void onShown();

    void onDismissed();
}
