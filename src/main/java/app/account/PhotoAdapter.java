/*
 * Shows a profile's photos in a grid of fixed slots. Slots that hold an item load its image with
 * Glide, and the rest show a plus icon. For example, with three photos, positions 0–2 show images
 * and positions 3–8 show the plus icon. A click on any slot goes to the ProfileLoadListener with
 * that slot's item, or with null for an empty slot. The add, remove and set methods change the
 * backing list and redraw every slot.
 */
package app.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torletor.onenight.R;

import java.util.ArrayList;
import java.util.List;

import app.model.MediaItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import profile.ProfileLoadListener;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    /**
     * Captured in onCreateViewHolder, which RecyclerView runs before any bind, and used for Glide
     * in onBindViewHolder.
     */
    Context context;
    /**
     * Slot i shows photos[i]; items past index 8 are never bound because the item count is fixed.
     */
    List<MediaItem> photos = new ArrayList<>();
    ProfileLoadListener listener;

    public PhotoAdapter(ProfileLoadListener listener){
        super();
        this.listener = listener;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        MediaItem mediaItem;
        if (position < photos.size()) mediaItem = photos.get(position);
        else mediaItem = null;// empty slot, shows the plus icon
        if(mediaItem != null){
            RequestOptions options = new RequestOptions();
            options.transform(new RoundedCorners(10));
            options.override(90, 120);
            options.placeholder(R.drawable.bg_f_item);
            // Sensitive items show a fixed drawable instead of loading their URL.
            if(mediaItem.isSensitive()) holder.photoImage.setImageResource(R.drawable.inapp);
            else Glide.with(context).load(mediaItem.getSecureUrl()).apply(options).dontAnimate().into(holder.photoImage);
            holder.plusIcon.setVisibility(View.GONE);
            // Binding writes the slot index back into the item, so an item's order is the position
            // where it was last drawn.
            mediaItem.setOrder(position);
        }else {
            // Clearing the Glide request stops a recycled holder from receiving an image load
            // started for an earlier slot.
            Glide.with(context).clear(holder.photoImage);
            holder.photoImage.setImageDrawable(null);
            holder.plusIcon.setVisibility(View.VISIBLE);
        }
        MediaItem item = mediaItem;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onPhotoClicked(item);
            }
        });
    }

    // fixed number of photo slots
    @Override
    public int getItemCount() {
        return 9;
    }

    /**
     * List.remove matches with equals and drops only the first match; an item that is not found
     * still causes a full redraw.
     */
    public void removePhoto(MediaItem mediaItem){
        if(photos != null) {
            photos.remove(mediaItem);
            notifyDataSetChanged();
        }
    }

    public void setPhotos(List<MediaItem> mediaItems) {
        // Keeps the caller's list object itself, so later addPhoto or removePhoto calls also
        // change that list.
        this.photos = mediaItems;
        notifyDataSetChanged();
    }

    public void addPhoto(MediaItem mediaItem){
        if(photos != null) {
            photos.add(mediaItem);
            notifyDataSetChanged();
        }
    }

    public void addPhotos(List<MediaItem> mediaItems) {
        this.photos.addAll(mediaItems);
        notifyDataSetChanged();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photoImage;
        ImageView plusIcon;
        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoImage = itemView.findViewById(R.id.iv_photo);
            plusIcon = itemView.findViewById(R.id.iv_plus);
        }
    }
}
