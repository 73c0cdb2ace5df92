// Stand-in for the support library's ViewPager: shows its adapter's pages one at a time and
// moves to the next or previous page when the user swipes horizontally.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Unlike the library, only the current page is instantiated, with no neighbouring pages kept off
 * screen and no scroll animation; a page turns only when a horizontal drag of at least 25dp ends
 * in ACTION_UP, whereas the library also weighs fling velocity.
 */
public class ViewPager extends ViewGroup {
    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int curItem;
    private Object shownObject;
    private int shownPosition;
    private final int touchSlop;
    private final int minSwipe;
    private float downX;
    private float downY;
    private boolean dragging;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minSwipe = (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.pager = null;
            destroyShown();
        }
        this.adapter = adapter;
        curItem = 0;
        if (adapter != null) {
            adapter.pager = this;
            populate();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    void dataSetChanged() {
        populate();
    }

    private void destroyShown() {
        if (shownObject != null) {
            adapter.destroyItem(this, shownPosition, shownObject);
            shownObject = null;
        }
    }

    private void populate() {
        int count = adapter == null ? 0 : adapter.getCount();
        curItem = Math.max(0, Math.min(curItem, count - 1));
        destroyShown();
        if (count > 0) {
            shownObject = adapter.instantiateItem(this, curItem);
            shownPosition = curItem;
        }
        requestLayout();
    }

    private void moveTo(int item) {
        if (adapter == null || item < 0 || item >= adapter.getCount() || item == curItem) {
            return;
        }
        curItem = item;
        populate();
        if (listener != null) {
            // Only onPageSelected is sent; the library also reports onPageScrolled and
            // onPageScrollStateChanged.
            listener.onPageSelected(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP && dragging) {
            float dx = ev.getX() - downX;
            if (dx <= -minSwipe) {
                moveTo(curItem + 1);
            } else if (dx >= minSwipe) {
                moveTo(curItem - 1);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }

    private void trackDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dx = Math.abs(ev.getX() - downX);
            dragging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
        }
    }
}
