/*
 * Hosts the four-tab main screen: a RadioGroup and a ViewPager kept in step, holding the message,
 * match, nearby-list and profile pages. onCreate quits at once when the activity is not the task
 * root. Otherwise it binds the views, builds the pager and shows the match tab. It asks for
 * location permission when logged in, binds the device and handles chat pushes when a current user
 * exists, and connects billing. Location fixes and denials go to the StartupCloudService, and
 * onNewUser and refreshFragments reload the nearby and match tabs. UserSession updates the unread
 * badge through a listener added in onResume and removed in onPause.
 */
package com.torletor.onenight.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import contract.DataView;
import views.LocationView;
import views.StartupView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.android.billingclient.api.Purchase;
import com.dailycation.base.widget.UnreadRadioButton;
import com.google.android.gms.maps.model.LatLng;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.latest.LatestFragment;
import com.torletor.onenight.ui.match.MatchFragment;
import com.torletor.onenight.ui.me.MeFragment;
import com.torletor.onenight.ui.message.ChatListActivity;
import com.torletor.onenight.ui.message.MessageFragment;
import com.torletor.onenight.ui.setting.MapsActivity;
import com.torletor.onenight.ui.user.LoginActivity;

import app.core.ImManager;
import app.model.UserInfo;
import app.session.UserSession;
import app.match.LocationHelper;
import app.match.StartupCloudService;
import app.util.UpdateUtils;
import app.resources.PurchaseListener;
import billing.BillingManager;
import billing.BillingListener;
import event.RefreshListener;
import app.account.AccountPresenter;
import app.account.LocationListener;
import dialog.BindDialog;
import base.BaseActivity;
import common.ToastUtil;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements RefreshListener, LocationListener, BillingListener, PurchaseListener, DataView, LocationView, StartupView {
    /**
     * Key of a boolean extra that any returning activity can set to make the nearby and match tabs
     * reload.
     */
    public static String EXTRA_REFRESH = "extra_refresh";
    /**
     * Time of the last back press that showed the exit toast; onBackPressed compares against it.
     */
    private long lastBackPressTime;
    FragmentManager fragmentManager;

    /**
     * Created only in registerDevice, which runs when a current user exists; released in
     * onDestroy.
     */
    private AccountPresenter deviceRegistrar;

    @BindView(R.id.rg_top)
    RadioGroup rgTop;

    @BindView(R.id.view_pager)
    ViewPager mPager;

    UserInfo currentUser;

    MessageFragment messageFragment;
    MatchFragment matchFragment;
    LatestFragment latestFragment;
    MeFragment meFragment;

    private BillingManager billingHelper;

    StartupCloudService locationPresenter;

    /**
     * Created in onCreate, receives forwarded permission results and is released in onDestroy.
     */
    LocationHelper permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When another instance is already the task root, this one closes before any view or
        // helper is set up.
        if (!isTaskRoot()) {
            finish();

            return;
        }

        setContentView(R.layout.activity_main);
        locationPresenter = new StartupCloudService(this);
        permissionHelper = new LocationHelper(this);
        UpdateUtils.showUpdateDialog(this, 1888);
        UserSession session = UserSession.instance;
        currentUser = session.getCurrentUser();
        // Views must be bound before setupViews, which wires listeners onto rgTop and mPager.
        ButterKnife.bind(this);
        setupViews(savedInstanceState);
        // Runs after setupViews, so the pager already has its adapter and the tab listener is in
        // place.
        selectMatchTab();
        if (session.isLoggedIn()) {
            requestLocationPermission();
        }
        if (currentUser != null) {
            registerDevice();
            handleChatPush();
            checkLocationEnabled(currentUser);
        }
        locationPresenter.onStart();
        billingHelper = new BillingManager(this);
        billingHelper.connect(context);
    }

    @Override
    public void onUserUpdated(UserInfo user) {
        // This method and onUnreadCountChanged both ignore their argument and read the session's
        // total, so the badge always shows that total.
        updateUnreadCount(UserSession.instance.getTotalUnreadCount());
    }

    @Override
    public void onLocationDenied() {
        showLocationPermissionDialog();
        if (locationPresenter != null) {
            // A denial is still reported to the presenter, with no point and both flags false.
            locationPresenter.updateLocation(null, false, false);
        }
    }

    public void selectMatchTab() {
        // Page 1 and rb_match both mean the match tab; checking the button also fires the tab
        // listener and its animation.
        mPager.setCurrentItem(1);
        rgTop.check(R.id.rb_match);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (currentUser == null) {
            return;
        }

        ParseGeoPoint geoPoint = null;
        boolean isMocked = false;
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            // A latitude outside -90..90 leaves geoPoint null and isMocked false, and so does NaN,
            // because every comparison with NaN is false. The presenter is still called, with the
            // last flag true: for example, latitude 91 gives updateLocation(null, false, true).
            if (lat >= -90 && lat <= 90) {
                geoPoint = new ParseGeoPoint(lat, lng);
                isMocked = location.isFromMockProvider();
            }
        }
        if (locationPresenter != null) {
            locationPresenter.updateLocation(geoPoint, isMocked, true);
        }
    }

    @Override
    public void onUnreadCountChanged(int count) {
        updateUnreadCount(UserSession.instance.getTotalUnreadCount());
    }

    public void updateUnreadCount(int count) {
        // Expects the first child of rgTop to be the UnreadRadioButton that holds the message
        // tab's badge; the cast fails otherwise.
        UnreadRadioButton rbChat = (UnreadRadioButton) rgTop.getChildAt(0);
        rbChat.setUnreadCount(count);
    }

    public void showLocationPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.loc_permisson));
        builder.setMessage(getString(R.string.enable_loc_tip));
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.goto_setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // Opens the app's own settings page only when some activity can handle it,
                        // then asks for the permission again right away, without waiting for the
                        // user to come back.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                        requestLocationPermission();
                    }
                });
        builder.setNegativeButton(getString(R.string.retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestLocationPermission();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onBindRequired() {
        BindDialog bindDialog = new BindDialog();
        bindDialog.show(getSupportFragmentManager(), "bind_dialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1009 carries a LatLng picked on the map; it is stored as the pinned
        // location only while logged in.
        if (requestCode == 1009 && data != null) {
            LatLng latLng = data.getParcelableExtra(MapsActivity.EXTRA_LOCATION);
            if (latLng != null) {
                UserSession session = UserSession.instance;
                if (session.isLoggedIn()) {
                    session.setPinnedLocation(new ParseGeoPoint(latLng.latitude, latLng.longitude));
                }
            }
        }
        // This check ignores the request code, so a result from any child activity can reload both
        // tabs if it sets the flag.
        if (data != null) {
            boolean needRefresh = data.getBooleanExtra(MainActivity.EXTRA_REFRESH, false);
            if (needRefresh) {
                if (latestFragment != null) {
                    latestFragment.refresh();
                }
                if (matchFragment != null) {
                    matchFragment.loadMatches();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // With a 2000 ms window: a press at 10000 ms, after a last toast at 0, shows the toast and
        // stores 10000; a second press at 11500 comes 1500 ms later and exits.
        if (now - lastBackPressTime > 2000) {
            Toast.makeText(this, R.string.press_to_exit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = now;
        } else {
            super.onBackPressed();
        }
    }

    public boolean ensureLoggedIn() {
        // Called from onResume, so every return to this screen sends a user with no login or no
        // profile photo to LoginActivity and closes this one.
        if (!UserSession.instance.isLoggedIn() || !UserSession.instance.hasProfilePhoto()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result goes back to the helper that made the request.
        if (permissionHelper != null) {
            permissionHelper.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    public void handleChatPush() {
        Intent intent = getIntent();
        // The push payload is a JSON string under the "com.parse.Data" extra of the launch intent.
        // A payload that is not JSON, or that has no "action" key, throws JSONException and is
        // only logged.
        String data = intent.getStringExtra("com.parse.Data");
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String action = jsonObject.getString("action");
                if ("chat".equals(action)) {
                    startActivity(new Intent(context, ChatListActivity.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void registerDevice() {
        deviceRegistrar = new AccountPresenter(this);
        // The device_type string resource is passed as the device kind; the registrar is kept so
        // onDestroy can release it.
        deviceRegistrar.checkNeedBind(getString(R.string.device_type));
    }

    public void checkLocationEnabled(UserInfo user) {
        if (user == null) {
            return;
        }
        ParseGeoPoint location = user.getLocation();
        // A stored point at exactly (0, 0) counts as no location, the same as null, and only
        // triggers a reminder toast.
        boolean isValid = location != null && !(location.getLatitude() == 0 && location.getLongitude() == 0);
        if (!isValid) {
            ToastUtil.show(getString(R.string.enable_loc));
        }
    }

    public void setupTabListener() {
        rgTop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each tab button to page index 0 to 3; any other id leaves the page
                // unchanged.
                switch (checkedId) {
                    case R.id.rb_message:
                        mPager.setCurrentItem(0);
                        break;
                    case R.id.rb_match:
                        mPager.setCurrentItem(1);
                        break;
                    case R.id.rb_list:
                        mPager.setCurrentItem(2);
                        break;
                    case R.id.rb_me:
                        mPager.setCurrentItem(3);
                        break;
                }
                // Only a button that is now checked is animated.
                RadioButton rb = findViewById(checkedId);
                if (rb.isChecked()) {
                    tabAnimation(rb);
                }
            }
        });
    }

    public void initViewPager(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
        // After a restore, the FragmentManager has already re-created the pages under the pager's
        // tags, so they are looked up and reused rather than created twice. The null checks below
        // cover a fresh start or a page that was never created.
        if (savedInstanceState != null) {
            messageFragment = (MessageFragment) fragmentManager.findFragmentByTag(getFragmentTag(mPager.getId(), 0));
            matchFragment = (MatchFragment) fragmentManager.findFragmentByTag(getFragmentTag(mPager.getId(), 1));
            latestFragment = (LatestFragment) fragmentManager.findFragmentByTag(getFragmentTag(mPager.getId(), 2));
            meFragment = (MeFragment) fragmentManager.findFragmentByTag(getFragmentTag(mPager.getId(), 3));
        }
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
        }

        if (matchFragment == null) {
            matchFragment = new MatchFragment();
        }
        if (latestFragment == null) {
            latestFragment = new LatestFragment();
        }
        if (meFragment == null) {
            meFragment = new MeFragment();
        }

        Fragment[] fragments = new Fragment[]{messageFragment, matchFragment, latestFragment, meFragment};
        mPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // A limit of 4 with four pages keeps every page's fragment attached while the user
        // switches tabs, so the references above stay usable for refresh calls.
        mPager.setOffscreenPageLimit(4);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping keeps the radio buttons in step. Page 0 refreshes the user and then
                // updates the message page and the badge in the callback. Page 3 starts a refresh
                // with no callback and binds whatever user the session holds at that moment.
                switch (position) {
                    case 0:
                        rgTop.check(R.id.rb_message);
                        UserSession.instance.refreshCurrentUser(new GetCallback<UserInfo>() {
                            @Override
                            public void done(UserInfo object, ParseException e) {
                                if (messageFragment != null) {
                                    messageFragment.refreshUserInfo();
                                }
                                updateUnreadCount(UserSession.instance.getTotalUnreadCount());
                            }
                        });
                        break;
                    case 1:
                        rgTop.check(R.id.rb_match);
                        break;
                    case 2:
                        rgTop.check(R.id.rb_list);
                        break;
                    case 3:
                        rgTop.check(R.id.rb_me);
                        UserSession session = UserSession.instance;
                        session.refreshCurrentUser(null);
                        if (meFragment != null) {
                            meFragment.bindUser(session.getCurrentUser());
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // Tag under which the pager adapter registers the fragment at the given position
    private String getFragmentTag(int viewId, long position) {
        // Matches FragmentPagerAdapter's naming: position 2 of the pager gives "android:switcher:"
        // plus the pager id plus ":2".
        return "android:switcher:" + viewId + ":" + position;
    }

    public void tabAnimation(View target) {
        SpringForce spring = new SpringForce(0f)
                // 设置阻尼值
                .setDampingRatio(0.2f)
                // 设置刚度
                .setStiffness(1500f);
        SpringAnimation springAnim = new SpringAnimation(target,
                DynamicAnimation.TRANSLATION_X).setSpring(spring);
        // Starts 20 px left of the rest position and springs back to 0. A damping ratio of 0.2 is
        // well below 1, so the button overshoots and wobbles before settling.
        springAnim.setStartValue(-20f);
        springAnim.start();
    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void setLoading(boolean show) {

    }

    @Override
    public void onPriceLoaded(String price) {

    }

    public void requestLocationPermission() {
        permissionHelper.requestLocation(this, false);
    }

    @Override
    public void showLoading(boolean isLoading) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onPurchased(Purchase purchase) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These null checks matter because onCreate returns early for a non-root instance and
        // leaves the helpers unset.
        if (deviceRegistrar != null) {
            deviceRegistrar.release();
        }
        if (billingHelper != null) {
            billingHelper.disconnect();
        }
        ImManager.getInstance().removeConversationListener(this);
        if (locationPresenter != null) {
            locationPresenter.detach();
        }
        if (permissionHelper != null) {
            permissionHelper.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sending the back key through onBackPressed and returning true applies the
            // double-press rule and consumes the key.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setupViews(Bundle savedInstanceState) {
        setupTabListener();
        initViewPager(savedInstanceState);
        // Added here and removed in onDestroy.
        ImManager.getInstance().addConversationListener(this);
    }

    @Override
    public void onNewUser() {
        // The server has just stored this user's first location: reload the user, then the
        // location-based tabs.
        UserSession.instance.refreshCurrentUser(new GetCallback<UserInfo>() {
            @Override
            public void done(UserInfo object, ParseException e) {
                refreshFragments();
            }
        });
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with addListener in onResume, so session callbacks arrive only while the screen is
        // in the foreground.
        UserSession.instance.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the check fails the activity is already finishing; the listener is still added
        // below and removed again in onPause.
        if (ensureLoggedIn()) {
            UserSession session = UserSession.instance;
            currentUser = session.getCurrentUser();
            updateUnreadCount(session.getTotalUnreadCount());
        }
        UserSession.instance.addListener(this);
    }

    @Override
    public void refreshFragments() {
        // Reloads only when both fragments exist, so neither tab is refreshed alone.
        if (latestFragment != null && matchFragment != null) {
            latestFragment.refresh();
            matchFragment.loadMatches();
        }
    }
}
