package renrivan.renrivan;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the videos catalog from the catalog folder URL it is given and stores it where
 * JSONVidsReader reads it: renrivan/<app_name_for_path>.json on the external storage. A failed
 * fetch is logged and leaves the stored copy as it was.
 */
public class JSONFetcher extends AsyncTask<String, Void, Boolean> {

    private Context context;

    public JSONFetcher(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... urlDirs) {
        String fileName = context.getResources().getString(R.string.app_name_for_path) + ".json";
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/renrivan/");
        // The download goes to a .part file that replaces the stored catalog only once complete,
        // so a failed fetch never leaves a truncated catalog to be read.
        File part = new File(dir, fileName + ".part");
        try {
            // urlDirs[0] must end with "/", as the file name is appended directly: ".../catalog/"
            // gives ".../catalog/renrivan.json".
            HttpURLConnection connection = (HttpURLConnection) new URL(urlDirs[0] + fileName).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("json fetch", urlDirs[0] + fileName + ": HTTP " + connection.getResponseCode());
                return false;
            }
            dir.mkdirs();
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(part);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.close();
            in.close();
            // The task's result is whether the rename succeeded.
            return part.renameTo(new File(dir, fileName));
        } catch (Exception e) {
            Log.e("json fetch", urlDirs[0] + fileName + ": " + e);
            part.delete();
            return false;
        }
    }
}
