/*
 * Queues video downloads with the system DownloadManager and posts one notification once all
 * queued downloads have finished. Catalog entries are keyed by numbers written as strings, and
 * each entry's file name is appended to a base URL taken from resources. Each enqueue records its
 * id in a list that the public receiver empties as completions arrive, and the owner must register
 * that receiver.
 */
package renrivan.renrivan;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VDNDownloader {

    private JSONObject jsonVidList;
    private DownloadManager downloadManager;

    private Context contextOfParent;

    private String urlDir;
    private String appName = "Ta'allam";

    /**
     * Ids of downloads queued here that have not yet reported completion; an empty list means
     * nothing is outstanding.
     */
    private ArrayList<Long> completionList = new ArrayList<>();

    // Creating our Download Completion Receiver instance


    public BroadcastReceiver onDownloadsCompletion = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {

            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // An id that is not in the list, such as the -1 default, removes nothing, yet the
            // empty check below still runs.
            completionList.remove(Long.valueOf(referenceId));

            if (completionList.isEmpty())
            {
                Log.e("download", ""+referenceId);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(contextOfParent)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle("Ta'llam")
                                .setContentText("All Downloads completed");
                NotificationManager notificationManager = (NotificationManager) contextOfParent.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 455 makes a later notification replace this one rather than stack.
                notificationManager.notify(455, mBuilder.build());
            }
        }
    };

    public VDNDownloader(Context contextOfParent, JSONObject jsonVidList) {
        this.contextOfParent = contextOfParent;
        this.jsonVidList = jsonVidList;
        // The base URL is the vdn_url string followed by the app_name_for_path string and a slash.
        this.urlDir = contextOfParent.getResources().getString(R.string.vdn_url)
                + contextOfParent.getResources().getString(R.string.app_name_for_path) + "/";
        this.downloadManager = (DownloadManager) contextOfParent.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void downloadSingle(int key){

        try {

            // Keys are looked up as strings, so key 3 reads entry "3". A missing key or "file"
            // field throws JSONException, which is printed and the entry skipped.
            JSONObject vidEntry = jsonVidList.getJSONObject(String.valueOf(key));
            if (vidEntry instanceof JSONObject) {

                String fileToDownload = vidEntry.getString("file");
                if (!isWithinDownloadFolder(fileToDownload)) {
                    Log.e("download", "Skipping entry with invalid file name: " + fileToDownload);
                    return;
                }
                String urlToDownload = urlDir + fileToDownload;
                downloadSingle(urlToDownload, fileToDownload);

            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Accepts a non-empty name whose parts, split on forward or back slashes, include no "..";
     * "clips/a.mp4" passes and "clips/../a.mp4" fails.
     */
    private static boolean isWithinDownloadFolder(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        for (String segment : fileName.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    public void downloadMany(){
        //Download All in JSON file

        for (int i = 0; i < jsonVidList.length(); i++){
            // Tries keys "0" to length minus one, so 4 entries try 0 to 3. A gap in the numbering
            // is skipped by downloadSingle, and an entry under a higher key is never reached.
            downloadSingle(i);
        }
    }

    private void downloadSingle(String url, String fileName){

        Uri uriToDownload = Uri.parse(url);

        Log.d("download url", url);
        Log.d("download uri", String.valueOf(uriToDownload));


        DownloadManager.Request request = new DownloadManager.Request(uriToDownload);


        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);
        request.setTitle(appName + " Downloading " + fileName);
        request.setDescription("Downloading " + fileName);
        request.setVisibleInDownloadsUi(true);

        String environment = Environment.getExternalStorageDirectory().toString(); // get the external storage directory

        // Saves under the app's external files directory, with the external storage path as the
        // directory type and the file name as the subpath.
        request.setDestinationInExternalFilesDir(contextOfParent, environment, "/" + fileName); // save the file to
        // the files directory


        Log.d("download request", request.toString());
        long refid = downloadManager.enqueue(request); // start the download
        completionList.add(refid);
    }
}
