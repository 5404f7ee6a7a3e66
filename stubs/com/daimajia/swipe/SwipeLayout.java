/*
 * Stand-in for AndroidSwipeLayout's com.daimajia.swipe.SwipeLayout (library 1.2.0, not served):
 * a small horizontal swipe layout with the members the lock screen calls. The last child is the
 * surface; the view given to addDrag is pulled out from the left edge. A drag released past half of
 * that view's width (or of the layout's, while it has none) opens the layout, otherwise it closes.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    /**
     * Only PullOut exists here; the library's ShowMode also has LayDown.
     */
    public enum ShowMode {PullOut}

    /**
     * Only Left exists here; the library's DragEdge also has Right, Top and Bottom.
     */
    public enum DragEdge {Left}

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private View dragView;
    private float downX, downY;
    private boolean dragging;
    private boolean open;
    private VelocityTracker velocityTracker;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** PullOut is the only mode here. */
    public void setShowMode(ShowMode mode) {
    }

    /**
     * The edge is ignored and a second call replaces the view, while the library keeps one drag
     * view per edge.
     */
    public void addDrag(DragEdge edge, View child) {
        dragView = child;
    }

    /** Only the left edge drags here. */
    public void setRightSwipeEnabled(boolean enabled) {
    }

    /**
     * Does nothing, like the setters around it; in the library these turn dragging from that edge
     * on or off.
     */
    public void setTopSwipeEnabled(boolean enabled) {
    }

    public void setBottomSwipeEnabled(boolean enabled) {
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    private boolean canDrag() {
        return dragView != null;
    }

    private int dragRange() {
        return dragView.getWidth() > 0 ? dragView.getWidth() : getWidth();
    }

    private View surface() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag() || open) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Once open, touches fall through to FrameLayout, so the layout can't be swiped shut here;
        // the library drags an open surface back closed.
        if (!canDrag() || open) {
            return super.onTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int offset = offsetFor(ev.getX() - downX);
                if (!dragging && offset != 0) {
                    dragging = true;
                    for (SwipeListener l : listeners) l.onStartOpen(this);
                }
                if (dragging) {
                    moveTo(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float xvel = velocityTracker.getXVelocity();
                float yvel = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging) {
                    for (SwipeListener l : listeners) l.onHandRelease(this, xvel, yvel);
                    int reached = Math.abs(offsetFor(ev.getX() - downX));
                    dragging = false;
                    // Only the distance decides here; the library's release also opens or closes
                    // on a fast enough fling.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && reached > dragRange() / 2) {
                        moveTo(dragRange());
                        open = true;
                        for (SwipeListener l : listeners) l.onOpen(this);
                    } else {
                        for (SwipeListener l : listeners) l.onStartClose(this);
                        moveTo(0);
                        for (SwipeListener l : listeners) l.onClose(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** The surface offset (to the right) for a finger movement, kept between closed and fully open. */
    private int offsetFor(float dx) {
        return (int) Math.max(0, Math.min(dragRange(), dx));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dragView != null && !dragging && !open) {
            placeDragView(0);
        }
    }

    private void placeDragView(int offset) {
        // The pulled-out view travels with the surface, from outside its edge.
        dragView.setTranslationX(offset - dragRange());
    }

    private void moveTo(int offset) {
        View surface = surface();
        if (surface != null && surface != dragView) {
            surface.setTranslationX(offset);
        }
        placeDragView(offset);
        for (SwipeListener l : listeners) l.onUpdate(this, offset, 0);
    }
}
