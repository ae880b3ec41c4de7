// Stand-in for CardStackView's StackFrom (com.yuyakaido.android.cardstackview) for local runs under Robolectric:
// the side toward which the cards behind the top one are shifted (by the translation interval); None keeps them centred.
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    None, Top, Bottom, Left, Right
}
