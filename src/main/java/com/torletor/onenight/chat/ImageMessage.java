/*
 * Builds an outgoing image element from a local path, or wraps a received one. getSource picks
 * what to load, both for the bubble thumbnail and for the full-screen ImageShowActivity opened on
 * tap.
 */
package com.torletor.onenight.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;

import java.io.File;

/**
 * An image: the local file on the sender's side, the IM service's image URL otherwise.
 */
public class ImageMessage extends ChatMessage {

    public ImageMessage(TIMMessage message) {
        super(message);
    }

    /**
     * isOri: send the original instead of the service's compressed version.
     */
    public ImageMessage(String path, boolean isOri) {
        super(new TIMMessage());
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        elem.setLevel(isOri ? 0 : 1);
        message.addElement(elem);
    }

    /**
     * Local path when the file is here, else the first URL the service gives.
     */
    private String getSource() {
        TIMImageElem elem = (TIMImageElem) message.getElement(0);
        // A local file is preferred, so the sender sees the image without a download; a path that
        // no longer exists falls through to the URLs.
        if (!TextUtils.isEmpty(elem.getPath()) && new File(elem.getPath()).exists()) {
            return elem.getPath();
        }
        if (elem.getImageList() != null) {
            for (TIMImage image : elem.getImageList()) {
                if (!TextUtils.isEmpty(image.getUrl())) {
                    return image.getUrl();
                }
            }
        }
        // With no usable URL, the stored path is returned anyway, even if it is empty or points at
        // a missing file.
        return elem.getPath();
    }

    @Override
    public String getSummary() {
        return "[Image]";
    }

    @Override
    public void showMessage(MessageAdapter.ViewHolder holder, Context context) {
        // Replacement content, such as a rejection notice, is shown as text in place of the image.
        if (hasContent()) {
            super.showMessage(holder, context);
            return;
        }
        holder.text.setVisibility(View.GONE);
        holder.image.setVisibility(View.VISIBLE);
        // override(400) caps the decoded size for the bubble; the full image is loaded only in
        // ImageShowActivity.
        Glide.with(context).load(getSource()).apply(new RequestOptions().override(400)).into(holder.image);
    }

    @Override
    public void onContentClick(Context context) {
        Intent intent = new Intent(context, ImageShowActivity.class);
        intent.putExtra("extra_url", getSource());
        context.startActivity(intent);
    }
}
