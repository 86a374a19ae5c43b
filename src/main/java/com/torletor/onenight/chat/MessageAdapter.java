/*
 * Binds ChatMessage items into one item_message layout that serves both directions. Each bind
 * flips gravity, avatars and the status line by isSelf, then lets the message fill the bubble. The
 * list is shared with the chat, which changes it and then notifies. Avatar URLs and the click
 * listener are plain fields read at bind time, so changing them shows only after a rebind.
 */
package com.torletor.onenight.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.torletor.onenight.R;

import java.util.ArrayList;
import java.util.List;

import app.core.ChatPresenter;
import app.core.TimeFormatter;

/**
 * Bubbles of one chat: peer messages on the left with the peer's avatar, own messages on the
 * right with their send/read state.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private Context context;
    private ChatPresenter presenter;
    /**
     * Starts empty so getItemCount works before setMessages; setMessages may replace it with null,
     * which getItemCount treats as no items.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    private String selfAvatarUrl;
    private String peerAvatarUrl;
    private View.OnClickListener onAvatarClickListener;

    public MessageAdapter(Context context, ChatPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * The list is kept, not copied: the chat adds to it and then notifies.
     */
    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }

    public void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }

    public void setPeerAvatarUrl(String peerAvatarUrl) {
        this.peerAvatarUrl = peerAvatarUrl;
    }

    /**
     * Gets clicks on the peer's avatar; the clicked view's tag is the sender id.
     */
    public void setOnAvatarClickListener(View.OnClickListener listener) {
        this.onAvatarClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ChatMessage chatMessage = messages.get(position);
        TIMMessage message = chatMessage.getTimMessage();
        // The header depends on setPreviousMessage having run for this item; the time is formatted
        // from the message's own timestamp.
        if (chatMessage.hasTime()) {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(TimeFormatter.formatMessageTime(message.timestamp()));
        } else {
            holder.time.setVisibility(View.GONE);
        }

        boolean self = chatMessage.isSelf();
        // Each view touched here is set on both branches, because recycled holders keep the
        // previous item's state.
        holder.row.setGravity(self ? Gravity.END : Gravity.START);
        holder.leftAvatar.setVisibility(self ? View.GONE : View.VISIBLE);
        holder.rightAvatar.setVisibility(self ? View.VISIBLE : View.GONE);
        ImageView avatar = self ? holder.rightAvatar : holder.leftAvatar;
        // Both sides share the placeholder, which stays when the URL is null; override(120) limits
        // the decoded avatar size.
        Glide.with(context).load(self ? selfAvatarUrl : peerAvatarUrl)
                .apply(new RequestOptions().placeholder(R.drawable.chatfrom_doctor_icon).override(120))
                .into(avatar);
        // Only the left (peer) avatar gets the listener; its tag carries the sender id, so one
        // shared listener can tell who was tapped.
        holder.leftAvatar.setTag(chatMessage.getSenderId());
        holder.leftAvatar.setOnClickListener(onAvatarClickListener);

        chatMessage.showMessage(holder, context);
        // A new listener on each bind captures this item's message, so a recycled holder never
        // opens the previous item.
        holder.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatMessage.onContentClick(context);
            }
        });

        if (self) {
            holder.status.setVisibility(View.VISIBLE);
            // Checked in order: sending, then failed, then read. For example, a delivered message
            // the peer has read shows the read label, and one not yet read shows an empty status.
            if (message.status() == TIMMessageStatus.Sending) {
                holder.status.setText(R.string.chat_status_sending);
            } else if (message.status() == TIMMessageStatus.SendFail) {
                holder.status.setText(R.string.chat_status_failed);
            } else if (message.isPeerReaded()) {
                holder.status.setText(R.string.chat_status_read);
            } else {
                holder.status.setText("");
            }
        } else {
            holder.status.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Views are looked up once per holder; the fields are public so ChatMessage subclasses can
     * fill text and image directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public LinearLayout row;
        public ImageView leftAvatar;
        public ImageView rightAvatar;
        public LinearLayout bubble;
        public TextView text;
        public ImageView image;
        public TextView status;

        public ViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.msg_time);
            row = itemView.findViewById(R.id.msg_row);
            leftAvatar = itemView.findViewById(R.id.msg_left_avatar);
            rightAvatar = itemView.findViewById(R.id.msg_right_avatar);
            bubble = itemView.findViewById(R.id.msg_bubble);
            text = itemView.findViewById(R.id.msg_text);
            image = itemView.findViewById(R.id.msg_image);
            status = itemView.findViewById(R.id.msg_status);
        }
    }
}
