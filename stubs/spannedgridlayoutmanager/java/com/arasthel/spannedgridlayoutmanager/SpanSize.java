// Stand-in for SpannedGridLayoutManager's SpanSize (com.arasthel.spannedgridlayoutmanager) for local runs under
// Robolectric: how many columns (width) and rows (height) of square cells an item covers.
package com.arasthel.spannedgridlayoutmanager;

public class SpanSize {
    public final int width;
    public final int height;

    public SpanSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
