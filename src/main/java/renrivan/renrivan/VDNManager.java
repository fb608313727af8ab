/*
 * Holds the video catalog and passes download requests to a VDNDownloader. The constructor runs
 * the update steps first and then builds the downloader from whatever catalog was loaded.
 */
package renrivan.renrivan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

import org.json.JSONObject;

public class VDNManager {

    public Integer[] embeddedVids= new Integer[]{};

    private String currentVideo;

    private VDNDownloader vdnDownloader;
    private Context contextOfParent;

    private JSONObject jsonVidList;
    private String jsonFile = "renrivan.json";

    public VDNManager(Context contextOfParent){
        this.contextOfParent = contextOfParent;
        this.checkJSONForUpdates();
        this.updateJSON();
        // Built last because the downloader keeps jsonVidList as it stands now; built before
        // readJSON it would hold null.
        this.vdnDownloader = new VDNDownloader(contextOfParent, this.jsonVidList);
    }

    public void checkJSONForUpdates(){

    }

    public void updateJSON(){

        fetchJSON();
        readJSON();
    }

    public void fetchJSON(){

        JSONVidsReader.fetchJSON(contextOfParent);
    }

    public void readJSON() {

        String json = "";

        try {
            // Reads renrivan/renrivan.json under external storage. Lines are joined without
            // separators, which parsing tolerates because line breaks in JSON are only whitespace.
            FileReader fr = new FileReader(Environment.getExternalStorageDirectory().getAbsolutePath() + "/renrivan/" + this.jsonFile);
            Log.d("json download file", fr.toString());
            BufferedReader bf = new BufferedReader(fr);
            String line;
            while ((line = bf.readLine()) != null) {
                json += line;
            }
            bf.close();

            JSONObject jsonObject = new JSONObject(json);
            Log.d("json download file", jsonObject.toString());
            this.jsonVidList = jsonObject;

        } catch (Exception e) {
            e.printStackTrace();
            // Not fetched yet, or unreadable: the embedded catalog serves instead.
            this.jsonVidList = new JSONReader(this.jsonFile, contextOfParent).getJSONObject();
        }
    }

    public BroadcastReceiver getDownloadCompletionListener(){
        // The caller must register this receiver, or the all-downloads-done notification is never
        // posted.
        return vdnDownloader.onDownloadsCompletion;
    }

    public void updateVids(int i){
        vdnDownloader.downloadSingle(i);
    }

    public void updateVids(){
        vdnDownloader.downloadMany();
    }

}
