/*
 * Callbacks a media view implements to receive drag, fling and pinch-scale gestures.
 */
package app.gesture;

/**
 * Receives the gestures TouchGestureHandler recognises on a media view.
 */
interface MediaView {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
