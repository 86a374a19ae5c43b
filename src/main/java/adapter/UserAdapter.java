/*
 * Adapter for the user grids of ListActivity. It keeps its own copy of the UserInfo list and binds
 * name, avatar and, when hasTime is set, a last-active label into item_user rows. Taps are sent to
 * the Context given at construction, which is cast to DataView, so that context must implement it.
 * setData replaces the list and redraws, while addData appends and announces only the new range.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torletor.onenight.R;

import java.util.ArrayList;
import java.util.List;

import app.model.UserInfo;
import app.util.TextHelper;
import mvp.DataView;

/**
 * Grid of users of ListActivity (likes me, viewed me, matches, my likes); a tap goes to the
 * DataView. hasTime shows how long ago each user was last active.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserHolder> {

    private final Context context;
    private final boolean hasTime;
    private final List<UserInfo> users = new ArrayList<>();

    public UserAdapter(Context context, boolean hasTime) {
        this.context = context;
        this.hasTime = hasTime;
    }

    public void setData(List<UserInfo> list) {
        users.clear();
        if (list != null) {
            users.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(List<UserInfo> list) {
        // Position of the first appended row. With 12 rows present and 6 added, rows 12 to 17 are
        // reported as inserted.
        int start = users.size();
        users.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        return new UserHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        final UserInfo user = users.get(position);
        holder.tvName.setText(user.getName());
        // Both branches set visibility because rows are recycled. A row that showed a time must
        // hide it when hasTime is off or the next user has no updatedAt.
        if (hasTime && user.getUpdatedAt() != null) {
            holder.tvTime.setVisibility(View.VISIBLE);
            // updatedAt is passed as epoch milliseconds to TextHelper.formatTimeAgo.
            holder.tvTime.setText(TextHelper.formatTimeAgo(context, user.getUpdatedAt().getTime()));
        } else {
            holder.tvTime.setVisibility(View.GONE);
        }
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.ic_loading);
        Glide.with(context).load(user.getPhotoTinyUrl()).apply(options).into(holder.ivAvatar);
        // Set again on every bind so a recycled row reports the user it now shows. The cast fails
        // with ClassCastException if the context is not a DataView.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DataView) context).onUserClick(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvTime;

        UserHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
