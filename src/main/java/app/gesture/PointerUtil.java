/*
 * Single helper that reads a pointer index out of a MotionEvent action value.
 */
package app.gesture;

import android.view.MotionEvent;

class PointerUtil {

    // Index of the pointer that went down or up, taken from the action's pointer-index bits
    static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
