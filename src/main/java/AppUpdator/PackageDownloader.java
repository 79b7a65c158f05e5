/*
 * Streams the body of a GET request into a file under getFilesDir. The running byte count goes to
 * the ProgressListener given at construction, and the outcome goes to the DownloadListener given
 * on each call. Each call makes its own OkHttpClient, and progress calls arrive on the calling
 * thread. Any IOException, a bad status included, goes to onDownloadFailed instead of
 * onDownloadCompleted.
 */
package AppUpdator;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an APK into the app's own files, reporting the bytes read so far. It blocks, so it runs
 * off the main thread.
 */
public class PackageDownloader {
    /**
     * One listener serves every download made through this instance.
     */
    private final ProgressListener progressListener;

    public PackageDownloader(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * The name is resolved inside getFilesDir, and FileOutputStream replaces any existing file of
     * that name.
     */
    public void downloadApk(Context context, String url, String fileName, DownloadListener listener) {
        File file = new File(context.getFilesDir(), fileName);
        Request request = new Request.Builder().url(url).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A non-2xx status becomes an IOException so it reaches onDownloadFailed through the
            // same catch as network errors.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
            // OkHttp gives -1 here when the server sends no length, and that -1 is passed on to
            // every update.
            long contentLength = response.body().contentLength();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long bytesRead = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    bytesRead += count;
                    // Example: a 20000-byte body read in full 8192-byte chunks gives updates of
                    // 8192, 16384 and 20000, all with done false.
                    progressListener.update(bytesRead, contentLength, false);
                }
                // The last call has done true and the same total as the last loop update, or 0 for
                // an empty body.
                progressListener.update(bytesRead, contentLength, true);
            }
        } catch (IOException e) {
            listener.onDownloadFailed(e);
            return;
        }
        // Reached only when nothing threw, after both streams and the response are closed.
        listener.onDownloadCompleted(file);
    }

    public interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    public interface DownloadListener {
        void onDownloadCompleted(File file);

        void onDownloadFailed(IOException e);
    }
}
