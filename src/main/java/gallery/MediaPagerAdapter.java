/*
 * Feeds a pager with one newly built MediaFragment per item, each given its MediaItem before it is
 * returned. FragmentStatePagerAdapter keeps the saved state of pages that are off screen.
 */
package gallery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torletor.onenight.ui.detail.MediaFragment;

import java.util.ArrayList;
import java.util.List;

import app.model.MediaItem;

/**
 * One MediaFragment page per media item of a user's gallery.
 */
public class MediaPagerAdapter extends FragmentStatePagerAdapter {

    private List<MediaItem> medias = new ArrayList<>();

    public MediaPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Swaps only the list reference, so the caller must call notifyDataSetChanged for the pager to
     * pick up the new count.
     */
    public void setMedias(List<MediaItem> medias) {
        this.medias = medias;
    }

    @Override
    public Fragment getItem(int position) {
        MediaFragment fragment = new MediaFragment();
        fragment.setMedia(medias.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return medias.size();
    }
}
