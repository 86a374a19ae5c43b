/*
 * Shows hashtags in a RecyclerView, one label per row, and passes a tapped tag to the TagView
 * listener. The mode given at construction picks the row layout. setTags only swaps the list
 * reference, so the caller must notify the adapter for the rows to redraw.
 */
package app.secret;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torletor.onenight.R;

import java.util.List;

import app.model.HashTag;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
  List<HashTag> tags;
  Context context;
  TagView listener;
  int mode;

  public TagAdapter(TagView listener, int mode) {
    this.listener = listener;
    this.mode = mode;
  }

  @Override
  public void onBindViewHolder(TagViewHolder holder, int position) {
    // Each bind sets a new click listener, so a recycled row reports the tag it now shows.
    final HashTag t = tags.get(position);
    holder.tagLabel.setText(t.getDisplayName());
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) listener.onTagClicked(t);
      }
    });

  }

  @Override
  public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Keeps the parent's context from the most recent row creation.
    context = parent.getContext();
    LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // MODE_SHOW uses item_show_tag; any other mode, MODE_PUBLIC included, uses item_tag.
    View itemView = inflater.inflate(mode == SecretPresenter.MODE_SHOW ? R.layout.item_show_tag : R.layout.item_tag, parent, false);
    return new TagViewHolder(itemView);
  }

  public void setTags(List<HashTag> tags) {
    this.tags = tags;
  }

  @Override
  public int getItemCount() {
    // A null list, as before the first setTags, counts as zero rows.
    return tags == null ? 0 : tags.size();
  }

  public class TagViewHolder extends RecyclerView.ViewHolder {
    TextView tagLabel;

    public TagViewHolder(View itemView) {
      super(itemView);
      tagLabel = itemView.findViewById(R.id.tv_tag);
    }

  }

}
