/*
 * Binds IM conversations to RecyclerView rows showing avatar, name, last-message summary and time,
 * and an unread badge. Tapping a row opens a one-to-one chat. A long press asks for confirmation
 * and then hands deletion to ConversationListPresenter, which deletes it in the SDK and calls back
 * through the view to shrink this list. The list is replaced or edited in place by
 * ConversationFragment through the setters and getConversations(), and the context for images,
 * resources and dialogs is taken from the parent in onCreateViewHolder.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.torletor.onenight.MyApplication;
import com.torletor.onenight.R;
import com.torletor.onenight.chat.ChatActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.v2.V2TIMConversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ConversationViewHolder> {

    /**
     * Assigned in onCreateViewHolder, so it stays null until a row view has been created; binding,
     * badges and the delete dialog all use it.
     */
    Context context;
    /**
     * Replaced wholesale by setConversations and mutated in place by the fragment; getItemCount
     * treats null as an empty list.
     */
    List<V2TIMConversation> conversations = new ArrayList<>();
    ConversationListPresenter presenter;
    MyApplication app = MyApplication.instance;


    @Override
    public void onBindViewHolder(ConversationAdapter.ConversationViewHolder holder, int position) {
        final V2TIMConversation conversation = conversations.get(position);
        holder.nameText.setText(conversation.getShowName());
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.chatfrom_doctor_icon);
        options.override(200);
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        String faceUrl = conversation.getFaceUrl();
        if (app.isConvertHttps() && faceUrl != null && faceUrl.startsWith("http://")){
            faceUrl = "https"+faceUrl.substring(4);
        }
        Glide.with(context).load(faceUrl).apply(options).into(holder.avatarView);
        if (conversation.getLastMessage() != null) {
            holder.lastMessageText.setText(MessageUtil.getMessageSummary(conversation.getLastMessage()));
            holder.timeText.setText(TimeFormatter.formatConversationTime(conversation.getLastMessage().getTimestamp()));
        } else {
            holder.lastMessageText.setText("");
            holder.timeText.setText("");
        }
        // The badge is hidden but keeps its space at zero or below. From 1 to 9 it shows the
        // number on point1. From 10 up it uses point2, and above 99 the number is replaced by the
        // time_more string, so 150 shows that string rather than "150".
        long unreadNum = conversation.getUnreadCount();

        if(unreadNum <= 0){
            holder.unreadText.setVisibility(View.INVISIBLE);
        }else{
            holder.unreadText.setVisibility(View.VISIBLE);
            String text = String.valueOf(unreadNum);
            if(unreadNum < 10){
                holder.unreadText.setBackground(context.getResources().getDrawable(R.drawable.point1));
            }else{
                holder.unreadText.setBackground(context.getResources().getDrawable(R.drawable.point2));
                if(unreadNum > 99) {
                    text = context.getResources().getString(R.string.time_more);
                }
            }
            holder.unreadText.setText(text);
        }

        // Opens a C2C chat keyed by the conversation's user id, with its show name passed along.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.start(context, conversation.getUserID(), conversation.getShowName(), TIMConversationType.C2C,
                        null);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(conversation);
                // Returning true consumes the long press so it does not also count as a click.
                return true;
            }
        });
    }

    @Override
    public ConversationAdapter.ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater)parent.getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.item_conversation, parent, false);

        return new ConversationViewHolder(view);
    }

    /**
     * Deletion happens only on the positive button, and cancel leaves the list unchanged;
     * presenter must have been set through setPresenter before a long press.
     */
    public void showDeleteDialog(V2TIMConversation conversation) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(R.string.delete_conversation);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (conversation != null) {
                    presenter.removeConversation(conversation);
                }
            }
        });
        builder.show();
    }

    /**
     * Removes by object equality and does not notify; the caller must refresh the adapter.
     */
    public void removeConversation(V2TIMConversation conv) {
        this.conversations.remove(conv);
    }

    @Override
    public int getItemCount() {
        return conversations==null ? 0 : conversations.size();
    }

    /**
     * Keeps the given list itself, so later edits by the caller show up in the rows.
     */
    public void setConversations(List<V2TIMConversation> conversations) {
        this.conversations = conversations;
    }

    public List<V2TIMConversation> getConversations() {
        return this.conversations;
    }

    public void setPresenter(ConversationListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Adds to the current list in place, so that list must be non-null and modifiable; the caller
     * must refresh the adapter.
     */
    public void appendConversations(List<V2TIMConversation> conversations) {
        this.conversations.addAll(conversations);
    }




    /**
     * Holds the five row views, looked up once for each inflated row.
     */
    public class ConversationViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nameText;
        public TextView lastMessageText;
        public TextView timeText;
        public TextView unreadText;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            avatarView = itemView.findViewById(R.id.avatar);
            lastMessageText = itemView.findViewById(R.id.last_message);
            timeText = itemView.findViewById(R.id.message_time);
            unreadText = itemView.findViewById(R.id.unread_num);
        }
    }
}
