/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on a MediaView listener.
 * onTouchEvent feeds each event first to a ScaleGestureDetector, whose listener reports scale
 * factor and focus point, then to handleTouch, which follows a single active pointer. handleTouch
 * records a start point on down, declares a drag once movement passes the touch slop, reports
 * deltas while dragging, and on up measures velocity to decide on a fling. A VelocityTracker is
 * obtained on each down and recycled on up or cancel.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class TouchGestureHandler {
    private MediaView listener;
    private final float touchSlop;
    private final float minFlingVelocity;
    private float lastX;
    private float lastY;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Id of the followed pointer, or -1 when no gesture is active; handleTouch maps it back to
     * activePointerIndex after every event.
     */
    private int activePointerId = -1;
    private int activePointerIndex = 0;
    private VelocityTracker velocityTracker;
    private boolean dragging;

    /**
     * If the stored index is rejected, for example -1 from findPointerIndex, this falls back to
     * the event's first pointer.
     */
    private float getPointerX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    private float getPointerY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }

    }

    private boolean handleTouch(MotionEvent ev) {
        float x;
        float y;
        // Masking drops the pointer-index bits, so secondary finger downs and ups reach the
        // ACTION_POINTER cases.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                //init velocityTracker
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                //record the current touch point
                lastX = getPointerX(ev);
                lastY = getPointerY(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                x = getPointerX(ev);
                y = getPointerY(ev);

                // Calculate the distance moved
                final float dx = x - lastX;
                final float dy = y - lastY;

                // Move >= touchSlop, can start dragging.
                if (!dragging) {
                    // Example: with a slop of 8 px, a move of dx 3, dy 4 is 5 px and starts no
                    // drag; dx 6, dy 8 is 10 px and does.
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                // Moves below the slop are not added to the tracker, so only the down event and
                // dragging moves shape the fling velocity.
                if (dragging) {
                    listener.onDrag(dx, dy);
                    // Record the current touch point
                    lastX = x;
                    lastY = y;

                    // Calculate the current velocity, add the gesture
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                // Recycle Velocity Tracker
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                if (dragging) {
                    if (velocityTracker != null) {
                        // The release point is recorded and added so both the final velocity and
                        // the fling start include it.
                        lastX = getPointerX(ev);
                        lastY = getPointerY(ev);
                        velocityTracker.addMovement(ev);
                        // Calculate the current velocity (per second)
                        // Note: The units will eventually be pix/s, not pix/ms
                        velocityTracker.computeCurrentVelocity(1000);
                        final float vX = velocityTracker.getXVelocity();
                        final float vY = velocityTracker.getYVelocity();
                        // If velocity is greater than fling, start fling gesture
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When the followed finger lifts, tracking moves to index 1 if it was index 0,
                // else to index 0, and the start point moves there so the next delta does not
                // jump.
                int pointerIndex = PointerUtil.getPointerIndex(ev.getAction());
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
        }

        // Recomputed after every event because indices shift as fingers come and go; with no
        // active pointer it looks up id 0.
        activePointerIndex = ev
                .findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        return true;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = true;
        try {
            // The scale detector is fed before handleTouch, so it sees every event whatever the
            // drag state.
            scaleDetector.onTouchEvent(ev);
            handled = handleTouch(ev);
        } catch (IllegalArgumentException iae) {
            // Invalid pointer data is ignored and the event counts as handled
        }
        return handled;
    }

    /**
     * Stays true after the gesture ends until the next down resets it.
     */
    public boolean isDragging() {
        return dragging;
    }

    public boolean isScaleInProgress() {
        return scaleDetector.isInProgress();
    }

    TouchGestureHandler(Context context, MediaView listener) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
        this.listener = listener;
        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Skipping a NaN or infinite factor by returning false tells the detector to keep
                // accumulating until a usable event arrives.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the detector go on to deliver onScale calls for this pinch.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }
}
