// Stand-in for pl.aprilapps.easyphotopicker.EasyImage (EasyImage 3.x, an image picker library not
// served here). Own code: the gallery is an ACTION_GET_CONTENT intent, the camera an
// ACTION_IMAGE_CAPTURE intent (no EXTRA_OUTPUT, so no FileProvider is needed), the chooser offers
// both. handleActivityResult takes only its own request codes; it copies the returned Uri (file:
// or content:), or the camera's "data" bitmap, into a file under cacheDir/EasyImage.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {
    private static final int REQUEST_BASE = 0x3A00;

    private final String chooserTitle;

    EasyImage(String chooserTitle) {
        this.chooserTitle = chooserTitle;
    }

    public void openChooser(Activity activity) {
        Intent chooser = Intent.createChooser(galleryIntent(), chooserTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        activity.startActivityForResult(chooser, REQUEST_BASE + MediaSource.CHOOSER.ordinal());
    }

    public void openGallery(Activity activity) {
        activity.startActivityForResult(galleryIntent(), REQUEST_BASE + MediaSource.GALLERY.ordinal());
    }

    public void openCameraForImage(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                REQUEST_BASE + MediaSource.CAMERA_IMAGE.ordinal());
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callback) {
        int index = requestCode - REQUEST_BASE;
        if (index < 0 || index >= MediaSource.values().length) return;
        MediaSource source = MediaSource.values()[index];
        if (resultCode != Activity.RESULT_OK) {
            callback.onCanceled(source);
            return;
        }
        try {
            Uri uri = data == null ? null : data.getData();
            // With no EXTRA_OUTPUT the camera app returns only a small thumbnail bitmap in "data",
            // so camera images here are far smaller than the full-size photo the real library
            // saves through a FileProvider.
            Bitmap photo = data == null || uri != null ? null : (Bitmap) data.getParcelableExtra("data");
            if (uri == null && photo == null) throw new IOException("no image returned");
            if (source == MediaSource.CHOOSER) source = uri != null ? MediaSource.GALLERY : MediaSource.CAMERA_IMAGE;
            File dir = new File(activity.getCacheDir(), "EasyImage");
            dir.mkdirs();
            File file = new File(dir, "img_" + System.currentTimeMillis() + "." + (uri != null ? extension(activity, uri) : "jpg"));
            try (OutputStream out = new FileOutputStream(file)) {
                if (uri != null) {
                    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                        if (in == null) throw new IOException("cannot read " + uri);
                        byte[] buffer = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                    }
                } else {
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }
            callback.onMediaFilesPicked(new MediaFile[]{new MediaFile(file)}, source);
        } catch (IOException | RuntimeException e) {
            callback.onImagePickerError(e, source);
        }
    }

    private static Intent galleryIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    /** From the content type, else from the Uri's file name, else "jpg". */
    private static String extension(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        String ext = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (ext == null) {
            String name = uri.getLastPathSegment();
            int dot = name == null ? -1 : name.lastIndexOf('.');
            ext = dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "jpg";
        }
        return ext;
    }

    public static class Builder {
        private String chooserTitle;

        public Builder(Context context) {
        }

        public Builder setChooserTitle(String chooserTitle) {
            this.chooserTitle = chooserTitle;
            return this;
        }

        /** CAMERA_AND_GALLERY is the only chooser offered. */
        public Builder setChooserType(ChooserType chooserType) {
            return this;
        }

        public EasyImage build() {
            return new EasyImage(chooserTitle);
        }
    }
}
