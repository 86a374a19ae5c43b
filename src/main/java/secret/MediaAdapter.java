/*
 * Binds a capped grid of MediaItem tiles and routes taps to a MediaClickListener. The list is
 * shared with the caller rather than copied, so removeMedia and updateMedia act on the caller's
 * objects and only refresh the view. getItemCount shows at most max tiles even when more are held.
 * Each bind sets the image source, play badge, spinner and delete button from the item's state.
 */
package secret;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torletor.onenight.R;

import java.util.List;

import app.model.MediaItem;

/**
 * Media tiles of a secret, at most max of them. Local items (the ones being published) show their
 * source file, a spinner while uploading and a delete button; others show their url.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {
  /**
   * Null until setMedias is called; the count is then 0, so binding is never reached while it is
   * null.
   */
  List<MediaItem> medias;
  MediaClickListener listener;
  int max;

  public MediaAdapter(MediaClickListener listener, int max) {
    this.listener = listener;
    this.max = max;
  }

  /**
   * Keeps the given list itself, so removeMedia also removes the item from the caller's list.
   */
  public void setMedias(List<MediaItem> medias) {
    this.medias = medias;
  }

  /**
   * Removal uses List.remove, so MediaItem equality decides which entry goes; an item that is not
   * held triggers no refresh.
   */
  public void removeMedia(MediaItem item) {
    if (medias != null && medias.remove(item)) {
      notifyDataSetChanged();
    }
  }

  /**
   * Redraws one tile in place after the item's state changes, such as its uploading flag; an item
   * that is not held is ignored.
   */
  public void updateMedia(MediaItem item) {
    int position = medias == null ? -1 : medias.indexOf(item);
    if (position >= 0) {
      notifyItemChanged(position);
    }
  }

  @Override
  public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);
    return new MediaViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(MediaViewHolder holder, int position) {
    final MediaItem item = medias.get(position);
    Glide.with(holder.itemView.getContext())
        .load(item.isLocal() ? item.getSource() : item.getUrl())
        .into(holder.ivMedia);
    holder.ivPlay.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
    holder.pb.setVisibility(item.uploading ? View.VISIBLE : View.GONE);
    holder.btnDelete.setVisibility(item.isLocal() ? View.VISIBLE : View.GONE);
    holder.btnDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) listener.onDeleteMedia(item);
      }
    });
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The listener gets the whole held list, so with 6 items and a max of 4 it still sees
        // items 5 and 6.
        if (listener != null) listener.onMediaClicked(item, medias);
      }
    });
  }

  @Override
  public int getItemCount() {
    // Caps the tile count: 6 items with a max of 4 give 4 tiles, and a null list gives 0.
    return medias == null ? 0 : Math.min(medias.size(), max);
  }

  public class MediaViewHolder extends RecyclerView.ViewHolder {
    ImageView ivMedia;
    ImageView ivPlay;
    ImageView btnDelete;
    ProgressBar pb;

    public MediaViewHolder(View itemView) {
      super(itemView);
      ivMedia = itemView.findViewById(R.id.iv_media);
      ivPlay = itemView.findViewById(R.id.iv_play);
      btnDelete = itemView.findViewById(R.id.btn_delete);
      pb = itemView.findViewById(R.id.pb);
    }
  }
}
