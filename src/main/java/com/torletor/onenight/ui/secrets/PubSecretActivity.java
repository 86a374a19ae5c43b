/*
 * Screen for writing and publishing a post ("secret") with text, images or videos, hashtags and an
 * optional address. onCreate binds the views, builds the image picker, creates SecretPresenter and
 * AddressResolver, then loads the public tags and asks for a location fix; a valid fix is stored
 * and reverse-geocoded, and the first address found, or one picked on the map, becomes the
 * address. Each added media item is put in medias, shown through the adapter and uploaded at once
 * by the presenter, and publish() waits until every item is uploaded. A successful publish ends
 * the screen with RESULT_OK.
 */
package com.torletor.onenight.ui.secrets;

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
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.match.AddressResolver;
import app.model.HashTag;
import app.model.MediaItem;
import secret.MediaAdapter;
import secret.MediaClickListener;
import app.secret.MediaView;
import app.secret.SecretPresenter;
import app.secret.TagAdapter;
import app.secret.TagView;
import app.session.LocationManager;
import app.session.UserSession;
import app.util.PermissionHelper;
import app.util.TextHelper;

import views.AddressView;
import views.LocationView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseGeoPoint;
import com.torletor.onenight.R;
import com.torletor.onenight.chat.ImageShowActivity;
import com.torletor.onenight.ui.setting.MapsActivity;
import com.torletor.onenight.ui.video.VideoPlayActivity;

import common.ToastUtil;
import common.Media.VideoItem;

import java.util.ArrayList;
import java.util.List;

import pl.aprilapps.easyphotopicker.ChooserType;
import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

import dialog.VideoPickerDialog;

public class PubSecretActivity extends AppCompatActivity implements MediaView, TagView, LocationView, MediaClickListener, AddressView {
  public static int requestCode = 1001;

  @BindView(R.id.et_content)
  EditText etContent;
  @BindView(R.id.tv_address)
  TextView tvAddress;
  @BindView(R.id.btn_hide_add)
  CheckBox btnHideAdd;
  @BindView(R.id.pb)
  ProgressBar pb;
  @BindView(R.id.rv_medias)
  RecyclerView rvMedias;
  @BindView(R.id.rv_tags)
  RecyclerView rvTags;
  /**
   * Shows medias in a four-column grid; the add buttons check its item count.
   */
  MediaAdapter mediaAdapter;
  TagAdapter tagAdapter;
  /**
   * The list this screen owns; refreshMedias hands it to the adapter, and publish() sends it to
   * the presenter.
   */
  List<MediaItem> medias = new ArrayList<>();
  SecretPresenter presenter;
  AddressResolver mapPresenter;
  /**
   * Null until onLocationChanged gets a fix whose latitude is in range.
   */
  private ParseGeoPoint location;
  /**
   * Set only through setAddress, so a null address never replaces an earlier one.
   */
  private Address address;
  /**
   * Set to this in onCreate before initViews and the intents use it.
   */
  private Context context;
  /**
   * Built in onCreate; onActivityResult relies on it to read camera and gallery results.
   */
  private EasyImage picker;

  public void initViews() {
    mediaAdapter = new MediaAdapter(this, 4);
    tagAdapter = new TagAdapter(this, SecretPresenter.MODE_PUBLIC);
    rvMedias.setLayoutManager(new GridLayoutManager(context, 4));
    rvMedias.setAdapter(mediaAdapter);
    // Leaves a 2-pixel gap on the right of each media cell.
    rvMedias.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
          RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.right = 2;
      }
    });

    rvTags.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    rvTags.setAdapter(tagAdapter);
    rvTags.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
          RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.right = 4;
      }
    });

    // Checked shows the address and unchecked makes it INVISIBLE, which keeps its space in the
    // layout; publish() reads the same checked state.
    btnHideAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        tvAddress.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
      }
    });
  }

  /**
   * A media item whose uploading flag is set, or that record_media has not yet given an id, counts
   * as still uploading and blocks publish().
   */
  public boolean hasUploadingMedia() {
    for (int i = 0; i < medias.size(); i++) {
      if (medias.get(i).uploading || medias.get(i).getMediaId() == null) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Context getContext() {
    // The activity itself serves as the context the presenter needs.
    return this;
  }

  @Override
  public void onMediaClicked(MediaItem mediaItem, List<MediaItem> medias) {
    // An item that is neither image nor video opens nothing.
    if (mediaItem.isImage()) {
      Intent intent = new Intent(context, ImageShowActivity.class);
      String mainUrl = mediaItem.getMainUrl();
      // A local image opens its source instead of its main URL.
      intent.putExtra("extra_url", mediaItem.isLocal() ? mediaItem.getSource() : mainUrl);
      intent.putExtra("extra_thumb_url", mediaItem.getThumbnail());
      startActivity(intent);
    } else if (mediaItem.isVideo()) {
      Intent intent = new Intent(PubSecretActivity.this, VideoPlayActivity.class);
      intent.putExtra("video_url", mediaItem.getMainUrl());
      startActivity(intent);
    }
  }

  @Override
  public void showLoading(boolean showLoading) {
    // GONE rather than INVISIBLE, so a hidden progress bar takes no space.
    pb.setVisibility(showLoading ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onFinished() {

  }

  @Override
  public void onMediaRemoved(MediaItem mediaItem) {
    mediaAdapter.removeMedia(mediaItem);
  }

  /**
   * Tag results arrive in showTags and location fixes in onLocationChanged.
   */
  public void loadTagsAndLocation() {
    presenter.loadTags(SecretPresenter.MODE_PUBLIC);
    startLocationUpdates();
  }

  @Override
  public void onPrivacyLoaded(boolean privacy) {

  }

  @Override
  public void onDeleteMedia(MediaItem item) {
    // The adapter asks for removal here; the presenter handles it.
    presenter.removeMedia(item);
  }

  public void onAddImage() {
    // Once the adapter holds four items, no more image can be added and a toast says so.
    if (mediaAdapter.getItemCount() >= 4) {
      ToastUtil.show(getString(R.string.media_reach_max));
      return;
    }

    // When the helper returns false, the chooser opens later from onRequestPermissionsResult with
    // request code 201 if the user grants.
    if (PermissionHelper.requestCameraPermissions(this, 201)) {
      picker.openChooser(this);
    }
  }

  public void onAddVideo() {
    if (mediaAdapter.getItemCount() >= 4) {
      ToastUtil.show(getString(R.string.media_reach_max));
      return;
    }

    VideoPickerDialog dialog = new VideoPickerDialog();
    dialog.show(getSupportFragmentManager(), "tag_video_dialog");
    // The listener is set after show(), which is fine because no pick can happen before the user
    // acts.
    dialog.setOnVideoPickListener(new VideoPickerDialog.VideoPickListener() {
      @Override
      public void onVideoPicked(VideoItem videoItem) {
        // The limit is 30 * 1000 = 30000 in the units getDuration returns; 30000 passes, 30001 is
        // refused and the dialog stays open for another pick.
        if (videoItem.getDuration() > 30 * 1000) {
          ToastUtil.show(R.string.video_too_long);
          return;
        }

        addVideo(videoItem);
        dialog.dismiss();
      }
    });
  }

  /**
   * Opens the map in pick mode, centred on the session's location when one is known; the picked
   * address returns to onActivityResult under request code 1009.
   */
  public void openMap() {
    Intent intent = new Intent(context, MapsActivity.class);
    intent.putExtra(MapsActivity.EXTRA_TYPE, MapsActivity.MODE_PICK);
    ParseGeoPoint me = UserSession.instance.getLocation();
    if (me != null) {
      LatLng latLng = new LatLng(me.getLatitude(), me.getLongitude());
      intent.putExtra(MapsActivity.EXTRA_LOC, latLng);
    }

    startActivityForResult(intent, 1009);
  }

  @Override
  public void onLocationPicked(LatLng latLng) {

  }

  /**
   * Fills both the field and the label; a null argument leaves both as they were.
   */
  public void setAddress(Address address) {
    if (address != null) {
      this.address = address;
      tvAddress.setText(TextHelper.formatAddress(address));
    }
  }

  @Override
  public Activity getHostActivity() {
    return this;
  }

  @Override
  public void onLocationDenied() {
    // Without a fix the address can still be picked on the map.
  }

  public void onLoaded(boolean loaded) {

  }

  @Override
  public void showMedia(MediaItem mediaItem) {
    mediaAdapter.updateMedia(mediaItem);
  }

  /**
   * The local path serves as both source and URL, so the image can show before its upload ends; a
   * null path adds nothing.
   */
  public void addImage(String localPath) {
    if (localPath != null) {
      MediaItem mediaItem = new MediaItem(localPath, "img", true);
      mediaItem.setUrl(localPath);
      medias.add(mediaItem);
      refreshMedias(medias);
      // Upload starts at once; until it finishes, hasUploadingMedia() makes publish() refuse.
      presenter.uploadMedia(mediaItem);
    }
  }

  public void addVideo(VideoItem videoItem) {
    if (videoItem != null) {
      // Unlike an image, a video item gets no URL here.
      MediaItem mediaItem = new MediaItem(videoItem.getPath(), "video", true);
      medias.add(mediaItem);
      refreshMedias(medias);
      presenter.uploadMedia(mediaItem);
    }
  }

  public void publish() {
    String content = etContent.getEditableText().toString().trim();
    // Content is trimmed first, so text of only spaces with no media counts as empty.
    if (TextUtils.isEmpty(content) && medias.size() == 0) {
      ToastUtil.show(R.string.content_empty);
      return;
    }

    if (hasUploadingMedia()) {
      ToastUtil.show(R.string.file_is_uploading);
      return;
    }

    // location and address may still be null if no fix or address has arrived yet; a hidden
    // address is not published.
    presenter.publishSecret(content, location, btnHideAdd.isChecked() ? address : null, medias);
  }

  /**
   * Replaces the adapter's list with the given one and redraws every row.
   */
  public void refreshMedias(List<MediaItem> medias) {
    mediaAdapter.setMedias(medias);
    mediaAdapter.notifyDataSetChanged();
  }

  /**
   * Offers a button that opens this app's system settings page so the user can grant the
   * permission there.
   */
  public void showPermissionDialog(final Context context) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getString(R.string.need_permission_t));
    builder.setMessage(context.getString(R.string.need_permission));
    builder.setPositiveButton(context.getString(R.string.goto_setting),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // 跳转到应用设置页面
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            // The settings screen opens only when some activity can handle the intent; otherwise
            // the button does nothing.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
              context.startActivity(intent);
            }
          }
        });

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  public void startLocationUpdates() {
    LocationManager.getInstance().requestLocation(this, false);
  }

  @Override
  public void onLocationChanged(Location loc) {
    if (loc != null) {
      // A fix counts only when its latitude lies in -90..90; it then becomes location and is sent
      // for reverse geocoding.
      if (loc.getLatitude() >= -90 && loc.getLatitude() <= 90) {
        location = new ParseGeoPoint(loc.getLatitude(), loc.getLongitude());
        mapPresenter.reverseGeocode(new LatLng(loc.getLatitude(), loc.getLongitude()));
      }
    }
  }

  @Override
  public void onAddressesLoaded(List<Address> addresses) {
    // Of several addresses only the first is used; a null or empty list changes nothing.
    if (addresses != null && addresses.size() > 0) {
      setAddress(addresses.get(0));
    }
  }

  @Override
  public void notifyUpload(boolean success, String msg, MediaItem mediaItem) {
    // The adapter row is refreshed whether or not the upload worked.
    mediaAdapter.updateMedia(mediaItem);
    // Only a failed upload shows the returned message.
    if (!success) {
      ToastUtil.show(msg);
    }
  }

  @Override
  public void showResult(boolean success, String msg) {
    // On success the caller receives RESULT_OK and this screen closes; on failure it stays open
    // with the message.
    if (success) {
      setResult(RESULT_OK);
      finish();
    } else {
      ToastUtil.show(msg);
    }
  }

  @Override
  public void showTags(List<HashTag> tags) {
    tagAdapter.setTags(tags);
    tagAdapter.notifyDataSetChanged();
  }

  @Override
  public void onTagClicked(HashTag tag) {
    // The tag name and a space go at the end of the text, whatever the cursor position.
    etContent.append(tag.getDisplayName());
    etContent.append(" ");
  }

  @OnClick({R.id.tv_address, R.id.btn_hide_add, R.id.btn_close, R.id.btn_publish, R.id.btn_add_image, R.id.btn_add_video})
  public void onClick(View view) {
    // btn_hide_add is routed here but has no case; its effect comes from the checked-change
    // listener in initViews.
    switch (view.getId()) {
      case R.id.btn_close:
        setResult(RESULT_CANCELED);
        finish();
        break;
      case R.id.btn_publish:
        publish();
        break;
      case R.id.btn_add_image:
        onAddImage();
        break;
      case R.id.btn_add_video:
        onAddVideo();
        break;
      case R.id.tv_address:
        openMap();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before initViews, which passes context to the layout managers.
    context = this;
    setContentView(R.layout.activity_pub_secret);
    ButterKnife.bind(this);
    picker = new EasyImage.Builder(this)
        .setChooserTitle(getString(R.string.clear_selfie))
        .setChooserType(ChooserType.CAMERA_AND_GALLERY)
        .build();
    initViews();
    // The presenters must exist before loadTagsAndLocation, which calls both through the location
    // callback.
    presenter = new SecretPresenter(this);
    mapPresenter = new AddressResolver(this);
    loadTagsAndLocation();
  }

  @Override
  protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result goes to the picker first, which handles only its own requests; the map result
    // is checked after it.
    picker.handleActivityResult(requestCode, resultCode, data, this,
        new DefaultCallback() {
          @Override
          public void onMediaFilesPicked(MediaFile[] files, MediaSource error) {
            if (files != null && files.length > 0) {
              // Only the first picked file is used.
              String localPath = files[0].getFile().getPath();
              if (localPath.endsWith(".null")) {
                ToastUtil.showLong("Photo is not available,Please use another one.");
                return;
              }
              // The check is case-sensitive: "IMG_1" becomes "IMG_1.jpg", and "a.JPG" becomes
              // "a.JPG.jpg".
              if (!localPath.endsWith(".jpg") && !localPath.endsWith(".png")
                  && !localPath.endsWith(".jpeg") && !localPath.endsWith(".gif")
                  && !localPath.endsWith(".bmp")) {
                localPath += ".jpg";
              }

              addImage(localPath);
            }
          }

          @Override
          public void onCanceled(MediaSource error) {
          }

          @Override
          public void onImagePickerError(Throwable throwable, MediaSource error) {
            throwable.printStackTrace();
            ToastUtil.showLong("Photo is not available,Please use another one.");
          }
        });

    // A map result with no data, or with no address in it, keeps the current address.
    if (requestCode == 1009 && data != null) {
      Address address = data.getParcelableExtra(MapsActivity.EXTRA_ADDRESS);
      if (address != null) {
        setAddress(address);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the presenter, the resolver and the location updates started in
    // loadTagsAndLocation.
    presenter.destroy();
    mapPresenter.detach();
    LocationManager.getInstance().stop();
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Every permission result also goes to the location manager, which may have made its own
    // request.
    LocationManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 201) {
      // An empty grantResults array, as when the request is cut off, counts as a denial.
      if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        showPermissionDialog(context);
        ToastUtil.show(getString(R.string.no_permission));
      } else {
        picker.openChooser(this);
      }
    }
  }
}
