// Stand-in for TagView (me.kaede.tagview) for local runs under Robolectric: a ViewGroup that shows each added Tag
// as a tagview_item (the library's R is com.example.demo_cloud_tagview.R) and flows them in lines, wrapping when a
// line is full; tagMargin between tags, lineMargin between lines, textPadding* inside each tag.
package me.kaede.tagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.demo_cloud_tagview.R;

public class TagView extends ViewGroup {
    private final int lineMargin, tagMargin, paddingLeft, paddingRight, paddingTop, paddingBottom;

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float dp = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagView, defStyle, 0);
        lineMargin = a.getDimensionPixelSize(R.styleable.TagView_lineMargin, Math.round(5 * dp));
        tagMargin = a.getDimensionPixelSize(R.styleable.TagView_tagMargin, Math.round(5 * dp));
        paddingLeft = a.getDimensionPixelSize(R.styleable.TagView_textPaddingLeft, Math.round(8 * dp));
        paddingRight = a.getDimensionPixelSize(R.styleable.TagView_textPaddingRight, Math.round(8 * dp));
        paddingTop = a.getDimensionPixelSize(R.styleable.TagView_textPaddingTop, Math.round(5 * dp));
        paddingBottom = a.getDimensionPixelSize(R.styleable.TagView_textPaddingBottom, Math.round(5 * dp));
        a.recycle();
    }

    public void addTag(Tag tag) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.tagview_item, this, false);
        TextView text = item.findViewById(R.id.tv_tag_item_contain);
        text.setText(tag.text);
        text.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        item.findViewById(R.id.tv_tag_item_delete).setVisibility(GONE); // tags added here are not deletable
        addView(item);
    }

    public void removeAllTags() {
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > 0 && x + child.getMeasuredWidth() > available) {
                y += lineHeight + lineMargin;
                x = 0;
                lineHeight = 0;
            }
            widest = Math.max(widest, x + child.getMeasuredWidth());
            x += child.getMeasuredWidth() + tagMargin;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        int width = widest + getPaddingLeft() + getPaddingRight();
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > 0 && x + w > available) {
                y += lineHeight + lineMargin;
                x = 0;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + tagMargin;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
