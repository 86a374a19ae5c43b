/*
 * Tests the My video screen end to end. It covers choosing a clip from a stubbed MediaStore or
 * from the camera screen, uploading it as a PVideo, showing and playing it, and refusing a second
 * upload until the first is deleted. A content provider registered under the MediaStore authority
 * serves one row that points at a small file written before each test, so the picker always has
 * exactly one clip. Helpers open the screen the way the Me tab does and drive the picker. They
 * reach the backend through get_my_v, del_my_v and a PVideo query, and the tests compare what the
 * screen shows with what these report.
 */
package com.torletor.onenight.vip;

import static com.torletor.onenight.vip.VipTest.idleFor;
import static com.torletor.onenight.vip.VipTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.torletor.onenight.AppTest;
import com.torletor.onenight.R;
import com.torletor.onenight.chat.video.CameraActivity;
import com.torletor.onenight.ui.me.MeFragment;
import com.torletor.onenight.ui.me.MyVideoActivity;
import com.torletor.onenight.ui.video.VideoPlayActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.model.VideoObject;
import app.session.UserSession;
import app.videoupload.VideoUploader;
import dialog.VideoPickerDialog;

/** My video: pick or record, upload as a PVideo, show, replace, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoTest extends AppTest {

    /** MediaStore's videos: one 12 s clip. */
    public static class Videos extends ContentProvider {
        /**
         * Path of the clip file. It is set before the provider is registered and is reused later
         * as the camera screen's output path.
         */
        static String path;

        /**
         * Ignores uri, selection and order, and always returns the same single row. MatrixCursor
         * rejects a row whose length differs from the column count, so the caller must request
         * exactly two columns: the path, then the 12000 ms duration.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path, 12_000});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void deviceHasAClip() throws Exception {
        File clip = new File(app().getFilesDir(), "clip.mp4");
        // Writes a small file so the served path points at something that exists.
        Files.write(clip.toPath(), "ftypmp42".getBytes());
        Videos.path = clip.getPath();
        // Registers Videos under MediaStore.AUTHORITY, so the app's MediaStore queries reach it.
        Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
    }

    static MyVideoActivity openFromMeTab() {
        // A plain FragmentActivity hosts MeFragment, so only the fragment's click handling is
        // exercised.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeFragment me = new MeFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        me.getView().findViewById(R.id.siv_video).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MyVideoActivity.class.getName(), next.getComponent().getClassName());
        // Builds the screen from the intent the fragment started, so whatever extras it set reach
        // the screen.
        return Robolectric.buildActivity(MyVideoActivity.class, next).setup().get();
    }

    static void click(MyVideoActivity screen, String button) {
        // Finds the button by its visible text anywhere in the window.
        withText(screen.getWindow().getDecorView(), button).performClick();
    }

    static void waitForThumbnail(MyVideoActivity screen) {
        // The progress bar hiding marks the thumbnail as done, and the post button must be visible
        // by then.
        waitFor("the thumbnail", () -> screen.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.post).getVisibility());   // "Post"
    }

    static void pickTheClip(MyVideoActivity screen) {
        click(screen, "Upload video");
        // Gives the picker dialog time to be shown before it is looked up by tag.
        idleFor(50);
        VideoPickerDialog dialog = (VideoPickerDialog) screen.getSupportFragmentManager().findFragmentByTag("tag_video_dialog");
        RecyclerView videos = dialog.getView().findViewById(R.id.rv_videos);
        // RecyclerView has no view holders until it is laid out. An exact 900-pixel measure gives
        // the single row room to bind, so position 0 exists.
        int size = View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY);
        videos.measure(size, size);
        videos.layout(0, 0, 900, 900);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForThumbnail(screen);
    }

    static VideoObject getMyV(String vid) throws Exception {
        return call("get_my_v", Map.of("vid", vid));
    }

    /**
     * Passes only if the function throws a ParseException with the given code. Any other exception
     * propagates, and a normal return fails.
     */
    static void assertRefused(int code, String function, String vid) throws Exception {
        try {
            call(function, Map.of("vid", vid));
        } catch (ParseException e) {
            assertEquals(code, e.getCode());
            return;
        }
        throw new AssertionError(function + " did not refuse");
    }

    static List<ParseObject> videosOf(ParseUser user) {
        AtomicReference<List<ParseObject>> found = new AtomicReference<>();
        // The query runs in the background and the callback stores the list. If it stores null,
        // the wait below never ends.
        ParseQuery.getQuery("PVideo").whereEqualTo("user", user).findInBackground((l, e) -> found.set(l));
        waitFor("the user's PVideos", () -> found.get() != null);
        return found.get();
    }

    @Test
    public void pickedVideoIsUploadedShownAndASecondPostWaits() throws Exception {
        logIn("Vid");
        MyVideoActivity screen = openFromMeTab();
        pickTheClip(screen);
        // Reset so that the toast count below covers only the upload's toasts.
        ShadowToast.reset();
        screen.findViewById(R.id.post).performClick();
        // The progress bar appears as soon as post is clicked.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pb).getVisibility());
        screen.findViewById(R.id.post).performClick();   // blocked while the first upload runs
        waitFor("the upload", screen::isFinishing);
        // The extra idle lets any duplicate toast appear before counting, so a second upload would
        // push the count past two.
        idleFor(1500);
        assertEquals(2, ShadowToast.shownToastCount());   // "Success", "Video uploaded": once
        assertEquals(screen.getString(R.string.video_uploaded), ShadowToast.getTextOfLatestToast());

        // The session holds the new video's id once the upload finishes.
        String vid = UserSession.instance.getVideoId();
        VideoObject saved = getMyV(vid);
        // The cover url points at the local backend's file host, and the video url ends in .mp4.
        assertTrue(saved.getCoverUrl().startsWith("http://127.0.0.1:1337/"));
        assertTrue(saved.getVideoUrl().endsWith(".mp4"));
        // The record returned by VipTest.fromServer carries the same vid.
        assertEquals(vid, VipTest.fromServer().getString("vid"));

        // opened again: the stored video's cover, and play opens its url
        MyVideoActivity again = openFromMeTab();
        // The play button appears once get_my_v has loaded the stored video.
        waitFor("get_my_v", () -> again.findViewById(R.id.iv_play).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.iv_play).performClick();
        Intent play = shadowOf(again).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(saved.getVideoUrl(), play.getStringExtra("video_url"));

        logIn("Ben");   // another user may watch it, not delete it
        // Deletion by another user is forbidden, and the video still exists afterwards.
        assertRefused(ParseException.OPERATION_FORBIDDEN, "del_my_v", vid);
        assertEquals(vid, getMyV(vid).getObjectId());
    }

    @Test
    public void postWithoutALoginEndsTheUpload() throws Exception {
        // Opened directly with no logIn, so the session has no user.
        MyVideoActivity screen = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        pickTheClip(screen);
        screen.findViewById(R.id.post).performClick();
        waitFor("the login tip", () -> screen.getString(R.string.please_login).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.pb).getVisibility());
        // After the tip, the uploader held in the presenter field no longer reports an upload in
        // progress.
        assertFalse(((VideoUploader) field(screen, "presenter")).isUploading());
    }

    @Test
    public void videoIsReplacedByDeletingAndRecordingANewOne() throws Exception {
        ParseUser me = logIn("Rec");
        MyVideoActivity picked = openFromMeTab();
        pickTheClip(picked);
        picked.findViewById(R.id.post).performClick();
        waitFor("the upload", picked::isFinishing);
        // The first video's id, compared with the replacement at the end.
        String first = UserSession.instance.getVideoId();

        MyVideoActivity screen = openFromMeTab();
        waitFor("get_my_v", () -> screen.findViewById(R.id.iv_play).getVisibility() == View.VISIBLE);
        click(screen, "Upload video");
        // Upload is refused while a video exists, and the toast text is compared literally.
        assertEquals("Please delete your previous video first.", ShadowToast.getTextOfLatestToast());
        click(screen, "Delete video");
        // The screen finishes once del_my_v succeeds.
        waitFor("del_my_v", screen::isFinishing);
        // The server then reports the old id as missing, and the user has no PVideo rows left.
        assertRefused(ParseException.OBJECT_NOT_FOUND, "get_my_v", first);
        assertTrue(videosOf(me).isEmpty());

        MyVideoActivity empty = openFromMeTab();
        // Grants the permissions the record path checks before it starts the camera screen.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        click(empty, empty.getString(R.string.record_video));
        Intent camera = shadowOf(empty).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera screen is built with the clip's path as its output extra. Setting it up is
        // what lets the waiting My video screen reach its thumbnail.
        Robolectric.buildActivity(CameraActivity.class, camera.putExtra("camera_video_path", Videos.path)).setup();
        waitForThumbnail(empty);
        empty.findViewById(R.id.post).performClick();
        waitFor("the upload", empty::isFinishing);

        String second = UserSession.instance.getVideoId();
        // The new id differs, and the user has exactly one PVideo, which is the new one, so the
        // replacement left no trace of the first.
        assertNotEquals(first, second);
        List<ParseObject> left = videosOf(me);
        assertEquals(1, left.size());
        assertEquals(second, left.get(0).getObjectId());
    }

}
