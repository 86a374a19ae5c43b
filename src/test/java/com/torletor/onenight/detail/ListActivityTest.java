/*
 * Drives ListActivity, the list screen for people who liked or viewed the current user, their
 * matches and their own likes, under Robolectric against the same Parse server. The list helper
 * opens one list type and returns its RecyclerView; names reads the rows once the adapter holds
 * the expected count, and tapFirst clicks the top row and returns the started intent. The tests
 * build likes, views and matches through server calls, then check paging, refresh, order, which
 * screen a tap opens and that the matching unread counter is cleared.
 */
package com.torletor.onenight.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torletor.onenight.R;
import com.torletor.onenight.ui.base.VIPActivity;
import com.torletor.onenight.ui.detail.DetailActivity;
import com.torletor.onenight.ui.message.ListActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest extends PeopleTest {

    private static RecyclerView list(int type) {
        return open(ListActivity.class, ListActivity.EXTRA_TYPE, type).findViewById(R.id.rv_friends);
    }

    /** The names of the first users, as many as are on screen. */
    private static List<String> names(RecyclerView rv, int count) {
        // Both the count and a bound first row are needed: the adapter can hold items before any
        // view holder exists.
        waitFor(count + " users", () -> rv.getAdapter().getItemCount() == count && rv.findViewHolderForAdapterPosition(0) != null);
        List<String> names = new ArrayList<>();
        // Stops at the first row with no view holder, so rows below the screen are left out and
        // fewer than count names may be returned.
        for (int i = 0; i < count && rv.findViewHolderForAdapterPosition(i) != null; i++) {
            names.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Taps the first user; returns what the list started. */
    private static Intent tapFirst(RecyclerView rv, Class<?> type) {
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The RecyclerView's context is the ListActivity that started the next screen.
        Intent next = shadowOf((ListActivity) rv.getContext()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void likedMePagesRefreshesAndSendsANonVipToTheVipScreen() throws Exception {
        String mia = register("Mia");
        String miaId = myId();
        // 31 likes are one more than a page of 30, so a second page of one must be loaded.
        for (int i = 0; i < 31; i++) {
            register("Fan" + i);
            like(miaId);
        }
        as(mia);
        RecyclerView rv = list(ListActivity.TYPE_LIKE_ME);
        waitFor("the first page of 30", () -> rv.getAdapter().getItemCount() == 30);
        waitFor("like_unread cleared", () -> fetch(miaId).getLikeUnread() == 0);
        // Scrolling far past the end makes the list fetch the next page.
        rv.scrollBy(0, 100_000);
        waitFor("the next page", () -> rv.getAdapter().getItemCount() == 31);

        // The refresh listener is private, so it is read by reflection and called as a swipe would
        // call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(rv.getParent())).onRefresh();
        // A refresh starts again from the first page, so the count drops back from 31 to 30.
        waitFor("the refresh", () -> rv.getAdapter().getItemCount() == 30);
        rv.scrollToPosition(0);
        // Fan30 registered and liked last, so it leads the list.
        assertEquals("Fan30", names(rv, 30).get(0)); // the latest like first

        Intent vip = tapFirst(rv, VIPActivity.class);
        // Mia is not VIP, so tapping a fan opens VIPActivity with actionType 2 instead of the
        // profile.
        assertEquals(2, vip.getIntExtra("actionType", 0));
    }

    @Test
    public void viewedMeMatchesAndMyLikes() throws Exception {
        String nia = register("Nia");
        String niaId = myId();
        register("Oz");
        String oz = myId();
        like(niaId);
        register("Pat");
        String pat = myId();
        // Pat views Nia; Oz liked her, so Oz alone becomes a match once she likes him back.
        call("view_other", Map.of("ot_uid", niaId));
        become(nia);
        like(oz); // a match
        like(pat);
        as(nia);

        RecyclerView viewed = list(ListActivity.TYPE_VIEW_ME);
        // Only Pat viewed Nia, and a non-VIP tap on a viewer opens VIPActivity with actionType 14.
        assertEquals(List.of("Pat"), names(viewed, 1));
        assertEquals(14, tapFirst(viewed, VIPActivity.class).getIntExtra("actionType", 0));
        waitFor("view_unread cleared", () -> fetch(niaId).getViewUnread() == 0);

        RecyclerView matches = list(ListActivity.TYPE_MATCHES);
        assertEquals(List.of("Oz"), names(matches, 1));
        assertEquals(oz, tapFirst(matches, DetailActivity.class).getStringExtra(DetailActivity.friendIdExtra));
        waitFor("match_unread cleared", () -> fetch(niaId).getMatchUnread() == 0);

        RecyclerView mine = list(ListActivity.TYPE_MY_LIKES);
        // Pat was liked after Oz, so the latest like comes first.
        assertEquals(List.of("Pat", "Oz"), names(mine, 2));
        assertEquals(pat, tapFirst(mine, DetailActivity.class).getStringExtra(DetailActivity.friendIdExtra));
    }
}
