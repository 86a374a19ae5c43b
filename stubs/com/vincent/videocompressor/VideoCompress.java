// Stand-in for com.vincent.videocompressor.VideoCompress (fishwjy VideoCompressor, not served here;
// the real one re-encodes with MediaCodec). No transcoder here: "compressing" COPIES src to dest on
// a background thread. onStart comes at once; onProgress, onSuccess or onFail come later on the
// main thread, as from the real one.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(() -> {
            boolean done;
            try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                done = true;
            } catch (IOException e) {
                done = false;
            }
            final boolean ok = done;
            main.post(() -> {
                if (ok) {
                    // Progress comes once, as 100 after the copy; the real compressor reports it
                    // many times while encoding.
                    listener.onProgress(100f);
                    listener.onSuccess();
                } else {
                    listener.onFail();
                }
            });
        }, "VideoCompress").start();
    }
}
