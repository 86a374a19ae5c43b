/*
 * Manages one shared PopupWindow at a time through a lazily created singleton. A caller runs
 * show() to bind the anchor and activity and inflate the content, may adjust the result with the
 * setters, and then calls display(). display() builds the window and posts the actual showing to
 * the anchor view's queue. show() resets the delay, gravity, height mode and drop-down mode, but
 * animationStyle and focusable carry over from earlier uses. A positive delay schedules an
 * automatic dismiss of the window it was set for.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.torletor.onenight.R;

public class PopupManager {

    private static PopupManager instance;

    /**
     * Set by display() and cleared by dismiss(). show() uses it to close a popup that is still up
     * before reusing the instance.
     */
    private boolean showing = false;
    public static int DEFAULT_GRAVITY = Gravity.TOP;
    private int gravity = DEFAULT_GRAVITY;

    private PopupWindow popupWindow;
    private View anchorView;
    private View contentView;
    private Activity activity;
    /**
     * Null keeps the window's default animation.
     */
    private Integer animationStyle;
    private boolean focusable;
    private boolean useDropDown;

    private int dismissDelay = 1500;

    private RelativeLayout cancelLayout;

    //auto dismiss after delay - 0 for none (will dismiss manually)
    private int delay = 0;

    private boolean fullHeight;
    private String className = getClass().getName();

    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    /**
     * Any popup still showing is dismissed first, so only one popup from this class is on screen
     * at a time.
     */
    public static PopupManager show(View anchorView, Activity activity, int gravity, int layoutId) {
        if (instance == null) {
            instance = new PopupManager();
        } else if (instance.showing) {
            instance.dismiss();
        }

        instance.anchorView = anchorView;
        instance.activity = activity;
        // Needs the activity assigned just above; without it, no view is inflated.
        instance.inflateLayout(layoutId);
        instance.setDelay(0);
        instance.setGravity(gravity);
        instance.fullHeight = false;
        instance.useDropDown = false;
        return instance;
    }

    /**
     * Exceptions are swallowed, so this does nothing harmful before display() has ever created a
     * window.
     */
    public void dismiss() {
        try {
            popupWindow.dismiss();
            showing = false;
            useDropDown = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops the references to the activity and views. A later display() needs show() to set them
     * again.
     */
    public void release() {
        activity = null;
        anchorView = null;
        contentView = null;
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void inflateLayout(int layoutId) {
        if (activity != null) {
            LayoutInflater inflater = (LayoutInflater) activity.getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(layoutId, null);
            // Null when the inflated layout has no view with id rlCancel.
            cancelLayout = contentView.findViewById(R.id.rlCancel);
        }
    }

    public void display() {
        if (activity != null && anchorView != null && contentView != null) {
            showing = true;
            // fullHeight picks MATCH_PARENT; otherwise the popup wraps its content. The width
            // always matches the parent.
            int height = fullHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, focusable);
            if (animationStyle != null) {
                popupWindow.setAnimationStyle(animationStyle);
            }

            // Showing is deferred to the anchor's message queue, so it happens after work already
            // queued there, such as layout.
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    if (useDropDown) {
                        popupWindow.showAsDropDown(anchorView, 0, 0);
                    } else {
                        popupWindow.showAtLocation(anchorView, gravity, 0, 0);
                    }
                }
            });

            scheduleDismiss(delay);
        }
    }

    private void scheduleDismiss(int delay) {
        if (delay > 0) {
            // The no-argument Handler uses the calling thread's Looper, so display() must run on a
            // thread that has one, normally the main thread.
            Handler handler = new Handler();
            // Captured so the timer can tell whether the popup it was set for is still the current
            // one.
            final PopupWindow window = popupWindow;

            // Define the code block to be executed
            Runnable runnableCode = new Runnable() {
                @Override
                public void run() {
                    // Only the popup this timer was set for: a newer one keeps its own time.
                    if (popupWindow == window) {
                        dismiss();
                    }
                }
            };

            handler.postDelayed(runnableCode, delay);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
}
