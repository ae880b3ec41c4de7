// Stand-in for CardStackView's CardStackLayoutManager (com.yuyakaido.android.cardstackview) for local runs under
// Robolectric: lays out the top visibleCount cards stacked (the first one on top), moves the top card with drags,
// and reports appear / drag / cancel / disappear / swipe to the CardStackListener as the top position advances.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private final CardStackListener listener;
    private int visibleCount = 3;
    private float scaleInterval = 0.95f;
    private float swipeThreshold = 0.3f;
    private float maxDegree = 20f;
    private List<Direction> directions = Direction.FREEDOM;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;
    private SwipeAnimationSetting swipeAnimationSetting = new SwipeAnimationSetting.Builder().build();

    private int topPosition;
    private int appearedPosition = -1;
    private float dragX, dragY;
    private boolean animating;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
    }

    /** None, the only StackFrom: the cards behind the top one stay centred. */
    public void setStackFrom(StackFrom stackFrom) {
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = Math.max(1, visibleCount);
        requestLayout();
    }

    /** Offset of each card behind the top one toward the StackFrom side: none, as StackFrom is None. */
    public void setTranslationInterval(float translationInterval) {
    }

    /** Each card behind the top one is smaller by (1 - scaleInterval) of the full size. */
    public void setScaleInterval(float scaleInterval) {
        this.scaleInterval = scaleInterval;
        requestLayout();
    }

    /** Share of the stack's width (or height) a drag must cover to swipe the card out on release. */
    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting swipeAnimationSetting) {
        this.swipeAnimationSetting = swipeAnimationSetting;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        topPosition = 0;
        appearedPosition = -1;
        dragX = dragY = 0;
        animating = false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        topPosition = Math.min(topPosition, count);
        int end = Math.min(topPosition + visibleCount, count);
        View top = null;
        for (int position = end - 1; position >= topPosition; position--) { // the top card is added last, so drawn above
            View card = recycler.getViewForPosition(position);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            layoutDecoratedWithMargins(card, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            place(card, position - topPosition);
            top = card;
        }
        if (top != null && !state.isPreLayout() && appearedPosition != topPosition) {
            appearedPosition = topPosition;
            listener.onCardAppeared(top, topPosition);
        }
    }

    private void place(View card, int depth) {
        if (depth == 0) {
            if (animating) return;
            card.setScaleX(1f);
            card.setScaleY(1f);
            card.setTranslationX(dragX);
            card.setTranslationY(dragY);
            card.setRotation(rotationFor(dragX));
            return;
        }
        float scale = Math.max(0f, 1f - depth * (1f - scaleInterval));
        card.setScaleX(scale);
        card.setScaleY(scale);
        card.setRotation(0f);
        card.setTranslationX(0f);
        card.setTranslationY(0f);
    }

    private float rotationFor(float dx) {
        if (getWidth() == 0) return 0f;
        return Math.max(-maxDegree, Math.min(maxDegree, maxDegree * dx / getWidth()));
    }

    private Direction dragDirection() {
        if (dragX == 0 && dragY == 0) return null;
        if (Math.abs(dragX) >= Math.abs(dragY)) return dragX < 0 ? Direction.Left : Direction.Right;
        return dragY < 0 ? Direction.Top : Direction.Bottom;
    }

    private float dragRatio() {
        boolean horizontal = Math.abs(dragX) >= Math.abs(dragY);
        int size = horizontal ? getWidth() : getHeight();
        return size == 0 ? 0f : Math.min(1f, Math.abs(horizontal ? dragX : dragY) / size);
    }

    void drag(float dx, float dy) {
        View top = findViewByPosition(topPosition);
        if (animating || top == null) return;
        dragX = canScrollHorizontal ? dx : 0f;
        dragY = canScrollVertical ? dy : 0f;
        place(top, 0);
        listener.onCardDragging(dragDirection(), dragRatio());
    }

    /** End of a drag: past the threshold in an allowed direction the card is swiped, otherwise it springs back. */
    void release(boolean allowSwipe) {
        View top = findViewByPosition(topPosition);
        if (animating || top == null) return;
        Direction direction = dragDirection();
        if (allowSwipe && direction != null && directions.contains(direction) && dragRatio() >= swipeThreshold) {
            swipeOut(top, direction, swipeAnimationSetting.duration, new DecelerateInterpolator());
            return;
        }
        animating = true;
        top.animate().translationX(0f).translationY(0f).rotation(0f).setDuration(150)
                .setInterpolator(new DecelerateInterpolator()).withEndAction(() -> {
                    animating = false;
                    dragX = dragY = 0;
                    listener.onCardCanceled();
                });
    }

    void swipe() {
        View top = findViewByPosition(topPosition);
        if (animating || top == null) return;
        SwipeAnimationSetting s = swipeAnimationSetting;
        swipeOut(top, s.direction, s.duration, s.interpolator);
    }

    private void swipeOut(View top, Direction direction, int duration, Interpolator interpolator) {
        int position = topPosition;
        animating = true;
        listener.onCardDisappeared(top, position);
        float x = top.getTranslationX(), y = top.getTranslationY(), rotation = top.getRotation();
        switch (direction) {
            case Left: x = -2f * getWidth(); rotation = -maxDegree; break;
            case Right: x = 2f * getWidth(); rotation = maxDegree; break;
            case Top: y = -2f * getHeight(); break;
            case Bottom: y = 2f * getHeight(); break;
        }
        top.animate().translationX(x).translationY(y).rotation(rotation).setDuration(duration)
                .setInterpolator(interpolator).withEndAction(() -> {
                    animating = false;
                    dragX = dragY = 0;
                    topPosition = position + 1;
                    listener.onCardSwiped(direction);
                    requestLayout();
                });
    }
}
