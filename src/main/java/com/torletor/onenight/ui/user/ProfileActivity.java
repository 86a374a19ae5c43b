/*
 * Runs both first-time registration and profile editing, choosing the mode from the
 * "extra_register" boolean intent extra. Dialogs, click handlers and the bio watcher store the
 * user's choices in fields such as name, age, gender, bio and selectedHeight, and
 * submitRegistration or saveProfile later hands them to the AccountPresenter. Picked images are
 * compressed on an IO thread, saved as a ParseFile, and only then passed to a presenter.
 * Registration mode shows a single avatar image and collects location. Edit mode shows a
 * three-column grid holding the avatar, the user's photos and review photos, which MediaPresenter
 * updates through callbacks.
 */
package com.torletor.onenight.ui.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dailycation.base.widget.SettingItemView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.SaveCallback;
import com.torletor.onenight.MyApplication;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import base.BaseActivity;
import profile.ProfileContract;
import profile.ProfileLoadListener;
import dialog.AgeDialog;
import dialog.SexDialog;
import app.dialog.InputNameDialog;
import app.model.ExtendUserObject;
import app.model.MediaItem;
import app.model.UserInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import id.zelory.compressor.Compressor;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import app.util.PermissionHelper;
import app.account.AccountPresenter;
import app.account.MediaPresenter;
import app.account.PhotoAdapter;
import app.account.ProfileView;
import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;
import app.session.LocationManager;
import app.session.UserSession;
import common.ToastUtil;

public class ProfileActivity extends BaseActivity implements ProfileView, InputNameDialog.InputNameListener,
        AgeDialog.AgeListener, SexDialog.SexListener, ProfileContract, ProfileLoadListener {

    /**
     * Request code for the Instagram connection screen; onActivityResult matches it to refresh the
     * profile when that screen returns RESULT_OK.
     */
    private static final int REQUEST_INS = 202;
    @BindView(R.id.toolBar)
    Toolbar toolBar;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.siv_age)
    SettingItemView sivAge;
    @BindView(R.id.siv_gender)
    SettingItemView sivGener;
    @BindView(R.id.siv_hw)
    SettingItemView sivHeight;
    @BindView(R.id.et_bio)
    EditText etBio;
    @BindView(R.id.siv_name)
    SettingItemView sivName;
    @BindView(R.id.pb)
    ProgressBar pb;
    @BindView(R.id.btn_ins)
    Button btnIns;

    @BindView(R.id.rv_medias)
    RecyclerView rvPhotos;

    /**
     * Null means the user has not touched the value; saveProfile returns without doing anything
     * when every one of these edit fields is still null.
     */
    String name;
    String bio;

    Integer age;
    Integer gender;
    private String photoPath;

    /**
     * Read from the intent in initViews, which onCreate calls before it decides whether to call
     * loadProfile.
     */
    private boolean registering;

    /**
     * Says what the next picked image is for when editing: 0 uploads it as the avatar, -1 adds it
     * to the photo grid. onPhotoClicked sets it before the chooser result arrives in
     * onActivityResult.
     */
    private int pickSource;

    /**
     * This field and the three below are filled only by the startLocationUpdates callbacks and are
     * passed to register; locationEnabled stays true unless location is denied.
     */
    ParseGeoPoint location;
    boolean mockLocation;
    Address lastAddress;
    boolean locationEnabled = true;
    /**
     * profileHeight is the stored index loaded from the user; selectedHeight is the user's new
     * pick and is the only one sent to the presenter.
     */
    private Integer profileHeight;
    Integer selectedHeight;

    private PhotoAdapter photoAdapter;
    private EasyImage mediaPicker;

    private MediaPresenter mediaPresenter;

    private void showSexDialog() {
        SexDialog dialog = new SexDialog();
        dialog.show(getSupportFragmentManager(), "sex_dialog");
    }

    /**
     * Both heights are indices into the height string array, not measurements.
     */
    public void showHeightDialog() {
        // Picks the starting index: the user's new pick first, then the stored height, then a
        // gender default. For example, with neither height set and gender 2 the picker opens at
        // 44; with gender 1 it opens at 54; otherwise it stays at 49.
        int idx = 49;
        if (selectedHeight != null) {
            idx = selectedHeight;
        } else if (profileHeight != null) {
            idx = profileHeight;
        } else {
            int gender = 0;
            UserInfo currentUser = UserSession.instance.getCurrentUser();
            // The signed-in user's gender takes precedence over the value chosen on this screen.
            if (currentUser != null) {
                gender = currentUser.getGender();
            } else {
                if (this.gender != null) {
                    gender = this.gender;
                }
            }
            if (gender == 1) {
                idx = 54;
            } else if (gender == 2) {
                idx = 44;
            }

        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_hw, null, false);
        final NumberPicker picker = view.findViewById(R.id.picker_height);
        picker.setDisplayedValues(getResources().getStringArray(R.array.height));
        picker.setMinValue(0);
        // The picker range matches the array exactly, so getValue always returns a valid index
        // into it.
        picker.setMaxValue(getResources().getStringArray(R.array.height).length - 1);
        picker.setValue(idx);
        builder.customView(view, false);

        builder.title(R.string.height);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                selectedHeight = picker.getValue();
                showHeight(selectedHeight);
            }
        });

       builder.show();
    }

    @Override
    public void setAge(int age) {
        sivAge.setContent(String.valueOf(age));
        this.age = age;
    }

    public void showAgeDialog() {
        AgeDialog ageDialog = new AgeDialog();
        ageDialog.show(getSupportFragmentManager(), "choose_age");
    }

    public void showNameDialog() {
        InputNameDialog inputNameDialog = new InputNameDialog();
        inputNameDialog.setTitle(getString(R.string.name));
        inputNameDialog.setDefaultText(sivName.getContent());
        // onInputResult only accepts results with this same code 1001.
        inputNameDialog.setRequestCode(1001);
        inputNameDialog.show(getSupportFragmentManager(), "input_name");
    }

    @Override
    public void setGender(int gender) {
        // Any value other than 1 is labelled female here.
        sivGener.setContent(getString(gender == 1 ? R.string.male : R.string.female));
        this.gender = gender;
    }

    public void pickImage() {
        // 201 is the code that onRequestPermissionsResult checks so it can retry this call once
        // permission is granted.
        if (PermissionHelper.requestCameraPermissions(this, 201)) {
            mediaPicker.openChooser(this);
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's result is handled on every call, together with the REQUEST_INS check below.
        mediaPicker.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onMediaFilesPicked(MediaFile[] files, MediaSource source) {
                if (files != null && files.length > 0) {
                    String filePath = files[0].getFile().getPath();
                    // A path ending in ".null" is rejected before the extension check below, which
                    // would otherwise append ".jpg" to it.
                    if (filePath.endsWith(".null")) {
                        ToastUtil.showMessage("Photo is not available,Please use another one.");
                        return;
                    }
                    // Adds ".jpg" when none of the five image extensions is present, for example
                    // ".../IMG_1" becomes ".../IMG_1.jpg". uploadPhotoFile relies on this because
                    // it copies the text after the last dot into the compressed file name.
                    if (!filePath.endsWith(".jpg") && !filePath.endsWith(".png") &&
                            !filePath.endsWith(".jpeg") && !filePath.endsWith(".gif") &&
                            !filePath.endsWith(".bmp"))
                        filePath = filePath + ".jpg";
                    onImageSelected(filePath);
                }
            }

            @Override
            public void onCanceled(MediaSource source) {

            }

            @Override
            public void onImagePickerError(Throwable throwable, MediaSource source) {
                throwable.printStackTrace();
            }
        });

        if (requestCode == REQUEST_INS && resultCode == RESULT_OK) {
            showLoading(true);
            // Fetches the extended user object again so that loadProfile sees the new Instagram
            // state.
            UserSession.instance.fetchEtd(new GetCallback<ExtendUserObject>() {
                @Override
                public void done(ExtendUserObject extendUserObject, ParseException e) {
                    // onDestroy sets context to null, so this check stops a late callback from
                    // touching a destroyed screen.
                    if (context == null) return;
                    showLoading(false);
                    if (e == null) {
                        loadProfile();
                    }
                }
            });
        }


    }

    @OnClick({R.id.iv_avatar, R.id.siv_age, R.id.siv_name, R.id.siv_gender, R.id.siv_hw, R.id.btn_ins})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_avatar:
                {
                    // Opening the picker is blocked while an upload or save shows progress.
                    if (!isProgressVisible()) {
                        pickImage();
                    }
                }
                break;
            case R.id.siv_age:
                showAgeDialog();
                break;
            case R.id.siv_gender:
                showSexDialog();
                break;
            case R.id.siv_hw:
                showHeightDialog();
                break;
            case R.id.siv_name:
                showNameDialog();
                break;
            case R.id.btn_ins:
                // The result comes back through onActivityResult with REQUEST_INS.
                startActivityForResult(new Intent(this, ConnectInsActivity.class), REQUEST_INS);
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presenters and the picker are created before the views are bound, because initViews and
        // the picker flows depend on them.
        profilePresenter = new AccountPresenter(this);
        mediaPresenter = new MediaPresenter(this);
        mediaPicker = new EasyImage.Builder(this)
                .setChooserTitle(getString(R.string.clear_selfie))
                .setChooserType(ChooserType.CAMERA_AND_GALLERY)
                .build();
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        initViews();
        // Registration has no profile yet to load; initViews has already set registering by this
        // point.
        if (!registering) {
            loadProfile();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Callbacks check this null value to detect that the activity is gone.
        context = null;
        LocationManager.getInstance().stopUpdates();
        profilePresenter.release();
        if (mediaPresenter != null)
            mediaPresenter.detach();
        // Stops and unregisters location updates, which startLocationUpdates began only in
        // registration mode.
        LocationManager.getInstance().unregister(this);
    }

    public void onDone(View view) {
        // Ignored while progress is shown, so a second tap during an upload doesn't start a second
        // submit.
        if (isProgressVisible()) return;
        if (registering) {
            submitRegistration();
        } else {
            saveProfile();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Returns false even after handling home.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every result first, so location permission answers reach the LocationManager
        // along with the camera code.
        LocationManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 201 is the camera/storage code used by pickImage and onPhotoClicked.
            case 201:
                // camera & storage
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    showPermissionDialog(context);
                    ToastUtil.showMessageRes(R.string.no_camera_or_storage_permission);
                }
                break;

        }
    }

    /**
     * Offers to open this app's system settings page; the button does nothing if no activity can
     * resolve that intent.
     */
    public void showPermissionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.need_permission_t));
        builder.setMessage(context.getString(R.string.need_permission));
        builder.setPositiveButton(context.getString(R.string.goto_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            }
        });
        builder.create().show();
    }

    AccountPresenter profilePresenter;

    /**
     * Three columns, with a 14-pixel gap added below each cell.
     */
    public void setupPhotoGrid() {
        photoAdapter = new PhotoAdapter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        rvPhotos.setLayoutManager(layoutManager);
        rvPhotos.setAdapter(photoAdapter);
        rvPhotos.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = 14;
            }
        });
    }

    public void initViews() {
        toolBar.setTitle("");
        setSupportActionBar(toolBar);
        setupPhotoGrid();
        // Must be read before the visibility choices below and before onCreate checks it.
        registering = getIntent().getBooleanExtra("extra_register", false);

        // Gender can only be chosen while registering; edit mode hides it.
        sivGener.setVisibility(!registering ? View.GONE : View.VISIBLE);
        sivGener.setContent(getString(R.string.male));
        // These labels match the defaults that submitRegistration applies when age or gender is
        // still null, 20 and 1.
        sivAge.setContent("20");

        etBio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores the trimmed text on every change, so even clearing the box leaves bio as
                // an empty string rather than null.
                bio = editable.toString().trim();
            }
        });
        if (registering) {
            startLocationUpdates();
            sivHeight.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInputResult(int requestCode, String input) {
        if (requestCode == 1001) {
            sivName.setContent(input);
            this.name = input;
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void showLoading(boolean show) {
        // This visibility is also the busy flag that isProgressVisible reads.
        pb.setVisibility(show ? View.VISIBLE : View.GONE);
    }



    public void saveProfile() {
        // Every field is null only if the user changed nothing, so nothing is sent.
        if (photoPath == null
                && name == null
                && age == null
                && gender == null
                && bio == null
                && location == null
                && selectedHeight == null)
            return;
        // A name the user cleared arrives as an empty string and is refused; null means the name
        // is unchanged.
        if (name != null && name.length() == 0) {
            ToastUtil.showWarning(getString(R.string.name_required));
            return;
        }

        // With a photo, the presenter call waits for compression and the ParseFile upload; without
        // one it is called at once with a null file.
        if (photoPath != null) {
            showLoading(true);
            new Compressor(this)
                    .compressToFileAsFlowable(new File(photoPath))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) {
                            final ParseFile parseFile = new ParseFile(file);
                            parseFile.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    showLoading(false);
                                    if (e == null) {
                                        profilePresenter.updateProfile(parseFile, name, age, gender, bio, location, selectedHeight);
                                    } else ToastUtil.show(e.getMessage());
                                }
                            });
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            showLoading(false);
                            throwable.printStackTrace();
                        }
                    });
        } else {
            profilePresenter.updateProfile(null, name, age, gender, bio, location, selectedHeight);
        }
    }

    public void uploadPhotoFile(String path) {
        showLoading(true);
        // Keeps the extension including its dot; for example "a/b.png" gives ".png" and the file
        // name "mtp.png".
        String ext = path.substring(path.lastIndexOf("."));
        new Compressor(this)
                .compressToFileAsFlowable(new File(path), "mtp" + ext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        final ParseFile parseFile = new ParseFile(file);
                        parseFile.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                showLoading(false);
                                if (e == null) {
                                    // Only after the file save succeeds does the presenter get the
                                    // file; a failed save shows its message instead.
                                    mediaPresenter.uploadPhoto(parseFile);
                                } else ToastUtil.show(e.getMessage());
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        showLoading(false);
                        throwable.printStackTrace();
                    }
                });
    }

    public void uploadAvatarFile(String path) {
        showLoading(true);
        new Compressor(this)
                .compressToFileAsFlowable(new File(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        final ParseFile parseFile = new ParseFile(file);
                        parseFile.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                showLoading(false);
                                if (e == null) {
                                    profilePresenter.updateAvatar(parseFile);
                                } else ToastUtil.show(e.getMessage());
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        showLoading(false);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * While registering, the image is only previewed and kept for submitRegistration; while
     * editing, pickSource decides whether it is uploaded as the avatar or as a grid photo.
     */
    public void onImageSelected(String filePath) {
        if (filePath == null) return;
        if (registering) {
            photoPath = filePath;
            RequestOptions imageOptions = new RequestOptions();
            imageOptions.transform(new RoundedCorners(10));
            // Same rounded 180 by 240 preview that loadProfile uses in registration mode.
            imageOptions.override(180, 240);
            Glide.with(context)
                    .load(filePath)
                    .apply(imageOptions)
                    .into(ivAvatar);

        } else {
            if (pickSource == 0) {
                uploadAvatarFile(filePath);
            } else if (pickSource == -1) {
                uploadPhotoFile(filePath);
            }
        }
    }

    public void submitRegistration() {
        // Later checks overwrite errMsg, so when both the photo and the name are missing the user
        // sees only the name warning.
        String errMsg = null;
        String loginId = getIntent().getStringExtra("extra_login_id");
        int loginType = getIntent().getIntExtra("extra_login_type", 0);
        String loginToken = getIntent().getStringExtra("extra_login_token");
        String email = getIntent().getStringExtra("extra_email");
        if (photoPath == null) {
            errMsg = getString(R.string.please_select_photo);
        }
        if (TextUtils.isEmpty(name)) {
            errMsg = getString(R.string.name_required);
        }
        // Missing age and gender are filled with 20 and 1 before submitting, matching the labels
        // initViews shows.
        if (age == null) {
            age = 20;
        }
        if (gender == null) {
            gender = 1; //male
        }
        if (errMsg != null) {
            ToastUtil.showWarning(errMsg);
        } else {
            showLoading(true);
            new Compressor(this)
                    .compressToFileAsFlowable(new File(photoPath))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RegisterConsumer(this, loginId, loginType, loginToken, email), new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            showLoading(false);
                            throwable.printStackTrace();
                        }
                    });

        }
    }

    /**
     * Returns early if no user is signed in.
     */
    public void loadProfile() {
        UserInfo userInfo = UserSession.instance.getCurrentUser();
        if (userInfo == null) return;
        if (!registering) {
            List<MediaItem> mediaItems = userInfo.getPhotos();
            // Builds the avatar cell from the tiny photo URL, marked "avatar" so that
            // onPhotoClicked can tell it apart.
            MediaItem avatar = new MediaItem(
                    userInfo.getPhotoTinyUrl(), "avatar", "img");
            if (userInfo.isAdult())
                avatar.setSensitive(true);
            // The avatar goes in at position 0 of the list from getPhotos, making the grid's first
            // cell the one onPhotoClicked treats as avatar.
            mediaItems.add(0, avatar);
            setPhotos(mediaItems);
            // Loaded photos are appended after these through onReviewPhotosLoaded.
            mediaPresenter.loadReviewPhotos();
            ivAvatar.setVisibility(View.GONE);
            rvPhotos.setVisibility(View.VISIBLE);
        } else {
            ivAvatar.setVisibility(View.VISIBLE);
            rvPhotos.setVisibility(View.GONE);
            // Adult users see a bundled image instead of their own photo.
            if (userInfo.isAdult()) {
                RequestOptions imageOptions = new RequestOptions();
                imageOptions.transform(new RoundedCorners(10));
                imageOptions.override(180, 240);
                Glide.with(context)
                        .load(R.drawable.inapp)
                        .apply(imageOptions)
                        .into(ivAvatar);
            } else if (userInfo.getPhotoTinyUrl() != null) {
                RequestOptions imageOptions = new RequestOptions();
                imageOptions.transform(new RoundedCorners(10));
                imageOptions.override(180, 240);
                Glide.with(context)
                        .load(userInfo.getPhotoTinyUrl())
                        .apply(imageOptions)
                        .into(ivAvatar);
            }
        }


        // The fields below are filled in both modes; the gender label is female only for 2.
        int age = userInfo.getAge();
        sivAge.setContent(String.valueOf(age));
        sivName.setContent(userInfo.getName());
        sivGener.setContent(getString(userInfo.getGender() == 2 ? R.string.female : R.string.male));

        if (userInfo.getAvSg() != null) {
            // The stored value is truncated to an int index into the height array.
            profileHeight = userInfo.getAvSg().intValue();
            showHeight(profileHeight);
        }

        etBio.setText(userInfo.getBio());

        // Shown when the app flag is on, and always shown for admins.
        btnIns.setVisibility(MyApplication.getInstance().isInsEnabled() ? View.VISIBLE : View.GONE);
        if (UserSession.instance.isAdmin()) {
            btnIns.setVisibility(View.VISIBLE);
        }
        // The label depends on whether the user's Instagram is already certified.
        if (!userInfo.isInsCertified()) {
            btnIns.setText("+ Instagram Photos");
        } else {
            btnIns.setText("- Instagram Photos");
        }
    }

    public void showHeight(Integer height) {
        String[] heights = getResources().getStringArray(R.array.height);
        // Only indices from 1 to length minus 1 show a label; null, 0, negatives and out-of-range
        // values clear the text.
        if (height != null && height > 0 && height < heights.length) {
            sivHeight.setContent(heights[height]);
        } else {
            sivHeight.setContent("");
        }
    }

    @Override
    public void onRefresh() {
        loadProfile();
    }

    @Override
    public void onProfileUpdated() {
        // Tells the caller the save succeeded; onBackPressed finishes without doing this.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clears the back stack so the user cannot go back to registration from the main screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void setPhotos(List<MediaItem> mediaItems) {
        photoAdapter.setPhotos(mediaItems);
    }

    @Override
    public void onPhotoAdded(String url) {
        photoAdapter.addPhoto(new MediaItem(url, "photo", "img"));
    }

    @Override
    public void onPhotoClicked(final MediaItem item) {
        if (item == null) {
            if (PermissionHelper.requestCameraPermissions(this, 201)) {
                mediaPicker.openChooser((Activity) context);
            }
            // Set even when permission is still pending, so the pickImage retry after the grant
            // still sends the result to the right place.
            pickSource = -1;
        } else if (item.isAvatar()) {
            if (PermissionHelper.requestCameraPermissions(this, 201)) {
                mediaPicker.openChooser((Activity) context);
            }
            pickSource = 0;
        } else {
            List<String> tips = new ArrayList<>();
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.photo_title);
            tips.add(getString(R.string.delete));

            builder.items(tips);
            // The list has a single entry, so index 0 is always "delete".
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence desc) {
                    if (which == 0) {
                        if (mediaPresenter != null) {
                            mediaPresenter.deletePhoto(item);
                        }
                    }
                }
            });
            builder.show();
        }
    }

    public boolean isProgressVisible() {
        return pb.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onReviewPhotosLoaded(List<MediaItem> mediaItems) {
        // Appends after the avatar and photos that setPhotos already placed in the grid.
        photoAdapter.addPhotos(mediaItems);
    }

    @Override
    public void onPhotoRemoved(MediaItem item) {
        photoAdapter.removePhoto(item);
    }

    public void startLocationUpdates() {
            // The final false argument is passed to LocationManager unchanged.
            LocationManager.getInstance().requestLocation(this, new LocationManager.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        // Mock and real positions are both kept; mockLocation goes to register
                        // with the point.
                        mockLocation = location.isFromMockProvider();
                        ParseGeoPoint geoPoint = new ParseGeoPoint(location.getLatitude(), location.getLongitude());
                        ProfileActivity.this.location = geoPoint;
                    }
                }

                @Override
                public void onAddressResolved(Address address) {
                    lastAddress = address;
                }

                @Override
                public void onLocationDenied() {
                    locationEnabled = false;
                }
            }, false);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Finishes without setResult, so the caller gets RESULT_CANCELED unless onProfileUpdated ran.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Carries the login details read from the intent through the asynchronous compression and
     * upload, and holds a reference to the activity for the final call.
     */
    static class RegisterConsumer implements Consumer<File> {
        final ProfileActivity activity;
        final String loginId;
        final int loginType;
        final String loginToken;
        final String email;

        RegisterConsumer(final ProfileActivity activity, final String loginId, final int loginType, final String loginToken, final String email) {
            this.activity = activity;
            this.loginId = loginId;
            this.loginType = loginType;
            this.loginToken = loginToken;
            this.email = email;
        }

        @Override
        public void accept(File file) {
            final ParseFile parseFile = new ParseFile(file);
            parseFile.saveInBackground(new SaveListener(this, parseFile));
        }

        static class SaveListener implements SaveCallback {
            final RegisterConsumer consumer;

            final ParseFile parseFile;

            SaveListener(final RegisterConsumer consumer, final ParseFile parseFile) {
                this.consumer = consumer;
                this.parseFile = parseFile;
            }

            @Override
            public void done(ParseException e) {
                // Progress is hidden on failure too, and the error is shown.
                consumer.activity.showLoading(false);
                if (e == null) {
                    // The activity's fields are read when the save finishes, not when submit was
                    // tapped, so edits made in between are included.
                    consumer.activity.profilePresenter.register(consumer.loginId, consumer.loginType, consumer.loginToken, parseFile, consumer.activity.name, consumer.activity.age, consumer.activity.gender, consumer.activity.bio, consumer.activity.location, consumer.activity.locationEnabled, consumer.activity.lastAddress, consumer.activity.mockLocation, consumer.email, consumer.activity.selectedHeight);
                } else {
                    ToastUtil.show(e.getMessage());
                }
            }
        }
    }
}
