/*
 * Static helpers that format epoch milliseconds as a UTC timestamp string, take the last segment
 * of a slash-separated path, and copy an input stream into a named file inside a destination
 * directory. saveToFile first calls isExternalStorageWritable and returns false without touching
 * any file when storage is not mounted.
 */
package DallaDex;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {
    /**
     * Output has no milliseconds or zone suffix, so 0 gives "1970-01-01T00:00:00". A new formatter
     * is built on each call because SimpleDateFormat keeps mutable state.
     */
    public static String getUTCTime(long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(timeStamp));
    }

    public static String getFileNameFromObject(String path) {
        // With no slash, lastIndexOf gives -1, so the +1 makes the start index 0 and the whole
        // string is returned. A trailing slash gives an empty string.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so read-only media also returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Save a file to external storage */
    public static boolean saveToFile(Context context, InputStream input, String fileName, String dstPath) {
        if (!isExternalStorageWritable()) {
            return false;
        }
        File file = null;
        try {
            file = new File(dstPath);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        File fullPath = new File(file, fileName);
        // Any existing file is removed so the copy replaces it rather than mixing with old
        // content.
        if (fullPath.exists()) {
            fullPath.delete();
        }
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        boolean error = false;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(fullPath));
            inputStream = new BufferedInputStream(input);
            byte[] buffer = new byte[1024];
            int data = 0;
            // Each write uses only the number of bytes the read actually filled, so a short final
            // chunk is not padded from the 1024-byte buffer.
            while ((data = inputStream.read(buffer)) != -1){
                outputStream.write(buffer, 0, data);
            }
        } catch (Exception e) {
            error = true;
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return !error;
    }
}
