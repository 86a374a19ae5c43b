/*
 * Single-method callback; data is untyped, so receivers cast it to whatever the reporting screen
 * sends.
 */
package callback;

/**
 * Receives the result of a screen that reports back through a static callback.
 */
public interface SuccessCallback {
    void onSuccess(Object data);
}
