/*
 * Binds the secrets feed from an internal list of Post and forwards row actions to the SecretView
 * or its presenter. Callers replace the list with setSecrets, page with appendSecrets and
 * getLastItem, and show presenter results with removeSecret and updateSecret. Each row holds its
 * own MediaAdapter, capped at four tiles in a four-column grid and bound to the post's own media
 * list. Delete goes through a confirmation dialog first.
 */
package secret;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.torletor.onenight.R;

import java.util.ArrayList;
import java.util.List;

import app.model.Post;
import app.secret.SecretView;
import app.session.UserSession;
import app.util.TextHelper;

/**
 * Rows of the secrets feed: author, time, text, address, media and likes. The view is also cast
 * to MediaClickListener, which receives the taps on media.
 */
public class SecretAdapter extends RecyclerView.Adapter<SecretAdapter.SecretViewHolder> {
  /**
   * Owned by the adapter: setSecrets copies into it, so later changes to the caller's list are not
   * seen.
   */
  List<Post> secrets = new ArrayList<>();
  SecretView secretView;
  MediaClickListener mediaClickListener;

  public SecretAdapter(SecretView secretView) {
    this.secretView = secretView;
    // The view must also implement MediaClickListener, or construction throws ClassCastException.
    this.mediaClickListener = (MediaClickListener) secretView;
  }

  /**
   * Replaces all rows; an empty list clears the feed.
   */
  public void setSecrets(List<Post> secrets) {
    this.secrets.clear();
    this.secrets.addAll(secrets);
    notifyDataSetChanged();
  }

  public void appendSecrets(List<Post> secrets) {
    int start = this.secrets.size();
    this.secrets.addAll(secrets);
    // Inserts after the old end: with 20 rows and a page of 10, rows 20 to 29 are announced.
    notifyItemRangeInserted(start, secrets.size());
  }

  /**
   * Finds the row by Post equality and removes it; a post that is not in the list is ignored.
   */
  public void removeSecret(Post post) {
    int position = secrets.indexOf(post);
    if (position >= 0) {
      secrets.remove(position);
      notifyItemRemoved(position);
    }
  }

  /**
   * Rebinds the row so it reads the post's current fields, such as its like state and count; the
   * Post object itself must already hold the new values.
   */
  public void updateSecret(Post post) {
    int position = secrets.indexOf(post);
    if (position >= 0) {
      notifyItemChanged(position);
    }
  }

  /**
   * Deletes the post once the user confirms.
   */
  public void showDeleteDialog(Context context, final Post post) {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
    builder.title(R.string.delete_secret);
    builder.positiveText(R.string.ok);
    builder.negativeText(R.string.cancel);
    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(MaterialDialog dialog, DialogAction which) {
        // Only the confirm button asks the presenter to delete. This adapter drops the row only
        // when removeSecret is called.
        secretView.getPresenter().deleteSecret(post);
      }
    });
    builder.show();
  }

  /**
   * The cursor for the next page, or null when the list is empty.
   */
  public Post getLastItem() {
    return secrets.isEmpty() ? null : secrets.get(secrets.size() - 1);
  }

  @Override
  public SecretViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_secret, parent, false);
    return new SecretViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final SecretViewHolder holder, int position) {
    final Post post = secrets.get(position);
    Context context = holder.itemView.getContext();
    Glide.with(context).load(post.getUserAvatar()).into(holder.ivAvatar);
    holder.tvName.setText(post.getUserName());
    holder.tvTime.setText(TextHelper.formatTimeAgo(context, post.getCreatedAt()));
    holder.tvContent.setText(post.getContent());
    TextHelper.highlightHashtags(context, holder.tvContent);
    holder.tvAddress.setText(post.getAddress());
    // The row's MediaAdapter holds the post's list itself, so a delete through it edits the post's
    // media. The notify that follows is needed because setMedias does not refresh.
    holder.mediaAdapter.setMedias(post.getMediaItems());
    holder.mediaAdapter.notifyDataSetChanged();
    holder.cbLike.setChecked(post.isLiked());
    holder.cbLike.setText(TextHelper.formatCount(post.getLikeCount()));

    // Own posts can be deleted, others' reported.
    boolean mine = UserSession.instance.isCurrentUserId(post.getUid());
    holder.tvDelete.setVisibility(mine ? View.VISIBLE : View.GONE);
    holder.tvReport.setVisibility(mine ? View.GONE : View.VISIBLE);

    View.OnClickListener authorClick = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        secretView.onAuthorClicked(post);
      }
    };
    holder.ivAvatar.setOnClickListener(authorClick);
    holder.tvName.setOnClickListener(authorClick);
    holder.tvAddress.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        secretView.onAddressClicked(post);
      }
    });
    holder.cbLike.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Sends the opposite of the post's stored like state, not the checkbox's own state, which
        // CheckBox has already toggled on click.
        secretView.getPresenter().likeSecret(!post.isLiked(), post);
      }
    });
    holder.tvReport.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        secretView.getPresenter().reportSecret(post);
      }
    });
    holder.tvDelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showDeleteDialog(view.getContext(), post);
      }
    });
  }

  @Override
  public int getItemCount() {
    return secrets.size();
  }

  public class SecretViewHolder extends RecyclerView.ViewHolder {
    ImageView ivAvatar;
    TextView tvName;
    TextView tvTime;
    TextView tvContent;
    TextView tvAddress;
    CheckBox cbLike;
    TextView tvReport;
    TextView tvDelete;
    /**
     * One per holder, so a recycled row reuses it and receives a new post list on each bind.
     */
    MediaAdapter mediaAdapter;

    public SecretViewHolder(View itemView) {
      super(itemView);
      ivAvatar = itemView.findViewById(R.id.iv_avatar);
      tvName = itemView.findViewById(R.id.tv_name);
      tvTime = itemView.findViewById(R.id.tv_time);
      tvContent = itemView.findViewById(R.id.tv_content);
      tvAddress = itemView.findViewById(R.id.tv_address);
      cbLike = itemView.findViewById(R.id.cb_like);
      tvReport = itemView.findViewById(R.id.tv_report);
      tvDelete = itemView.findViewById(R.id.tv_delete);
      RecyclerView rvMedias = itemView.findViewById(R.id.rv_medias);
      rvMedias.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));
      // Uses the adapter's mediaClickListener, which the constructor sets before any holder
      // exists. The max of 4 matches the grid's 4 columns, so media beyond the fourth are not
      // shown.
      mediaAdapter = new MediaAdapter(mediaClickListener, 4);
      rvMedias.setAdapter(mediaAdapter);
    }
  }
}
