/*
 * Drives the main screen's nearby grid and match deck against the local backend. Each test places
 * the app's user at a random point through the base class, creates other users near it through the
 * REST API, opens MainActivity and polls with waitFor until the adapter or a text view shows the
 * server's answer. names() lays the grid out at a fixed size so that every loaded item has a child
 * view to read. The deck tests then check stored state, either with master-key reads of _User rows
 * or with a fresh get_match_list call made with the current session.
 */
package com.torletor.onenight.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.ParseUser;
import com.torletor.onenight.R;
import com.torletor.onenight.ui.detail.DetailActivity;
import com.torletor.onenight.ui.latest.LatestFragment;
import com.torletor.onenight.ui.main.MainActivity;

import java.util.*;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.session.UserSession;
import app.util.PreferenceStore;

/** The nearby grid (get_list2) and the match deck (get_match_list, like_other, not_like). */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends MainTestBase {

    /** The names on the grid's items, all laid out. */
    static List<String> names(RecyclerView grid) {
        // Measuring exactly at 1000 by 99999 pixels lets the RecyclerView lay out every item, not
        // only those that fit a phone-sized screen, so getChildCount matches the adapter count for
        // these small lists. Children come back in layout order, which is the order the assertions
        // compare.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(99999, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 99999);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every item layout must have a TextView with id tv_name; a view without one throws
            // here.
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void nearbyGridRefreshesAndOpensDetail() throws Exception {
        me("Grid");
        // Near1 is 0.001 degrees north and Near2 is 0.002, so by distance Near1 comes before
        // Near2.
        other("Near1", lat + 0.001, lng, 30, 2);
        other("Near2", lat + 0.002, lng, 31, 1);
        PreferenceStore.setShowDistance(app(), 50);
        MainActivity main = openMain();
        RecyclerView grid = main.findViewById(R.id.rv_friends);
        // waitFor polls until the request's answer reaches the adapter; an immediate assertion
        // would still see an empty list.
        waitFor("the nearby users", () -> grid.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Near1", "Near2"), names(grid));   // nearest first, self left out
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_data).getVisibility());

        // Near3 is only 0.0001 degrees east, nearer than both, so after the refresh it must lead
        // the list.
        other("Near3", lat, lng + 0.0001, 32, 2);
        SwipeRefreshLayout srf = main.findViewById(R.id.srf);
        // The refresh listener is kept in the private field mListener. It is read by reflection
        // and called directly, which triggers what a pull gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srf)).onRefresh();   // pull to refresh
        waitFor("the refreshed list", () -> grid.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Near3", "Near1", "Near2"), names(grid));
        // The spinner flag must be cleared once the refreshed answer lands, or the spinner would
        // stay up.
        assertFalse(srf.isRefreshing());

        // After the refresh the order is Near3, Near1, Near2, so child 1 is Near1.
        grid.getChildAt(1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The activity is built from the captured intent, so DetailActivity reads exactly the
        // extras MainActivity put in.
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        assertEquals("Near1", ((TextView) d.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Bio of Near1", ((TextView) d.findViewById(R.id.tv_bio)).getText().toString());
    }

    @Test
    public void nearbyFiltersAndPages() throws Exception {
        me("Pages");
        // Blocked, TooOld (age 60), Man (gender 1) and TooFar (1 degree north) each fail one of
        // the filters set below.
        String blocked = other("Blocked", lat, lng, 30, 2)[0];
        other("TooOld", lat, lng, 60, 2);
        other("Man", lat, lng, 30, 1);
        other("TooFar", lat + 1, lng, 30, 2);
        // The 32 W users stand 0.0001 degrees apart eastward from the own point, and all of them
        // pass every filter.
        for (int i = 0; i < 32; i++) other("W" + i, lat, lng + i * 0.0001, 30, 2);
        call("block", Map.of("ot_uid", blocked));
        PreferenceStore.setShowDistance(app(), 50);
        PreferenceStore.setStartAge(app(), 20);
        PreferenceStore.setEndAge(app(), 40);
        // show_gender is written straight into the "default" shared preferences file rather than
        // through a PreferenceStore setter.
        app().getSharedPreferences("default", 0).edit().putInt("show_gender", 2).commit();
        MainActivity main = openMain();
        RecyclerView grid = main.findViewById(R.id.rv_friends);
        // Only 31 of the 32 W users are expected on the first page, so one must arrive with the
        // next page.
        waitFor("the first page", () -> grid.getAdapter().getItemCount() == 31);
        grid.scrollBy(0, 99999);   // to the end: the next page is appended
        waitFor("the second page", () -> grid.getAdapter().getItemCount() == 32);
        // The comparison is by set, so order does not matter; the count of 32 already shows that
        // none of the four filtered users slipped in.
        Set<String> names = new HashSet<>(names(grid));
        for (int i = 0; i < 32; i++) assertTrue(names.contains("W" + i));

        // A start age of 90 is above the end age of 40, so no user can match.
        PreferenceStore.setStartAge(app(), 90);   // nobody: the no-data panel
        ((LatestFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":2")).refresh();
        waitFor("the empty list", () -> grid.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_data).getVisibility());
    }

    @Test
    public void mutualLikeMakesAMatchForBoth() throws Exception {
        String me = me("Liker").getObjectId();
        String[] fan = other("Fan", lat, lng, 30, 2);
        // Fan likes the app's user first, with its own session token, so the like button below
        // makes the like mutual.
        callAs(fan[1], "like_other", "ot_uid", me);
        MainActivity main = openMain();
        TextView name = main.findViewById(R.id.tv_name);
        waitFor("the deck", () -> "Fan".equals(name.getText().toString()));
        // The deck records the id of the card it shows as the last user.
        assertEquals(fan[0], PreferenceStore.getLastUser(main));
        main.findViewById(R.id.btn_like).performClick();
        waitFor("the match", () -> UserSession.instance.isMatched(fan[0]));
        // Both directions are checked. Each row must hold exactly the other's id in match, and 1
        // in both match_unread and like_unread.
        for (String[] u : new String[][]{{me, fan[0]}, {fan[0], me}}) {
            assertEquals(new JSONArray().put(u[1]).toString(), user(u[0]).getJSONArray("match").toString());
            assertEquals(1, user(u[0]).getInt("match_unread"));
            assertEquals(1, user(u[0]).getInt("like_unread"));
        }
    }

    @Test
    public void passedUserLeavesTheDeck() throws Exception {
        me("Passer");
        // First stands at the own point and Second 0.001 degrees north, so First is shown first.
        String first = other("First", lat, lng, 30, 2)[0];
        other("Second", lat + 0.001, lng, 30, 2);
        MainActivity main = openMain();
        TextView name = main.findViewById(R.id.tv_name);
        waitFor("the deck", () -> "First".equals(name.getText().toString()));
        main.findViewById(R.id.btn_pass).performClick();
        waitFor("the next card", () -> "Second".equals(name.getText().toString()));
        // The deck is fetched again as the same session with a page of 100. This shows the pass is
        // stored on the server and not only skipped on screen, and Second must now head the deck.
        JSONArray deck = (JSONArray) callAs(ParseUser.getCurrentUser().getSessionToken(), "get_match_list",
                "page_size", 100, "loc", point(lat, lng));
        for (int i = 0; i < deck.length(); i++) assertNotEquals(first, deck.getJSONObject(i).getString("objectId"));
        assertEquals("Second", deck.getJSONObject(0).getString("name"));
    }
}
