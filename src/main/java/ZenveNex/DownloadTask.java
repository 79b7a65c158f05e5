/*
 * Runs on the AsyncTask background thread: one GET through a new OkHttpClient, with the body
 * copied in 8192-byte chunks into the target file. A non-success status returns null before the
 * file is opened.
 */
package ZenveNex;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads params[0] (url) into params[1] (dir path) as params[2] (file name). The result is that
 * file, or null on any failure.
 */
public class DownloadTask extends AsyncTask<String, Void, File> {

    @Override
    protected File doInBackground(String... params) {
        // params needs at least three entries. Nothing here creates the directory, so a missing
        // one makes FileOutputStream throw, and the method returns null.
        File file = new File(params[1], params[2]);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(params[0]).build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes whatever was written so a failed download does not leave a truncated file at
            // that path.
            file.delete();
            return null;
        }
    }
}
