/*
 * Lets an AuthWebView take part in nested scrolling. Touch handling follows one active pointer,
 * treats movement past the touch slop as a drag, offers each move to the nested scrolling parent,
 * and on release either flings or springs back. The NestedScrollingChild methods delegate to a
 * NestedScrollingChildHelper, and an optional DragListener hears about drag start, over-scroll and
 * drag end. Every event is still passed to the WebView's own onTouchEvent. Gesture state lives in
 * fields shared by onInterceptTouchEvent and onTouchEvent and is cleared on up or cancel.
 */
package com.landeto.gdm.authui.web;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ScrollerCompat;

/**
 * A wrapper around an Android WebView that implements NestedScrollingChild so it can ride inside
 * a NestedScrollingParent.
 */
public class NestedScrollAuthWebView extends AuthWebView implements NestedScrollingChild {

    /**
     * onDragStarted gets the delta that first passed the touch slop. onOverScrolled mirrors
     * onOverScrolled. onDragEnded gets scrollY on every up or cancel, even when no drag started.
     */
    public interface DragListener {
        void onDragStarted(int dy);
        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
        void onDragEnded(int scrollY);
    }

    /**
     * If this scroller is still running at touch-down, the new touch counts as a drag at once.
     */
    protected ScrollerCompat scroller;

    private int minimumFlingVelocity;
    private int maximumFlingVelocity;
    /**
     * Holds the active pointer's Y from the previous event, adjusted for nested window shifts.
     * Each move's delta is measured from this value.
     */
    private int lastMotionY;
    private NestedScrollingChildHelper childHelper;
    /**
     * Both arrays are reused on every move so no arrays are allocated per event. See onTouchEvent
     * for which slot each nested call fills.
     */
    private final int[] scrollConsumed = new int[2];
    private final int[] scrollOffset = new int[2];
    /**
     * Holds the total window shift from the nested parent during this gesture. It is added to the
     * event copy fed to the velocity tracker, so velocity is measured as if the view had not moved
     * under the finger.
     */
    private int nestedYOffset;
    private DragListener dragListener;

    // Whether a vertical drag is in progress.
    private boolean isBeingDragged = false;

    /**
     * Stores the id, not the index, because indices change as fingers go down and up. Each event
     * looks up the index with findPointerIndex.
     */
    private int activePointerId = INVALID_POINTER;

    /**
     * Marks that no pointer is active.
     */
    private static final int INVALID_POINTER = -1;

    /**
     * Tag for logging.
     */
    private static final String TAG = "NestedScrollAuthWebView";

    /** Velocity Tracker used while a gesture is in progress **/
    private VelocityTracker velocityTracker;

    /**
     * Distance in pixels a touch can move before it counts as a drag.
     */
    private int touchSlop;

    ///////////////////////////////////////////////////////////////////////////
    // Construction
    //////////////////////////////////////////////////////////////////////////

    /**
     * Construct an instance of the NestedScrollWebView using the {@link android.R.attr#webViewStyle}
     * style attribute to identify the default style attribute.
     *
     * @param context used for construction of the view.
     * @param attrs that contain the XML attributes used for construction.
     */
    public NestedScrollAuthWebView(final Context context, final AttributeSet attrs) {
        // Using the platform web view style keeps the same defaults an XML-inflated WebView would
        // get.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    /**
     * Construct an instance of the NestedScrollWebView using the specified default style attribute.
     *
     * @param context is a non-null valued context to use for view construction.
     * @param attrs that contain the XML attributes used for construction.
     * @param defStyle is the default style attribute.
     */
    public NestedScrollAuthWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Disable the platform over-scroll effect
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);

        this.initScrollConfig();

        childHelper = new NestedScrollingChildHelper(this);

        // This must come after childHelper is created, because the override delegates to the
        // helper.
        setNestedScrollingEnabled(true);
    }

    ////////////////////////////////////////////////////////////////////////////
    // Programmatic scrolling
    ////////////////////////////////////////////////////////////////////////////

    private void initVelocityTracker() {
        // An existing tracker is cleared rather than kept, so a new gesture never inherits the
        // last one's samples. ensureVelocityTracker, by contrast, keeps samples.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void initScrollConfig() {
        // Touch slop and fling limits are scaled for the device density, so the thresholds below
        // are in pixels.
        scroller = ScrollerCompat.create(getContext(), null);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());

        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * This runs on every up or cancel, so onDragEnded fires even when no drag started. The tracker
     * is recycled here, which is why later addMovement calls check for null.
     */
    private void resetTouchState() {
        if (dragListener != null) {
            dragListener.onDragEnded(getScrollY());
        }
        isBeingDragged = false;
        recycleVelocityTracker();
        stopNestedScroll();
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void onSecondaryPointerUp(final MotionEvent ev) {
        // The action's index bits name the pointer that left. For example, the second finger
        // lifting gives index 1.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // Only two pointers are considered. The replacement is whichever of index 0 and 1 is
            // not leaving.
            lastMotionY = (int) ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            // Clearing keeps the jump between the two fingers' positions from being read as
            // motion.
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Each NestedScrollingChild override below hands the call to childHelper, which finds the
     * nested parent and relays to it.
     */
    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean dispatchNestedScroll(final int dxConsumed, final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed, final int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(final int dx, final int dy, final int[] consumed, final int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(final float velocityX, final float velocityY, final boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(final float velocityX, final float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }


    /**
     * Passing null removes the listener, since every call site checks for null.
     */
    public void setOnDragListener(final DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * @return The maximum distance in pixels that we should scroll in the y direction
     */
    int getScrollRange() {
        // This is the upper bound for spring-back and for the canFling check in flingAndDispatch.
        return computeVerticalScrollRange();
    }

    @Override
    protected void onOverScrolled(final int scrollX, final int scrollY, final boolean clampedX, final boolean clampedY) {
        // The WebView handles the over-scroll first, and then the listener hears the same values.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (dragListener != null) {
            dragListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    @SuppressWarnings("checkstyle:CyclomaticComplexity")
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        int moveY;
        final int action = ev.getAction();

        // A drag already under way intercepts every move without further checks. ACTION_MOVE
        // carries no pointer index bits, so the unmasked comparison still matches it.
        if (action == MotionEvent.ACTION_MOVE && isBeingDragged) {
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = this.activePointerId;
                if (activePointerId == INVALID_POINTER) {
                    // If we don't have a valid id, the touch down wasn't on us.
                    break;
                }

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    Log.e(TAG, "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
                    break;
                }

                moveY = (int) ev.getY(pointerIndex);
                final int yDiff = Math.abs(moveY - lastMotionY);
                // getNestedScrollAxes always returns 0 in this class, so canScrollVertical is
                // false and only the slop test decides.
                final boolean canScrollVertical = (SCROLL_AXIS_VERTICAL & getNestedScrollAxes()) != 0;
                // For example, with lastMotionY 100, moveY 120 and a slop of 16, yDiff is 20 and
                // the gesture is taken as a drag.
                if (yDiff > touchSlop && !canScrollVertical) {
                    isBeingDragged = true;
                    lastMotionY = moveY;
                    ensureVelocityTracker();
                    velocityTracker.addMovement(ev);
                    nestedYOffset = 0;
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        // This stops ancestors from stealing the rest of the gesture once the drag
                        // is claimed.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                moveY = (int) ev.getY();
                lastMotionY = moveY;
                activePointerId = ev.getPointerId(0);

                initVelocityTracker();
                velocityTracker.addMovement(ev);

                // If being flinged and user touches the screen, initiate drag; otherwise don't.
                scroller.computeScrollOffset();
                // A touch while a fling is still running is taken as a drag, so the gesture is
                // intercepted from its first event.
                isBeingDragged = !scroller.isFinished();
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isBeingDragged = false;
                activePointerId = INVALID_POINTER;
                recycleVelocityTracker();
                // Y is held to the range from 0 to getScrollRange, with X fixed at 0. If the
                // position is outside that range, a spring-back animation starts and a redraw is
                // scheduled.
                if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            default:
                break;
        }

        // True routes the rest of the gesture to onTouchEvent instead of to children.
        return isBeingDragged;
    }

    @Override
    public int getNestedScrollAxes() {
        // onInterceptTouchEvent relies on this fixed 0 when it computes canScrollVertical.
        return 0;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        ensureVelocityTracker();

        // The copy takes the window offset, so the original event reaches super unchanged. The
        // copy is recycled at the end.
        final MotionEvent vtev = MotionEvent.obtain(ev);

        final int action = MotionEventCompat.getActionMasked(ev);

        // The offset is reset before it is applied, so a new gesture starts with no shift.
        if (action == MotionEvent.ACTION_DOWN) {
            nestedYOffset = 0;
        }
        vtev.offsetLocation(0, nestedYOffset);

        int moveY;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Touching during a fling stops the fling and takes the gesture as a drag.
                isBeingDragged = !scroller.isFinished();
                if (isBeingDragged) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                // Remember where the motion event started
                moveY = (int) ev.getY();
                lastMotionY = moveY;
                activePointerId = ev.getPointerId(0);

                startNestedScroll(SCROLL_AXIS_VERTICAL);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    Log.e(TAG, "Invalid pointerId=" + activePointerId + " in onTouchEvent");
                    break;
                }

                moveY = (int) ev.getY(activePointerIndex);
                // A finger moving up gives a positive delta. For example, with lastMotionY 200 and
                // moveY 180, deltaY is 20.
                int deltaY = lastMotionY - moveY;

                // By argument position, scrollOffset receives what the parent consumed and
                // scrollConsumed receives this view's shift in the window.
                if (dispatchNestedPreScroll(0, deltaY, scrollOffset, scrollConsumed)) {
                    deltaY -= scrollOffset[1];
                    vtev.offsetLocation(0, scrollConsumed[1]);
                    nestedYOffset += scrollConsumed[1];
                }

                if (!isBeingDragged && Math.abs(deltaY) > touchSlop) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    isBeingDragged = true;

                    if (dragListener != null) {
                        // The listener gets the full delta before the slop is taken off.
                        dragListener.onDragStarted(deltaY);
                    }

                    // Removing the slop starts the drag from the slop boundary. A delta of 30 with
                    // a slop of 8 leaves 22, and -30 leaves -22.
                    if (deltaY > 0) {
                        deltaY -= touchSlop;
                    } else {
                        deltaY += touchSlop;
                    }
                }

                // lastMotionY is corrected by the window shift so the next delta does not count
                // the view's own movement as finger movement.
                if (isBeingDragged) {
                    // Follow the motion event
                    lastMotionY = moveY - scrollConsumed[1];

                    final int oldY = getScrollY();
                    // Nothing scrolls between the two reads, so newScrollY is 0 and the whole
                    // delta is offered to the parent as unconsumed.
                    final int newScrollY = getScrollY() - oldY;
                    final int newUnconsumed = deltaY - newScrollY;

                    if (dispatchNestedScroll(0, newScrollY, 0, newUnconsumed, scrollConsumed)) {
                        lastMotionY -= scrollConsumed[1];
                        vtev.offsetLocation(0, scrollConsumed[1]);
                        nestedYOffset += scrollConsumed[1];
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Units of 1000 give pixels per second, capped at the device's maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
                    final int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
                    if (Math.abs(initialVelocity) > minimumFlingVelocity) {
                        // The sign is flipped because an upward finger fling has negative velocity
                        // but must raise the scroll position.
                        flingAndDispatch(-initialVelocity);
                    } else if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                }

                activePointerId = INVALID_POINTER;
                // resetTouchState also notifies the listener and stops the nested scroll.
                resetTouchState();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Spring-back on cancel needs both an active drag and at least one child view.
                if (isBeingDragged && getChildCount() > 0) {
                    if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                }
                activePointerId = INVALID_POINTER;
                resetTouchState();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                // After onSecondaryPointerUp may have switched pointers, Y is reread for the
                // pointer that now leads.
                lastMotionY = (int) ev.getY(ev.findPointerIndex(activePointerId));
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                moveY = (int) ev.getY(index);
                lastMotionY = moveY;
                // The newest finger becomes the active pointer, and its position becomes the
                // baseline for the next delta.
                activePointerId = ev.getPointerId(index);
                break;
            }
            default:
                break;
        }

        // The tracker is null after up or cancel, because resetTouchState recycled it.
        if (velocityTracker != null) {
            velocityTracker.addMovement(vtev);
        }
        vtev.recycle();

        // The original event always reaches the WebView, so the page keeps its own scrolling and
        // link handling.
        return super.onTouchEvent(ev);
    }


    private void flingAndDispatch(final int velocityY) {
        // The view flings itself unless it is already at the edge it is flinging toward
        final int scrollY = getScrollY();
        // For example, a fling toward the top with scrollY 0 and negative velocity gives false,
        // because the view is already at that edge.
        final boolean canFling = (scrollY > 0 || velocityY > 0) && (scrollY < getScrollRange() || velocityY < 0);

        // If the parent consumes the whole fling in pre-fling, nothing else happens. Otherwise the
        // parent hears whether this view will fling.
        if (!dispatchNestedPreFling(0, velocityY)) {
            dispatchNestedFling(0, velocityY, canFling);
            if (canFling) {
                startFlingAnimation(velocityY);
            }
        }
    }

    public void startFlingAnimation(final int velocityY) {
        if (getChildCount() > 0) {
            // The fling range runs from 0 to the first child's height minus the visible height,
            // never below 0. Half the visible height is allowed as vertical overscroll.
            final int height = getHeight() - getPaddingBottom() - getPaddingTop();
            final int bottom = getChildAt(0).getHeight();

            scroller.fling(
                    getScrollX(), getScrollY(),
                    0, velocityY,
                    0, 0,
                    0, Math.max(0, bottom - height),
                    0, height / 2
            );
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

}
