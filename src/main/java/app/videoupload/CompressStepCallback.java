/*
 * Receives the compressed cover file from the image compressor and starts low-quality compression
 * of the selected video. It hands the cover, the uploader and the destination path on to a
 * CompressCallback, which does the save.
 */
package app.videoupload;

import android.content.Context;

import com.vincent.videocompressor.VideoCompress;

import common.Media;

import java.io.File;

import io.reactivex.functions.Consumer;

class CompressStepCallback implements Consumer<File> {
    final VideoUploader uploader;
    final Context context;
    final Media.VideoItem item;

    CompressStepCallback(VideoUploader uploader, Context context, Media.VideoItem item) {
        this.uploader = uploader;
        this.context = context;
        this.item = item;
    }

    @Override
    public void accept(final File file) {
        // Compressed video goes to the cache dir, keeping the source file's extension
        String dest = context.getCacheDir() + "/avideo"+item.getPath().substring(item.getPath().lastIndexOf("."));
        VideoCompress.compressVideoLow(item.getPath(), dest, new CompressCallback(this, file, dest));
    }
}
