/*
 * Wraps an IM video message for the chat list: a message arriving from the IM SDK is used as it
 * is, while a locally recorded video is packed into a new TIMMessage with one TIMVideoElem
 * carrying its video and snapshot data. The list shows the snapshot with a play mark and the
 * length, and a tap opens VideoPlayActivity on the element's video path.
 */
package com.torletor.onenight.chat;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSnapshot;
import com.tencent.imsdk.TIMVideo;
import com.tencent.imsdk.TIMVideoElem;
import com.torletor.onenight.ui.video.VideoPlayActivity;

/**
 * A video with its snapshot; a tap plays it.
 */
public class VideoMessage extends ChatMessage {

    public VideoMessage(TIMMessage message) {
        super(message);
    }

    /**
     * duration: milliseconds, as the camera reports it; the IM element keeps seconds.
     */
    public VideoMessage(String videoPath, String snapshotPath, long duration, int width, int height) {
        // The video element becomes element 0 of a new message, which is where getElem reads it
        // back.
        super(new TIMMessage());
        TIMVideoElem elem = new TIMVideoElem();
        elem.setVideoPath(videoPath);
        elem.setSnapshotPath(snapshotPath);
        TIMVideo video = new TIMVideo();
        video.setType("mp4");
        // The setter takes seconds, so milliseconds are divided down with integer division: 65400
        // ms is stored as 65.
        video.setDuaration(duration / 1000);
        TIMSnapshot snapshot = new TIMSnapshot();
        snapshot.setType("jpg");
        snapshot.setWidth(width);
        snapshot.setHeight(height);
        elem.setVideo(video);
        elem.setSnapshot(snapshot);
        message.addElement(elem);
    }

    private TIMVideoElem getElem() {
        // Reads the first element only; both constructors are expected to give a message whose
        // element 0 is a video.
        return (TIMVideoElem) message.getElement(0);
    }

    @Override
    public String getSummary() {
        return "[Video]";
    }

    @Override
    public void showMessage(MessageAdapter.ViewHolder holder, Context context) {
        // When hasContent() is true the base class's display is used and none of the video layout
        // below is applied.
        if (hasContent()) {
            super.showMessage(holder, context);
            return;
        }
        // A message with no video info shows as 0:00 instead of failing.
        long seconds = getElem().getVideoInfo() != null ? getElem().getVideoInfo().getDuaration() : 0;
        holder.text.setVisibility(View.VISIBLE);
        // Minutes and zero-padded seconds, e.g. 65 seconds gives "▶ 1:05".
        holder.text.setText(String.format("\u25B6 %d:%02d", seconds / 60, seconds % 60));
        holder.image.setVisibility(View.VISIBLE);
        // The snapshot is decoded at 400 pixels so a large frame does not load at full size.
        Glide.with(context).load(getElem().getSnapshotPath()).apply(new RequestOptions().override(400)).into(holder.image);
    }

    @Override
    public void onContentClick(Context context) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        // The path goes in the same "video_url" extra that VideoPlayActivity reads.
        intent.putExtra("video_url", getElem().getVideoPath());
        context.startActivity(intent);
    }
}
