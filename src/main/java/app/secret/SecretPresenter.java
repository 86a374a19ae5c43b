/*
 * Connects the post list, tag and media-upload screens to Parse cloud functions. Each public call
 * builds a parameter map, calls a named cloud function in the background, and in its callback
 * reports only to the view fields that are still set. destroy clears those fields, so late replies
 * make no view changes. The busy flag is shared by loadSecrets and publishSecret, so either call
 * returns early while one of them is pending. Media uploads run through RxJava chains and the
 * helper callback classes, which read mediaView straight from this presenter.
 */
package app.secret;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.torletor.onenight.MyApplication;
import com.torletor.onenight.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import id.zelory.compressor.Compressor;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import app.model.HashTag;
import app.model.MediaItem;
import app.model.Post;
import app.util.SessionErrorHandler;
import app.util.TextHelper;

public class SecretPresenter {

  /**
   * Set only by the SecretView constructor and stays null for a presenter built from a MediaView.
   */
  SecretView secretView;
  /**
   * Read directly by the upload callback classes in this package, which stop their view work once
   * it is null.
   */
  MediaView mediaView;
  /**
   * Cast from whichever view is passed to a constructor, so that view must also implement TagView
   * or the constructor throws ClassCastException.
   */
  TagView tagView;
  /**
   * True from the start of a get_secrets or pub_secret call until its callback runs.
   */
  private boolean busy;
  /**
   * Sent as the type of get_tag; TagAdapter also picks its row layout by comparing against
   * MODE_SHOW.
   */
  public static int MODE_PUBLIC = 1;
  public static int MODE_SHOW = 2;


  public SecretPresenter(SecretView secretView) {
    this.secretView = secretView;
    this.tagView = (TagView) secretView;
  }

  public SecretPresenter(MediaView mediaView) {
    this.mediaView = mediaView;
    this.tagView = (TagView) mediaView;
  }

  /**
   * Loads one page of posts. With lastPost null the first page is requested; otherwise that post's
   * creation time, like count and id are sent as the cursor for the following page. A call made
   * while busy is dropped without any view update.
   */
  public void loadSecrets(String uid, HashTag tag, String search, final Post lastPost) {
    if (busy) return;
    if (secretView != null) {
      secretView.showLoading(true);
    }
    busy = true;
    HashMap<String, Object> params = new HashMap<>();
    // The tag key is left out entirely when no tag is given, while search and uid are always sent,
    // even when null.
    if (tag != null)
      params.put("tag", tag.getName());
    params.put("search", search);
    params.put("uid", uid);
    if (lastPost != null) {
      params.put("last_item", lastPost.getCreatedAt());
      params.put("last_item_like", lastPost.getLikeCount());
      params.put("last_item_id", lastPost.getId());
    }
    ParseCloud.callFunctionInBackground("get_secrets", params, new FunctionCallback<List<HashMap>>() {
      @Override
      public void done(List<HashMap> objects, ParseException e) {
        // busy is cleared before the view check, so a reply that arrives after destroy still lets
        // later loads run.
        busy = false;
        if (secretView != null) {
          secretView.showLoading(false);
          if (e == null) {
            List<Post> posts = new ArrayList<>();
            if (objects != null) {
              for (int i = 0; i < objects.size(); i++) {
                HashMap map = objects.get(i);
                Post post = new Post(map);
                posts.add(post);
              }
            }
            // An empty first page still goes to setSecrets, which clears the list. Only an empty
            // follow-up page calls onNoMoreData.
            if (lastPost == null) {
              secretView.setSecrets(posts);
            } else {
              if (posts.size() != 0) {
                secretView.addSecrets(posts);
              } else {
                secretView.onNoMoreData();
              }
            }
          } else {
            // Failed loads go to the shared session error handler, using the view's context.
            SessionErrorHandler.handleParseError(secretView.getContext(), e);
          }
        }
      }
    });
  }

  /**
   * Fetches the tags for the given mode and hands them to tagView. A null result list becomes an
   * empty list, not an error.
   */
  public void loadTags(int mode) {
    HashMap<String, Object> data = new HashMap<>();
    data.put("type", mode);
    ParseCloud.callFunctionInBackground("get_tag", data, new FunctionCallback<List<HashMap>>() {
      @Override
      public void done(List<HashMap> objects, ParseException e) {
        if (tagView != null) {
          if (e == null) {
            List<HashTag> tags = new ArrayList<>();
            if (objects != null) {
              for (int i = 0; i < objects.size(); i++) {
                HashMap map = objects.get(i);
                HashTag tag = new HashTag(map);
                tags.add(tag);
              }
            }
            tagView.showTags(tags);
          } else {
            SessionErrorHandler.handleParseError(tagView.getContext(), e);
          }
        }
      }
    });
  }

  /**
   * Drops every view reference. Callbacks still pending then skip their view updates, though their
   * server-side work has already been sent.
   */
  public void destroy() {
    secretView = null;
    mediaView = null;
    tagView = null;
  }

  /**
   * Deletes the post on the server by id and, on success, tells the view which post went. Loading
   * is turned off whether or not the call succeeds.
   */
  public void deleteSecret(final Post post) {
    if (secretView != null) {
      secretView.showLoading(true);
    }
    HashMap<String, Object> data = new HashMap<>();
    data.put("sid", post.getId());
    ParseCloud.callFunctionInBackground("delete_secret", data, new FunctionCallback<Object>() {
      @Override
      public void done(Object o, ParseException e) {
        if (secretView != null) {
          secretView.showLoading(false);
        }
        if (e == null) {
          if (secretView != null) {
            secretView.onDeleted(post);
          }
        } else if (secretView != null) {
          SessionErrorHandler.handleParseError(secretView.getContext(), e);
        }
      }
    });
  }

  /**
   * The post's count and liked flag change in place only after the server accepts, and the view
   * then redraws it. If the view has detached, the post keeps its old values.
   */
  public void likeSecret(final boolean like, final Post post) {
    if (secretView != null) {
      secretView.showLoading(true);
    }
    HashMap<String, Object> data = new HashMap<>();
    // The server gets 1 for a like and 0 for an unlike.
    data.put("is_like", like ? 1 : 0);
    data.put("sid", post.getId());
    ParseCloud.callFunctionInBackground("like_secret", data, new FunctionCallback<HashMap>() {
      @Override
      public void done(HashMap o, ParseException e) {
        if (secretView != null) {
          secretView.showLoading(false);
        }
        if (e == null) {
          if (secretView != null) {
            long likeCount = post.getLikeCount();
            // Example: a count of 4 becomes 5 after a like and 3 after an unlike. The count is
            // worked out locally, not read from the server reply.
            post.setLikeCount(like ? likeCount + 1 : likeCount - 1);
            post.setLiked(like);
            secretView.onSecretChanged(post);
          }
        }
      }
    });
  }

  /**
   * Reports the post by id. Only success is passed to the view; on error the view just stops
   * showing loading.
   */
  public void reportSecret(final Post post) {
    if (secretView != null) {
      secretView.showLoading(true);
    }
    HashMap<String, Object> data = new HashMap<>();
    data.put("sid", post.getId());
    ParseCloud.callFunctionInBackground("report_secret", data, new FunctionCallback<Object>() {
      @Override
      public void done(Object o, ParseException e) {
        if (secretView != null) {
          secretView.showLoading(false);
        }
        if (e == null) {
          if (secretView != null) {
            secretView.onReported(post);
          }
        }
      }
    });
  }


  /**
   * Publishes a post with its text, location and uploaded media. Each media item's id is sent both
   * inside its encoded string and in a separate id list in the same order.
   */
  public void publishSecret(String desc, ParseGeoPoint geo, Address address, List<MediaItem> medias) {
    if (mediaView != null) mediaView.showLoading(true);
    if (busy) return;
    busy = true;

    List<String> mediaStrings = new ArrayList<>();
    List<String> mediaIDs = new ArrayList<>();
    if (medias != null) {
      for (int i = 0; i < medias.size(); i++) {
        MediaItem item = medias.get(i);
        // each media is sent as its url with the encoded main url, kind and id appended as query
        StringBuilder sb = new StringBuilder();
        // Example: url u, main url "a b", kind 1 and id m1 give "u?&main=a+b&type=1&id=m1". If
        // encoding throws, the partly built string is still added, so both lists keep the same
        // length and order.
        try {
          sb.append(item.getUrl())
            .append("?&main=")
            .append(URLEncoder.encode(item.getMainUrl(), StandardCharsets.UTF_8.name()))
            .append("&type=")
            .append(item.getKind())
            .append("&id=")
            .append(item.getMediaId());
        } catch (Exception e) {
          e.printStackTrace();
        }
        mediaStrings.add(sb.toString());
        mediaIDs.add(item.getMediaId());
      }
    }

    HashMap<String, Object> data = new HashMap<>();
    data.put("loc", geo);
    // Address fields are sent only when an address is known, while loc is always sent, even when
    // geo is null.
    if (address != null) {
      data.put("address", TextHelper.formatAddress(address));
      data.put("ctry_code", address.getCountryCode());
      data.put("ctry_name", address.getCountryName());
      data.put("city_name", address.getLocality());
    }
    data.put("content", desc);
    data.put("medias", mediaStrings);
    data.put("medias_ids", mediaIDs);
    ParseCloud.callFunctionInBackground("pub_secret", data, new FunctionCallback<Object>() {
      @Override
      public void done(Object o, ParseException e) {
        busy = false;
        if (e == null) {
          if (mediaView != null) {
            mediaView.showLoading(false);
            mediaView.showResult(true, "ok");
          }
        } else {
          if (mediaView != null) mediaView.showLoading(false);
          SessionErrorHandler.handleCallbackError(mediaView, e);
        }
      }
    });
  }

  /**
   * Registers an uploaded file with the server, adding the cover name and URL for a video. On
   * success the returned id and thumb replace the item's media id and URL, which publishSecret
   * later sends.
   */
  public void recordMedia(final MediaItem item) {
    // -1 unknown, 0 image, 1 video
    int type = -1;
    if (item.isImage()) type = 0;
    if (item.isVideo()) type = 1;
    HashMap<String, Object> data = new HashMap<>();
    data.put("url", item.getMainUrl());
    data.put("file", item.getCaption());
    if (item.isVideo()) {
      data.put("cover_file", item.getThumbnail());
      data.put("cover_url", item.getUrl());
    }
    data.put("type", type);
    ParseCloud.callFunctionInBackground("record_media", data, new FunctionCallback<HashMap>() {
      @Override
      public void done(HashMap o, ParseException e) {
        if (e == null) {
          // A null reply, or a value that is not a String, throws here and is only logged, with no
          // view update.
          try {
            item.setMediaId((String) o.get("id"));
            item.setUrl((String) o.get("thumb"));
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    });
  }

  /**
   * Starts an upload only while a media view is attached. It marks the item as uploading and shows
   * it, then either compresses an image and passes it to CoverUploadCallback, or makes a cover
   * frame for a video and passes it to VideoUploadStep. An item that is neither image nor video is
   * shown but not uploaded.
   */
  public void uploadMedia(final MediaItem media) {
    // The application context is used for compression and cache files.
    final Context context = MyApplication.getInstance();
    if (mediaView != null) {
      media.setUploading(true);
      mediaView.showMedia(media);
      final String sourcePath = media.getSource();

      if (media.isImage()) {
        new Compressor(context)
          .compressToFileAsFlowable(new File(sourcePath))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new CoverUploadCallback(this, media), new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
              if (mediaView != null)
                mediaView.notifyUpload(false, "error", media);
            }

          });
      } else if (media.isVideo()) {
        // A video with an empty source path fails at once, before any cover is made.
        if (!TextUtils.isEmpty(sourcePath)) {
          coverObservable(context, sourcePath)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new VideoUploadStep(this, context, sourcePath, media));
        } else {
          if (mediaView != null)
            mediaView.notifyUpload(false, "video not found.", media);
        }
      }
    }
  }

  /**
   * Any exception from saveVideoThumb is returned as Flowable.error(e) rather than thrown.
   */
  public Flowable<File> coverObservable(final Context context, final String videoPath) {
    // defer runs saveVideoThumb only at subscription time, so with subscribeOn(io) the frame
    // extraction and file writing happen off the main thread.
    return Flowable.defer(new Callable<Flowable<File>>() {
      @Override
      public Flowable<File> call() {
        try {
          File out = saveVideoThumb(context, videoPath);
          return Flowable.just(out);
        } catch (Exception e) {
          return Flowable.error(e);
        }
      }
    });
  }

  /**
   * Writes each cover to a new file in cacheDir, so a cover still waiting for its upload is not
   * overwritten; cacheDir/cover.jpg is used only when no new file can be made. When no frame can
   * be extracted, the placeholder drawable is used instead. Write errors are only logged, and the
   * file is returned anyway.
   */
  public File saveVideoThumb(Context context, String path) {
    Bitmap thumb = null;
    try {
      // Frame extraction may return null or throw; both cases fall through to the placeholder
      // image.
      thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    } catch (Exception ignored) {
    }
    if (thumb == null) {
      thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_no_thumb);
    }
    File file = new File(context.getCacheDir(), "cover.jpg");
    try {
      file = File.createTempFile("cover", ".jpg", context.getCacheDir());
    } catch (IOException e) {
      e.printStackTrace();
    }
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // The bitmap is encoded in memory as JPEG at full quality, then written to the file in one
    // call.
    thumb.compress(Bitmap.CompressFormat.JPEG, 100, bos);
    byte[] data = bos.toByteArray();
    try (FileOutputStream fos = new FileOutputStream(file)) {
      fos.write(data);
      fos.flush();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return file;
  }

  /**
   * Asks the server to delete the file by its main URL and caption, the same values recordMedia
   * sent as url and file, and tells the view on success.
   */
  public void removeMedia(final MediaItem media) {
    // Only media marked uploaded, which the upload callbacks do after a successful save, is removed
    // on the server. Any other media returns without a call.
    if (!media.isUploaded()) return;
    HashMap<String, Object> data = new HashMap<>();
    data.put("url", media.getMainUrl());
    data.put("file", media.getCaption());
    ParseCloud.callFunctionInBackground("remove_media", data, new FunctionCallback<Object>() {
      @Override
      public void done(Object o, ParseException e) {
        //Ignore any exceptions
        if (e == null) {
          if (mediaView != null)
            mediaView.onMediaRemoved(media);
        }
      }
    });
  }


}
