// Stand-in for CardStackView's StackFrom (com.yuyakaido.android.cardstackview) for local runs under Robolectric:
// the side toward which the cards behind the top one are shifted. The app asks for None only: they stay centred.
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    None
}
