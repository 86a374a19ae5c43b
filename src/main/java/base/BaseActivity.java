/*
 * Subclasses that call setupToolbar and showBackButton get an up arrow whose press runs
 * onBackPressed. Between onResume and onPause, a receiver listens for the push broadcast action
 * and shows each push as a timed popup over the window. context is set in onCreate, so it can only
 * be used from then on.
 */
package base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.torletor.onenight.R;
import com.torletor.onenight.service.MyFirebaseMessagingService;

import app.util.PopupManager;
import app.util.PreferenceStore;

/**
 * Activity base: keeps the activity as {@link #context}, sets up the toolbar with a back arrow
 * that leaves the screen, and while shown pops up the pushes that arrive (in-app notification).
 */
public class BaseActivity extends AppCompatActivity {

    protected Context context;

    /** A push's title and body at the top of this screen for a few seconds, unless in-app notification is off. */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The preference is read at each arrival, so switching in-app notification off takes
            // effect for the next push without re-registering.
            if (!PreferenceStore.isInAppNotify(context)) {
                return;
            }
            PopupManager popup = PopupManager.show(getWindow().getDecorView(), BaseActivity.this,
                    PopupManager.DEFAULT_GRAVITY, R.layout.popup_message);
            View view = popup.getContentView();
            ((TextView) view.findViewById(R.id.tv_title)).setText(intent.getStringExtra(MyFirebaseMessagingService.titleExtra));
            ((TextView) view.findViewById(R.id.tv_content)).setText(intent.getStringExtra(MyFirebaseMessagingService.bodyExtra));
            popup.setDelay(3000);
            popup.display();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and not exported, so only the app's own broadcasts reach it,
        // and only while this screen is in front.
        ContextCompat.registerReceiver(this, messageReceiver,
                new IntentFilter(MyFirebaseMessagingService.broadcastAction), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        // Every onPause follows an onResume, so the receiver is registered here; unregistering one
        // that isn't registered would throw.
        unregisterReceiver(messageReceiver);
        super.onPause();
    }

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public void showBackButton() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is null until setupToolbar (or the theme) supplies an action bar,
        // and then no arrow is shown.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void enableBackNavigation() {
        showBackButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow that showBackButton enables; pressing it behaves like
        // the system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
