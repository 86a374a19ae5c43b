/*
 * Exercises the secrets feed (SecretsActivity) and its tag, place and "my" filters, paging, likes,
 * reports, deletes, author and media taps, and the publish screen PubSecretActivity, all against
 * the local backend. Secrets are seeded with pub() through the pub_secret cloud function and read
 * back with get_secrets, while the UI is driven by clicks and checked through private fields read
 * with ReflectionHelpers. loaded() waits on the feed fragment's spinner and then idles the main
 * looper, and most steps keep the order: act, loaded, then read posts or ids. Location, the
 * geocoder, MediaStore and activity results are supplied through Robolectric shadows.
 */
package com.torletor.onenight.secrets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.*;
import android.location.*;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.*;
import com.torletor.onenight.AppTest;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.base.VIPActivity;
import com.torletor.onenight.ui.detail.DetailActivity;
import com.torletor.onenight.ui.message.MessageFragment;
import com.torletor.onenight.ui.secrets.*;
import com.torletor.onenight.ui.setting.MapsActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import app.model.*;
import app.secret.SecretPresenter;
import common.Media.VideoItem;
import dialog.VideoPickerDialog;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The secrets screens against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class SecretsTest extends AppTest {

    @Before
    public void setUp() {
        // Granted for every test, since the publish tests click the add-photo and add-video
        // buttons.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A click after ButterKnife's debouncer is re-armed (notes/build.md §10.8). */
    static void click(View v) {
        // The debouncer clears this static flag on each click and sets it again from a posted
        // runnable. That runnable may not have run on Robolectric's looper, so without this,
        // back-to-back clicks would be dropped.
        setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        v.performClick();
    }

    static void frame() {
        // Runs 100 ms of main-looper time, so posted work and pending layout complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String newTag() {
        // Eight random hex characters make the tag unique to this test, so firstTag can expect it
        // as the first chip.
        return "t" + UUID.randomUUID().toString().substring(0, 8);
    }

    static String pub(String content, String address, String... medias) throws Exception {
        // A null address is sent as an empty string, and the media strings go without ids.
        HashMap<String, Object> r = call("pub_secret", Map.of("content", content, "address", address == null ? "" : address,
                "medias", List.of(medias), "medias_ids", List.of()));
        return (String) r.get("id");
    }

    /** An uploaded, recorded file as the publish screen sends it. */
    static String media(boolean video) throws Exception {
        // PNG bytes are used even for the .mp4 name; the upload's content is only compared byte
        // for byte.
        ParseFile file = new ParseFile(video ? "clip.mp4" : "photo.png", PNG);
        file.save();
        HashMap<String, Object> r = call("record_media", Map.of("url", file.getUrl(), "file", file.getName(),
                "type", video ? 1 : 0, "cover_url", file.getUrl()));
        // The media string is the thumb followed by a query carrying the encoded main URL, the
        // type and the record id. openAuthorOrVipAndMedia reads "main" back out of it.
        return r.get("thumb") + "?&main=" + URLEncoder.encode(file.getUrl(), "UTF-8") + "&type=" + (video ? "video" : "img") + "&id=" + r.get("id");
    }

    static List<HashMap<String, Object>> feedOf(String uid) throws Exception {
        return call("get_secrets", Map.of("uid", uid));
    }

    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The fragment's spinner, not a media tile's, tells the load's end. */
    static void loaded(FragmentActivity a) {
        // pb is the feed fragment's private spinner. After it is GONE, frame() lets the adapter's
        // new data be laid out before rows are read.
        View pb = getField(a.getSupportFragmentManager().findFragmentById(R.id.fm_secret), "pb");
        waitFor("the feed", () -> pb.getVisibility() == View.GONE);
        frame();
    }

    static SecretsActivity open() {
        SecretsActivity a = Robolectric.buildActivity(SecretsActivity.class).setup().get();
        loaded(a);
        return a;
    }

    static List<Post> posts(Activity a) {
        // This is the adapter's private list of posts, the same list it renders.
        return getField(((RecyclerView) a.findViewById(R.id.rv_secrets)).getAdapter(), "secrets");
    }

    static List<String> ids(Activity a) {
        return posts(a).stream().map(Post::getId).collect(Collectors.toList());
    }

    static View item(RecyclerView rv, int position) {
        // Only laid-out positions have a view holder; without the scroll and frame,
        // findViewHolderForAdapterPosition would return null.
        rv.scrollToPosition(position);
        frame();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static View row(Activity a, String sid, int id) {
        // If sid is not in the feed, indexOf gives -1 and the lookup fails.
        return item(a.findViewById(R.id.rv_secrets), ids(a).indexOf(sid)).findViewById(id);
    }

    static View firstTag(Activity a, String tag) {
        RecyclerView tags = a.findViewById(R.id.rv_tags);
        waitFor("the tags", () -> tags.getAdapter().getItemCount() > 0);
        View chip = item(tags, 0);
        assertEquals("#" + tag, ((TextView) chip.findViewById(R.id.tv_tag)).getText().toString());
        return chip;
    }

    @Test
    public void openFromMessagesRefreshAndEmptyMine() throws Exception {
        String tag = newTag();
        logIn("Poster");
        String first = pub("hello #" + tag, null);
        logIn("Reader");
        // A bare FragmentActivity hosts MessageFragment, so the secrets icon is tested without the
        // main screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageFragment()).commitNow();
        click(host.findViewById(R.id.siv_secrets));
        // SecretsActivity is built from the intent the fragment started.
        SecretsActivity a = Robolectric.buildActivity(SecretsActivity.class, started(host)).setup().get();
        loaded(a);
        firstTag(a, tag);
        assertEquals("hello #" + tag, ((TextView) row(a, first, R.id.tv_content)).getText().toString());

        // "my secrets": the reader has none, the list is empty; unchecked, everyone's again
        a.findViewById(R.id.btn_my).performClick();
        loaded(a);
        assertTrue(posts(a).isEmpty());
        a.findViewById(R.id.btn_my).performClick();
        loaded(a);
        // Unchecked again, the feed is everyone's and the older secret is back on top.
        assertEquals(first, ids(a).get(0));

        // This is published after the feed loaded, so it appears only after the refresh, ahead of
        // the first.
        String second = pub("news", null);
        SwipeRefreshLayout srl = a.findViewById(R.id.srl);
        ((SwipeRefreshLayout.OnRefreshListener) getField(srl, "mListener")).onRefresh();
        loaded(a);
        assertEquals(List.of(second, first), ids(a).subList(0, 2));
    }

    @Test
    public void filterByTagThenByPlace() throws Exception {
        String tag = newTag();
        logIn("Ann");
        // one is tagged at Here, two is untagged at Here, and three is tagged at There.
        String one = pub("one #" + tag, "Here " + tag);
        pub("two", "Here " + tag);
        String three = pub("three #" + tag, "There " + tag);
        SecretsActivity a = open();
        firstTag(a, tag).performClick();
        loaded(a);
        // The tag filter keeps the two tagged secrets, newest first.
        assertEquals(List.of(three, one), ids(a));
        // Tapping three's address filters by its place, which leaves only three.
        row(a, three, R.id.tv_address).performClick();
        loaded(a);
        assertEquals(List.of(three), ids(a));
    }

    @Test
    public void myFeedPagesWithoutRepeats() throws Exception {
        String me = logIn("Pager").getObjectId();
        Set<String> published = new HashSet<>();
        for (int i = 0; i < 25; i++) published.add(pub("secret " + i, null));
        SecretsActivity a = open();
        a.findViewById(R.id.btn_my).performClick();
        loaded(a);
        // The first page holds 20 of the 25.
        assertEquals(20, ids(a).size());
        assertTrue(posts(a).stream().allMatch(p -> me.equals(p.getUid())));
        RecyclerView rv = a.findViewById(R.id.rv_secrets);
        // Scrolling past the end loads the next page. The last 5 must arrive with no repeats: the
        // size is 25 and the set equals what was published.
        rv.scrollBy(0, 100_000);
        loaded(a);
        assertEquals(25, ids(a).size());
        assertEquals(published, new HashSet<>(ids(a)));
        rv.scrollBy(0, 100_000);
        loaded(a);
        // A third scroll gets nothing back: the no-more-data toast shows and the size stays at 25.
        assertEquals(a.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(25, ids(a).size());
    }

    @Test
    public void likeAndUnlike() throws Exception {
        String author = logIn("Liked").getObjectId();
        String sid = pub("like me", null);
        logIn("Liker");
        SecretsActivity a = open();
        // The same heart is tapped twice, first to like and then to unlike.
        for (boolean like : new boolean[]{true, false}) {
            row(a, sid, R.id.cb_like).performClick();
            // The test waits on the model, then runs a frame so the row rebinds before its
            // checkbox is read.
            waitFor("the like", () -> posts(a).get(ids(a).indexOf(sid)).isLiked() == like);
            frame();
            CheckBox heart = (CheckBox) row(a, sid, R.id.cb_like);
            assertEquals(like, heart.isChecked());
            // The count text is "1" when liked and empty at zero.
            assertEquals(like ? "1" : "", heart.getText().toString());
            // The author has only this secret, so get(0) is it.
            HashMap<String, Object> stored = feedOf(author).get(0);
            assertEquals(like ? 1 : 0, stored.get("like_count"));
            assertEquals(like, stored.get("is_liked"));
        }
    }

    @Test
    public void reportOthersDeleteOwnAfterConfirm() throws Exception {
        String other = logIn("Reported").getObjectId();
        String theirs = pub("bad", null), kept = pub("also theirs", null);
        String me = logIn("Judge").getObjectId();
        String mine = pub("mine", null);
        SecretsActivity a = open();
        // Delete is hidden on another user's secret.
        assertEquals(View.GONE, row(a, theirs, R.id.tv_delete).getVisibility());
        row(a, theirs, R.id.tv_report).performClick();
        waitFor("the reported secret to go", () -> !ids(a).contains(theirs));
        // The report removes the secret from the server, so Reported's feed keeps only kept.
        assertEquals(List.of(kept), feedOf(other).stream().map(m -> m.get("id")).collect(Collectors.toList()));

        // Report is hidden on one's own secret.
        assertEquals(View.GONE, row(a, mine, R.id.tv_report).getVisibility());
        row(a, mine, R.id.tv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Only the confirm dialog shows; the secret stays until the positive button is pressed.
        assertTrue(confirm.isShowing() && ids(a).contains(mine));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the deleted secret to go", () -> !ids(a).contains(mine));
        assertTrue(feedOf(me).isEmpty());

        // Deleting another user's secret through the cloud function is refused, and the secret
        // remains.
        ParseException e = assertThrows(ParseException.class, () -> call("delete_secret", Map.of("sid", kept)));
        assertEquals(ParseException.OPERATION_FORBIDDEN, e.getCode());
        assertEquals(1, feedOf(other).size());
    }

    @Test
    public void openAuthorOrVipAndMedia() throws Exception {
        String author = logIn("Author").getObjectId();
        String image = media(false), video = media(true);
        String theirs = pub("look", null, image, video);
        String me = logIn("Viewer").getObjectId();
        String mine = pub("me", null);
        SecretsActivity a = open();
        row(a, theirs, R.id.iv_avatar).performClick();   // neither VIP nor matched
        Intent vip = started(a);
        assertEquals(VIPActivity.class.getName(), vip.getComponent().getClassName());
        // The intent carries actionType 12 and the author's id.
        assertEquals(12, vip.getIntExtra("actionType", 0));
        assertEquals(author, vip.getStringExtra("userId"));
        // One's own avatar opens DetailActivity directly.
        row(a, mine, R.id.iv_avatar).performClick();
        assertEquals(me, started(a).getStringExtra(DetailActivity.friendIdExtra));

        RecyclerView medias = (RecyclerView) row(a, theirs, R.id.rv_medias);
        item(medias, 0).performClick();
        Intent show = started(a);
        assertEquals("com.torletor.onenight.chat.ImageShowActivity", show.getComponent().getClassName());
        // The image tile passes the main URL from the media string, not the thumb.
        assertEquals(Uri.parse(image).getQueryParameter("main"), show.getStringExtra("extra_url"));
        item(medias, 1).performClick();
        Intent play = started(a);
        assertEquals("com.torletor.onenight.ui.video.VideoPlayActivity", play.getComponent().getClassName());
        assertEquals(Uri.parse(video).getQueryParameter("main"), play.getStringExtra("video_url"));
    }

    // --- publishing ---

    static List<MediaItem> medias(PubSecretActivity pub) {
        return getField(pub, "medias");
    }

    static void uploaded(PubSecretActivity pub) {
        // Upload is done when no item is uploading and every item has a media id.
        waitFor("the uploads", () -> medias(pub).stream().allMatch(m -> !m.uploading && m.getMediaId() != null));
    }

    /** The add button opens the picker, which returns a photo. */
    static void addPhoto(PubSecretActivity pub) throws Exception {
        // The PNG is written to the cache, and its file Uri is returned as the picker's result.
        File png = new File(app().getCacheDir(), "pick.png");
        Files.write(png.toPath(), PNG);
        click(pub.findViewById(R.id.btn_add_image));
        // started(pub) is the picker intent that the click launched.
        shadowOf(pub).receiveResult(started(pub), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    static Address address(String street) {
        // The screen shows an address as "thoroughfare, locality", for example "Main St,
        // Springfield".
        Address address = new Address(Locale.US);
        address.setThoroughfare(street);
        address.setLocality("Springfield");
        return address;
    }

    static void pickOnMap(PubSecretActivity pub, String street) throws Exception {
        click(pub.findViewById(R.id.tv_address));
        Intent map = started(pub);
        // The map must open in pick mode.
        assertEquals(MapsActivity.MODE_PICK, map.getIntExtra(MapsActivity.EXTRA_TYPE, 0));
        shadowOf(pub).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra(MapsActivity.EXTRA_ADDRESS, address(street)));
    }

    /** The device's videos, as MediaStore lists them to VideoPickerDialog. */
    static void videos(Object[]... rows) {
        // The provider is registered under the "media" authority that MediaStore Uris use. Every
        // query returns the given rows under the picker's projection, and the rows below give path
        // then duration in milliseconds.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] projection, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(projection);
                for (Object[] row : rows) cursor.addRow(row);
                return cursor;
            }
            // These stubs only satisfy the abstract ContentProvider; the picker only queries.
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    @Test
    public void publishWithTagPlacePhotoAndVideo() throws Exception {
        String tag = newTag();
        String me = logIn("Writer").getObjectId();
        pub("seed #" + tag, null);
        SecretsActivity feed = open();
        click(feed.findViewById(R.id.btn_add));
        Intent start = started(feed);
        PubSecretActivity pub = Robolectric.buildActivity(PubSecretActivity.class, start).setup().get();

        // place: location permission asked and granted, the fix's address shown, then one picked on the map
        assertEquals(131, shadowOf(pub).getLastRequestedPermission().requestCode);
        // The geocoder is reached through private fields so it can be given a fixed answer for the
        // fix.
        Geocoder geocoder = getField(getField(pub, "mapPresenter"), "geocoder");
        shadowOf(geocoder).setFromLocation(List.of(address("Main St")));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.5);
        fix.setLongitude(-73.25);
        // simulateLocation hands the fix to the location listeners.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // 0 is PackageManager.PERMISSION_GRANTED.
        pub.onRequestPermissionsResult(131, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0});
        TextView place = pub.findViewById(R.id.tv_address);
        waitFor("the fix's address", () -> place.getText().toString().equals("Main St, Springfield"));
        pickOnMap(pub, "Elm St");
        assertEquals("Elm St, Springfield", place.getText().toString());

        EditText text = pub.findViewById(R.id.et_content);
        text.setText("my secret ");
        // Tapping the chip appends "#tag " to the text.
        firstTag(pub, tag).performClick();
        assertEquals("my secret #" + tag + " ", text.getText().toString());
        addPhoto(pub);
        uploaded(pub);

        // a video of at most 30 s: a longer one is refused and the picker stays; the added one is removed again
        File clip = new File(app().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), PNG);
        // The first video lasts 45 000 ms and is over the limit; the second lasts 12 000 ms.
        videos(new Object[]{clip.getPath(), 45_000}, new Object[]{clip.getPath(), 12_000});
        click(pub.findViewById(R.id.btn_add_video));
        frame();
        // The picker is a dialog fragment found by its tag.
        VideoPickerDialog picker = (VideoPickerDialog) pub.getSupportFragmentManager().findFragmentByTag("tag_video_dialog");
        RecyclerView list = picker.getView().findViewById(R.id.rv_videos);
        item(list, 0).performClick();
        assertEquals(pub.getString(R.string.video_too_long), ShadowToast.getTextOfLatestToast());
        item(list, 1).performClick();
        frame();
        assertFalse(picker.isAdded());
        uploaded(pub);
        // Tile 0 is the photo and tile 1 the video, so deleting tile 1 leaves the photo alone.
        item(pub.findViewById(R.id.rv_medias), 1).findViewById(R.id.btn_delete).performClick();
        waitFor("the removed tile", () -> medias(pub).size() == 1);
        MediaItem photo = medias(pub).get(0);

        click(pub.findViewById(R.id.btn_publish));
        waitFor("the publish", pub::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pub).getResultCode());
        // Handing RESULT_OK back to the feed for the intent that started the publish screen makes
        // the feed reload.
        shadowOf(feed).receiveResult(start, Activity.RESULT_OK, null);
        loaded(feed);
        Post post = posts(feed).get(0);
        // The trailing space left by the chip is trimmed on publish.
        assertEquals("my secret #" + tag, post.getContent());
        assertEquals("Elm St, Springfield", post.getAddress());
        assertEquals(photo.getMainUrl(), post.getMediaItems().get(0).getMainUrl());
        assertEquals(photo.getMediaId(), post.getMediaItems().get(0).getMediaId());
        // The server row stores the GPS fix's latitude, even though the shown address was picked
        // on the map.
        assertEquals(41.5, ((ParseGeoPoint) feedOf(me).get(0).get("loc")).getLatitude(), 1e-9);
    }

    @Test
    public void publishRefusalsAndHiddenAddress() throws Exception {
        String me = logIn("Rules").getObjectId();
        PubSecretActivity pub = Robolectric.buildActivity(PubSecretActivity.class).setup().get();
        // An empty text is refused before anything else.
        click(pub.findViewById(R.id.btn_publish));
        assertEquals(pub.getString(R.string.content_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) pub.findViewById(R.id.et_content)).setText("four photos");
        addPhoto(pub);
        click(pub.findViewById(R.id.btn_publish));   // the upload is still running
        assertEquals(pub.getString(R.string.file_is_uploading), ShadowToast.getTextOfLatestToast());
        // Four photos are now added, so both adding an image and adding a video hit the limit.
        for (int i = 0; i < 3; i++) addPhoto(pub);
        click(pub.findViewById(R.id.btn_add_image));
        assertEquals(pub.getString(R.string.media_reach_max), ShadowToast.getTextOfLatestToast());
        // Resetting makes sure the next check reads a new toast, not the previous one.
        ShadowToast.reset();
        click(pub.findViewById(R.id.btn_add_video));
        assertEquals(pub.getString(R.string.media_reach_max), ShadowToast.getTextOfLatestToast());
        uploaded(pub);

        pickOnMap(pub, "Secret Rd");
        // Hiding the address makes it invisible, and the published row has no address.
        click(pub.findViewById(R.id.btn_hide_add));
        assertEquals(View.INVISIBLE, pub.findViewById(R.id.tv_address).getVisibility());
        click(pub.findViewById(R.id.btn_publish));
        waitFor("the publish", pub::isFinishing);
        HashMap<String, Object> row = feedOf(me).get(0);
        assertEquals("four photos", row.get("content"));
        assertNull(row.get("address"));
        assertEquals(4, ((List<?>) row.get("medias")).size());
    }

    @Test
    public void videosCompressingAtOnceKeepTheirOwnFiles() throws Exception {
        logIn("Filmer");
        PubSecretActivity pub = Robolectric.buildActivity(PubSecretActivity.class).setup().get();
        SecretPresenter presenter = getField(pub, "presenter");
        // Two videos get different thumb files, so work on both at once does not share a file.
        assertNotEquals(presenter.saveVideoThumb(pub, "a.mp4"), presenter.saveVideoThumb(pub, "b.mp4"));

        // the steps up to the compression run at once: the second compression starts before the first one ends
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // With trampoline on the IO and main schedulers, each addVideo runs its chain
        // synchronously up to the compression, so the second starts before the first ends.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        List<String> names = List.of("one", "two");
        try {
            for (String name : names) {
                VideoItem video = new VideoItem();
                video.setPath(new File(app().getCacheDir(), name + ".mp4").getPath());
                Files.writeString(Path.of(video.getPath()), name);
                pub.addVideo(video);
            }
        } finally {
            // The schedulers are restored even on failure, so later tests do not run on the
            // trampoline.
            RxJavaPlugins.reset();
            RxAndroidPlugins.reset();
        }
        Thread.sleep(300);
        uploaded(pub);
        for (int i = 0; i < 2; i++) {
            // Each uploaded main file is downloaded and compared with the text written for it,
            // which shows that every tile kept its own video.
            try (InputStream in = new URL(medias(pub).get(i).getMainUrl()).openStream()) {
                assertEquals(names.get(i), new String(in.readAllBytes()));
            }
        }
    }
}
