// Stand-in for SpannedGridLayoutManager (com.arasthel.spannedgridlayoutmanager) for local runs under Robolectric:
// a vertically scrolling grid of square cells, `spans` columns wide, where each item covers the SpanSize its
// lookup gives and takes the first free place scanning rows top-down, cells left to right.
package com.arasthel.spannedgridlayoutmanager;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Only VERTICAL exists in this stub, while the library also offers HORIZONTAL.
     */
    public enum Orientation { VERTICAL }

    public interface SpanSizeLookup {
        SpanSize getSpanSize(int position);
    }

    private final int spans;
    private SpanSizeLookup spanSizeLookup;
    private boolean itemOrderIsStable;
    /** Per position, the covered cells (in cell units); rows of taken cells. */
    private final List<Rect> places = new ArrayList<>();
    private final List<boolean[]> taken = new ArrayList<>();
    private int scroll;

    /**
     * The orientation argument is ignored, and the grid always scrolls vertically. A span count
     * below 1 is raised to 1.
     */
    public SpannedGridLayoutManager(Orientation orientation, int spans) {
        this.spans = Math.max(1, spans);
    }

    /** With a stable order, places already found are kept while items are only appended. */
    public void setItemOrderIsStable(boolean itemOrderIsStable) {
        this.itemOrderIsStable = itemOrderIsStable;
    }

    public SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
        places.clear();
        taken.clear();
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    private void placeItems(int count) {
        if (!itemOrderIsStable || count < places.size()) {
            places.clear();
            taken.clear();
        }
        for (int position = places.size(); position < count; position++) {
            SpanSize size = spanSizeLookup == null ? null : spanSizeLookup.getSpanSize(position);
            int w = size == null ? 1 : Math.max(1, Math.min(spans, size.width));
            int h = size == null ? 1 : Math.max(1, size.height);
            Rect place = null;
            for (int row = 0; place == null; row++) {
                for (int col = 0; col + w <= spans && place == null; col++) {
                    if (free(row, col, w, h)) place = new Rect(col, row, col + w, row + h);
                }
            }
            for (int r = place.top; r < place.bottom; r++) {
                while (taken.size() <= r) taken.add(new boolean[spans]);
                for (int c = place.left; c < place.right; c++) taken.get(r)[c] = true;
            }
            places.add(place);
        }
    }

    private boolean free(int row, int col, int w, int h) {
        for (int r = row; r < row + h && r < taken.size(); r++) {
            for (int c = col; c < col + w; c++) if (taken.get(r)[c]) return false;
        }
        return true;
    }

    private int cellSize() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / spans;
    }

    private int maxScroll() {
        return Math.max(0, taken.size() * cellSize() + getPaddingTop() + getPaddingBottom() - getHeight());
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            scroll = 0;
            return;
        }
        placeItems(state.getItemCount());
        scroll = Math.min(scroll, maxScroll());
        fill(recycler, state.getItemCount());
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(maxScroll(), scroll + dy));
        int consumed = target - scroll;
        scroll = target;
        fill(recycler, state.getItemCount());
        return consumed;
    }

    /** Lays out the items whose cells show (all of them when the height is unbounded, e.g. in a scroll view). */
    private void fill(RecyclerView.Recycler recycler, int count) {
        detachAndScrapAttachedViews(recycler);
        int cell = cellSize();
        boolean unbounded = getHeightMode() == View.MeasureSpec.UNSPECIFIED;
        Rect insets = new Rect();
        for (int position = 0; position < Math.min(count, places.size()); position++) {
            Rect place = places.get(position);
            int left = getPaddingLeft() + place.left * cell, right = left + place.width() * cell;
            int top = getPaddingTop() + place.top * cell - scroll, bottom = top + place.height() * cell;
            if (!unbounded && (bottom <= 0 || top >= getHeight())) continue;
            View item = recycler.getViewForPosition(position);
            addView(item);
            calculateItemDecorationsForChild(item, insets);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) item.getLayoutParams();
            int width = right - left - insets.left - insets.right - lp.leftMargin - lp.rightMargin;
            int height = bottom - top - insets.top - insets.bottom - lp.topMargin - lp.bottomMargin;
            item.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, width), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, height), View.MeasureSpec.EXACTLY));
            layoutDecoratedWithMargins(item, left, top, right, bottom);
        }
    }
}
