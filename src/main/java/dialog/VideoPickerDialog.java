/*
 * Shows a three-column grid of device videos read from MediaStore and reports the tapped one
 * through a listener set by the caller. onCreateView loads the whole list with loadVideos, then
 * hands it to VideoAdapter, which binds a Glide thumbnail and a minutes:seconds label to each
 * cell. The listener field is read at tap time, so it can be set before or after the dialog is
 * shown.
 */
package dialog;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torletor.onenight.R;

import java.util.ArrayList;
import java.util.List;

import common.Media;

/**
 * Lists the videos on the device, newest first. A tap is reported to the listener; the dialog
 * stays open until the caller dismisses it.
 */
public class VideoPickerDialog extends DialogFragment {

    public interface VideoPickListener {
        void onVideoPicked(Media.VideoItem videoItem);
    }

    /**
     * Null until setOnVideoPickListener is called; while it is null, taps on cells do nothing.
     */
    private VideoPickListener listener;

    public void setOnVideoPickListener(VideoPickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_video_picker, container, false);
        RecyclerView rvVideos = view.findViewById(R.id.rv_videos);
        rvVideos.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The list is read in full here, before the adapter exists, and is not refreshed while the
        // dialog stays open.
        rvVideos.setAdapter(new VideoAdapter(loadVideos(inflater.getContext())));
        return view;
    }

    /**
     * Reads the path and duration of every external video, newest first, and returns an empty list
     * when the query yields no cursor.
     */
    List<Media.VideoItem> loadVideos(Context context) {
        List<Media.VideoItem> videos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Media.VideoItem item = new Media.VideoItem();
                // Column indexes follow the projection: 0 is DATA (the file path) and 1 is
                // DURATION in milliseconds.
                item.setPath(cursor.getString(0));
                item.setDuration(cursor.getInt(1));
                videos.add(item);
            }
            cursor.close();
        }
        return videos;
    }

    class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {
        final List<Media.VideoItem> videos;

        VideoAdapter(List<Media.VideoItem> videos) {
            this.videos = videos;
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            return new VideoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            final Media.VideoItem item = videos.get(position);
            Glide.with(holder.itemView.getContext()).load(item.getPath()).into(holder.ivThumb);
            // Duration is in milliseconds, so 125000 becomes 125 s and is shown as 2:05; a clip
            // under a minute keeps a leading 0:, as in 0:09.
            int seconds = item.getDuration() / 1000;
            holder.tvDuration.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
            // Each bind installs a new click listener tied to this position's item, replacing the
            // one left from the holder's previous use.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onVideoPicked(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumb;
        TextView tvDuration;

        VideoViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_thumb);
            tvDuration = itemView.findViewById(R.id.tv_duration);
        }
    }
}
