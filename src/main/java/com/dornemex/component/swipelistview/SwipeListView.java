package com.dornemex.component.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A list whose rows slide sideways to reveal a back view (for example edit and delete buttons).
 * A row is a layout stacking its back view under its front view (a FrameLayout); the front view is
 * the row's largest child, the last one on a tie (drawn on top). One row is open at a time: a tap
 * on the list or a swipe on another row closes it. Taps on closed rows go to the listener's
 * onClickFrontView; long presses go to the ordinary OnItemLongClickListener.
 */
public class SwipeListView extends ListView {

    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_BOTH = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final int SWIPE_MODE_LEFT = 3;

    /** The only swipe action that reveals nothing; any other one opens the row. */
    public static final int SWIPE_ACTION_NONE = 3;

    private int swipeMode = SWIPE_MODE_BOTH;
    private int swipeActionLeft;
    private float offsetLeft;
    private long animationTime;
    private boolean openOnLongPress = true;
    private SwipeListViewListener listener;
    private OnItemLongClickListener longClickListener;

    private final int touchSlop;
    private int openedPosition = INVALID_POSITION;
    /** Negative when the row opened to the left, positive to the right. */
    private float openedTranslation;

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View swipingFront;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnItemLongClickListener(longPressHandler);
    }

    /** SWIPE_MODE_NONE, _BOTH, _RIGHT or _LEFT: the directions a row may open in. */
    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    /** What a left swipe does; every action but SWIPE_ACTION_NONE reveals the back view. */
    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    /** How much of the front view (in pixels) stays visible when a row is open. */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /** Duration of the open and close slides in milliseconds; 0 moves at once. */
    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    /** Whether a long press opens the row instead of reaching the long-click listener. */
    public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
        this.openOnLongPress = openOnLongPress;
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    /** Reports an action on the row's back view to the listener's onClickBackView. */
    public void performBackViewClick(int position) {
        if (listener != null) {
            listener.onClickBackView(position);
        }
    }

    /** Reports a tap on the row's front view to the listener's onClickFrontView. */
    public void performFrontViewClick(int position) {
        if (listener != null) {
            listener.onClickFrontView(position);
        }
    }

    /** Slides the row's front view back over its back view. */
    public void closeItem(int position) {
        if (position == openedPosition) {
            openedPosition = INVALID_POSITION;
        }
        View front = frontViewAt(position);
        if (front != null) {
            slide(front, 0);
        }
        if (listener != null) {
            listener.onClosed(position);
        }
    }

    private void openItem(int position, float translation) {
        if (openedPosition != INVALID_POSITION && openedPosition != position) {
            closeItem(openedPosition);
        }
        openedPosition = position;
        openedTranslation = translation;
        View front = frontViewAt(position);
        if (front != null) {
            slide(front, translation);
        }
        if (listener != null) {
            listener.onOpened(position);
        }
    }

    private void slide(View front, float translation) {
        front.animate().cancel();
        if (animationTime > 0) {
            front.animate().translationX(translation).setDuration(animationTime);
        } else {
            front.setTranslationX(translation);
        }
    }

    private float openDistance() {
        return Math.max(0, getWidth() - offsetLeft);
    }

    private View frontViewAt(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        return row == null ? null : frontViewOf(row);
    }

    private static View frontViewOf(View row) {
        if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() < 2) {
            return row;
        }
        ViewGroup group = (ViewGroup) row;
        View front = null;
        long largest = -1;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            long area = (long) child.getWidth() * child.getHeight();
            if (child.getVisibility() == VISIBLE && area >= largest) {
                largest = area;
                front = child;
            }
        }
        return front != null ? front : row;
    }

    private boolean mayOpenLeft() {
        return (swipeMode == SWIPE_MODE_LEFT || swipeMode == SWIPE_MODE_BOTH)
                && swipeActionLeft != SWIPE_ACTION_NONE;
    }

    private boolean mayOpenRight() {
        return swipeMode == SWIPE_MODE_RIGHT || swipeMode == SWIPE_MODE_BOTH;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Recycled rows come back with the translation of the row they showed before.
        for (int i = 0; i < getChildCount(); i++) {
            View front = frontViewOf(getChildAt(i));
            int position = getFirstVisiblePosition() + i;
            front.setTranslationX(position == openedPosition ? openedTranslation : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                swipingFront = null;
                if (openedPosition != INVALID_POSITION && downPosition != openedPosition) {
                    closeItem(openedPosition);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startSwipe(MotionEvent ev) {
        if (swiping || downPosition == INVALID_POSITION || swipeMode == SWIPE_MODE_NONE) {
            return swiping;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= 2 * Math.abs(dy)) {
            return false;
        }
        boolean isOpen = downPosition == openedPosition;
        boolean allowed = isOpen || (dx < 0 ? mayOpenLeft() : mayOpenRight());
        if (!allowed) {
            return false;
        }
        swipingFront = frontViewAt(downPosition);
        swiping = swipingFront != null;
        if (swiping) {
            getParent().requestDisallowInterceptTouchEvent(true);
            cancelPendingClick(ev);
        }
        return swiping;
    }

    private void cancelPendingClick(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
                return true;
            }
            return super.onTouchEvent(ev);
        }
        float distance = openDistance();
        float base = downPosition == openedPosition ? openedTranslation : 0;
        float translation = base + ev.getX() - downX;
        float min = mayOpenLeft() || base < 0 ? -distance : 0;
        float max = mayOpenRight() || base > 0 ? distance : 0;
        translation = Math.max(min, Math.min(max, translation));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                swipingFront.setTranslationX(translation);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                if (distance > 0 && Math.abs(translation) > distance / 2) {
                    openItem(downPosition, translation < 0 ? -distance : distance);
                } else {
                    closeItem(downPosition);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (openedPosition != INVALID_POSITION) {
            closeItem(openedPosition);
            return true;
        }
        if (listener != null) {
            listener.onClickFrontView(position);
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    /** Opens the row on a long press when that is set, otherwise hands it to the listener. */
    private final OnItemLongClickListener longPressHandler = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view,
                int position, long id) {
            if (openOnLongPress && (mayOpenLeft() || mayOpenRight())) {
                openItem(position, mayOpenLeft() ? -openDistance() : openDistance());
                return true;
            }
            return longClickListener != null
                    && longClickListener.onItemLongClick(parent, view, position, id);
        }
    };
}
