/*
 * Adapter for the nearby-users grid. It keeps its own copy of the UserInfo list and inflates
 * item_friend rows showing avatar, name and age. Taps go to the NearbyView given at construction.
 * setData replaces everything and redraws, while addData appends a page and announces only the new
 * range.
 */
package adapter;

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
import views.NearbyView;

/**
 * Grid of nearby users; tapping one opens its detail through the view.
 */
public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendHolder> {

    private final NearbyView view;
    /**
     * Owned copy: setData and addData copy entries in, so the caller may change its list later
     * without touching the adapter.
     */
    private final List<UserInfo> users = new ArrayList<>();

    public FriendAdapter(NearbyView view) {
        this.view = view;
    }

    public void setData(List<UserInfo> list) {
        users.clear();
        if (list != null) {
            users.addAll(list);
        }
        // A full replace can change any position, so the whole data set is invalidated.
        notifyDataSetChanged();
    }

    public void addData(List<UserInfo> list) {
        // Position of the first appended row. With 20 rows present and 10 added, rows 20 to 29 are
        // reported as inserted.
        int start = users.size();
        users.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
        return new FriendHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FriendHolder holder, int position) {
        final UserInfo user = users.get(position);
        holder.tvName.setText(user.getName());
        holder.tvAge.setText(String.valueOf(user.getAge()));
        // A fresh options object on each bind shows ic_loading until Glide loads the tiny photo
        // into the recycled ImageView.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.ic_loading);
        Glide.with(holder.itemView.getContext()).load(user.getPhotoTinyUrl()).apply(options).into(holder.ivAvatar);
        // The listener is set again on every bind, so a recycled row opens the user it now shows
        // and not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.openDetail(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class FriendHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvAge;

        FriendHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAge = itemView.findViewById(R.id.tv_age);
        }
    }
}
