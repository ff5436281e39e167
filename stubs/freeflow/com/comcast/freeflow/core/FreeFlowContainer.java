/*
 * Stand-in for Comcast FreeFlow's FreeFlowContainer (com.comcast.freeflow.core), which no registry
 * serves. Written from its callers: a vertically scrolling view container that asks its layout for
 * the frame of each item and its adapter for the views of the items in sight, lays them out,
 * recycles the views that scroll away, and reports a tapped item with its data.
 */
package com.comcast.freeflow.core;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;

import java.util.ArrayList;

public class FreeFlowContainer extends AbsLayoutContainer {
    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;

    private FreeFlowLayout layout;
    private Adapter adapter;
    private int choiceMode = CHOICE_MODE_NONE;
    private int checkedIndex = -1;
    private int contentHeight;
    /** The items that have a view, by index. */
    private final SparseArray<FreeFlowItem> shownItems = new SparseArray<FreeFlowItem>();
    private final ArrayList<View> recycledViews = new ArrayList<View>();
    private final int touchSlop;
    private float downY;
    private float lastY;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Any item may have changed, so every view in sight is bound again.
            recycleAll();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < shownItems.size(); i++) {
                if (shownItems.valueAt(i).view == v) {
                    performItemClick(shownItems.valueAt(i));
                }
            }
        }
    };

    public FreeFlowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * CHOICE_MODE_NONE selects nothing; CHOICE_MODE_SINGLE marks the last tapped item activated.
     */
    public void setChoiceMode(int mode) {
        choiceMode = mode;
        checkedIndex = -1;
        requestLayout();
    }

    public void setLayout(FreeFlowLayout layout) {
        this.layout = layout;
        requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataSetObserver);
        recycleAll();
        requestLayout();
    }

    public void performItemClick(FreeFlowItem item) {
        if (choiceMode != CHOICE_MODE_NONE) {
            checkedIndex = item.itemIndex;
            for (int i = 0; i < shownItems.size(); i++) {
                shownItems.valueAt(i).view.setActivated(shownItems.keyAt(i) == checkedIndex);
            }
        }
        if (getOnItemClickListener() != null) {
            getOnItemClickListener().onItemClick(this, item);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    /** Scrolls vertically within the content and shows the items that come into sight. */
    @Override
    public void scrollTo(int x, int y) {
        // This stub scrolls only vertically and drops the x offset. FreeFlow's own container also
        // scrolls sideways for layouts wider than the view.
        super.scrollTo(0, Math.max(0, Math.min(y, contentHeight - getHeight())));
        layoutItems();
    }

    /** Binds and places the items in sight, and recycles the views of the others. */
    private void layoutItems() {
        if (layout == null || adapter == null || getWidth() == 0) {
            return;
        }
        int count = adapter.getCount();
        Rect[] frames = new Rect[count];
        contentHeight = 0;
        for (int i = 0; i < count; i++) {
            frames[i] = layout.getItemFrame(i, getWidth());
            contentHeight = Math.max(contentHeight, frames[i].bottom);
        }
        // Fewer items than before may leave the scroll position past the end.
        if (getScrollY() > Math.max(0, contentHeight - getHeight())) {
            super.scrollTo(0, Math.max(0, contentHeight - getHeight()));
        }
        Rect window = new Rect(0, getScrollY(), getWidth(), getScrollY() + getHeight());
        for (int i = shownItems.size() - 1; i >= 0; i--) {
            int index = shownItems.keyAt(i);
            if (index >= count || !Rect.intersects(window, frames[index])) {
                recycle(shownItems.valueAt(i).view);
                shownItems.removeAt(i);
            }
        }
        for (int i = 0; i < count; i++) {
            if (!Rect.intersects(window, frames[i])) {
                continue;
            }
            FreeFlowItem item = shownItems.get(i);
            if (item == null) {
                item = new FreeFlowItem();
                item.itemIndex = i;
                item.view = adapter.getView(i, recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1), this);
                item.view.setOnClickListener(itemClickListener);
                LayoutParams params = item.view.getLayoutParams();
                addViewInLayout(item.view, -1, params != null ? params : generateDefaultLayoutParams(), true);
                shownItems.put(i, item);
            }
            item.data = adapter.getItem(i);
            item.frame = frames[i];
            item.view.setActivated(i == checkedIndex);
            item.view.measure(MeasureSpec.makeMeasureSpec(frames[i].width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(frames[i].height(), MeasureSpec.EXACTLY));
            item.view.layout(frames[i].left, frames[i].top, frames[i].right, frames[i].bottom);
        }
        invalidate();
    }

    private void recycle(View view) {
        removeViewInLayout(view);
        recycledViews.add(view);
    }

    private void recycleAll() {
        for (int i = 0; i < shownItems.size(); i++) {
            recycle(shownItems.valueAt(i).view);
        }
        shownItems.clear();
    }

    /** A move past the touch slop is a scroll, taken from the item under the finger. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getY();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop;
    }

    /**
     * Lifting the finger ends the scroll here, with no fling. FreeFlow's own container goes on
     * scrolling with the finger's speed after release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollBy(0, (int) (lastY - ev.getY()));
            lastY = ev.getY();
        }
        return true;
    }
}
