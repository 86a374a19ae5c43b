/*
 * Shows the IM conversation list in a RecyclerView and implements ConversationListView so the
 * presenter can replace, append, merge or remove entries. The root view, adapter and presenter are
 * built only on the first onCreateView and reused after that, yet each onCreateView asks the
 * presenter for the first page again. Scrolling down to the last row requests further pages.
 * Resuming the fragment cancels notifications and refreshes the unread count.
 */
package app.core;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.ListUtils;

import com.torletor.onenight.R;
import com.tencent.imsdk.v2.V2TIMConversation;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConversationFragment extends Fragment
implements ConversationListView{
    private final String tag = "ConversationFragment";
    private RecyclerView recyclerView;
    private View rootView;
    private ConversationAdapter adapter;
    private ConversationListPresenter presenter;

    /**
     * Each list change in this class redraws every row with notifyDataSetChanged.
     */
    @Override
    public void replaceConversations(List<V2TIMConversation> conversations) {
        this.adapter.setConversations(conversations);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void appendConversations(List<V2TIMConversation> conversations) {
        this.adapter.appendConversations(conversations);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Merges conversations by id: one without a last message is skipped, a known id replaces the
     * entry at its position, and an unknown id is appended. With sort on, the whole list is
     * ordered by last-message timestamp, newest first, so 100, 300, 200 become 300, 200, 100. The
     * sort needs every entry to have a last message, which this skip and the presenter's page
     * filter keep.
     */
    @Override
    public void updateConversations(final List<V2TIMConversation> conversations, boolean sort) {
        for (int i=0; i<conversations.size(); i++) {
            V2TIMConversation c = conversations.get(i);
            if (c.getLastMessage() == null) {
                continue;
            }
            boolean exist = false;
            // A linear scan for each incoming conversation, so a merge costs list size times
            // update size.
            for (int j=0;j<adapter.getItemCount();j++) {
                V2TIMConversation old = adapter.getConversations().get(j);
                if (old.getConversationID().equals(c.getConversationID())) {
                    adapter.getConversations().set(j, c);
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                adapter.getConversations().add(c);
            }
        }

        if (sort) {
            Collections.sort(adapter.getConversations(), new Comparator<V2TIMConversation>() {
                @Override
                public int compare(V2TIMConversation v2TIMConversation, V2TIMConversation t1) {
                    // newest first
                    return Long.compare(t1.getLastMessage().getTimestamp(),
                            v2TIMConversation.getLastMessage().getTimestamp());
                }
            });
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void removeConversation(V2TIMConversation conv) {
        this.adapter.removeConversation(conv);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Reuse guard: a recreated view returns the same root and keeps the existing adapter
        // contents.
        if (rootView == null) {
            presenter = new ConversationListPresenter(this);
            rootView = inflater.inflate(R.layout.fragment_conversation, container, false);
            recyclerView = rootView.findViewById(R.id.list);
            adapter = new ConversationAdapter();
            adapter.setPresenter(presenter);
            recyclerView.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);

                    // Adds a 2-pixel gap below every row.
                    outRect.bottom = 2;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Requests the next page only while scrolling down with the last row visible.
                    // The presenter ignores the call when no page remains or one is still loading.
                    if(dy > 0 && ListUtils.isLastItemVisible(layoutManager)){
                        presenter.loadMoreConversations();
                    }
                }
            });

        }
        // Runs on every onCreateView, so returning to the fragment reloads the first page and
        // replaces the list.
        presenter.loadConversations();

        return rootView;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the view makes presenter callbacks that arrive after destruction do nothing.
        presenter.detach();
    }

    @Override
    public void onResume() {
        super.onResume();

        NotificationHelper.getInstance().cancelNotification();

        // Runs on every resume, together with cancelling notifications.
        ImManager.getInstance().refreshUnreadCount();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
