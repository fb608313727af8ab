package renrivan.renrivan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.facebook.appevents.AppEventsLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays one prayer video, chosen by the "videoIndex" extra, either from a bundled raw resource or
 * from a copy, decrypted into the app's private cache, of a file in the external cache, then
 * returns to the selection screen that the index belongs to.
 */
public class PrayersPlayerActivity extends AppCompatActivity {
    private VideoView prayerVideo;
    private MediaPlayer mediaPlayer_ArrowBubble;
    private AppEventsLogger fbLogger;
    /**
     * Embedded playback indexes this array directly with videoIndex, so every embedded index must
     * be below its length, which is 10.
     */
    private Integer [] vids = {R.raw.s24lefbi, R.raw.zsdqrjca, R.raw.indadu61, R.raw.mgm_zg_n, R.raw.tmip_azx, R.raw.g_tydpmv, R.raw.l7thmlga, R.raw.rrnh3dqk, R.raw.konlruvt, R.raw.ot0fsvwl};
    /**
     * Stays the prayers menu when there are no extras or when the index is at or above
     * obligatory_start_index.
     */
    private Class prevActivity = PrayersSelectActivity.class;
    /**
     * Set only when the decrypted file was found, so deleteTempFile works on a non-null path only
     * after a non-embedded play.
     */
    private String tempFile = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        setContentView(R.layout.activity_prayers_player);
        mediaPlayer_ArrowBubble = MediaPlayer.create(this, R.raw.fx_bubble);
        String vidPath = "";
        // Left at -1 when there are no extras; indexing vids with it, or looking up key "-1" in
        // the JSON, then fails.
        int videoIndex = -1;
        String videoFileName = "";
        Boolean isEmbedded = false;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            videoIndex = extras.getInt("videoIndex");
            isEmbedded = extras.getBoolean("isEmbedded");

            // previous activity based on the video index
            if(videoIndex < getResources().getInteger(R.integer.duah_start_index)) {
                prevActivity = PrayersDuahSelectActivity.class;
            } else if (videoIndex < getResources().getInteger(R.integer.surah_start_index)) {
                prevActivity = PrayersSurahSelectActivity.class;
            } else if (videoIndex < getResources().getInteger(R.integer.wudhu_start_index)) {
                prevActivity = PrayersWudhuSelectActivity.class;
            } else if (videoIndex < getResources().getInteger(R.integer.obligatory_start_index)) {
                prevActivity = PrayersObligatorySelectActivity.class;
            }
        }
        else
        {
            new RenrivanDialogBox(this,"Sad.","Ooops!");
        }

        // register the FB app with the FB SDK
        AppEventsLogger.activateApp(this);

        // build the FB logger
        fbLogger = AppEventsLogger.newLogger(this);

        // embedded video
        if(isEmbedded) {

            // IDs from the resources directory
            Log.d("vid_player", "embedded path: "+getResources().getResourceEntryName(vids[videoIndex]));
            vidPath = "android.resource://" + getPackageName() + "/" + vids[videoIndex];

            // check if the embedded file is there
            //// Note: only raw files can be referenced using a resource id, assets can not be referenced using a resource id
            Log.d("encryption", "file " + vidPath);
            // This path is a URI rather than a filesystem path, so File.exists() on it is expected
            // to report false even when the resource is present.
            Log.d("encryption", "exists " + new File(vidPath).exists());

            try {
                // fetch the filename
                JSONObject reader = JSONVidsReader.getJSONObject(getApplicationContext());
                // The JSON is keyed by the decimal string of the video index, for example "3".
                JSONObject allVids = reader.getJSONObject(String.valueOf(videoIndex));
                videoFileName = allVids.getString("file");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If the JSON lookup failed, videoFileName is still "", so the event is logged as just
            // "Played ".
            fbLogger.logEvent("Played " + videoFileName, 1.00);

            Log.d("vid_player", "final vid path " + vidPath);
        } else {

            // fetch the JSON
            JSONVidsReader.fetchJSON(getApplicationContext());

            String keyStoreAlias = null;
            try {
                // fetch the filename and the key alias
                JSONObject reader = JSONVidsReader.getJSONObject(getApplicationContext());
                JSONObject allVids = reader.getJSONObject(String.valueOf(videoIndex));
                videoFileName = allVids.getString("file");
                // If "file" is missing, getString throws before this line, so the alias stays null
                // as well.
                keyStoreAlias = allVids.getString("alias");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // decrypt the cached video into a temp file next to it
            String nonUriPath = getExternalCacheDir().getPath() + "/" + videoFileName;
            Encryption enc = new Encryption(getApplicationContext(), keyStoreAlias);
            enc.run(nonUriPath);
            // Encryption.run writes its output to the app's private cache under the file name with
            // a trailing underscore, for example "clip.mp4" becomes "clip.mp4_".
            String decryptedTempFile = getCacheDir().getPath() + "/" + videoFileName + "_";
            if(new File(decryptedTempFile).exists()) {
                Log.d("vid_player", "Yey! It exists! This: " + nonUriPath);
                tempFile = decryptedTempFile;
            } else {
                Log.d("vid_player", "Sad bois. This: " + nonUriPath);
            }
            // The player is pointed at this path even when the file is missing; the failure then
            // shows up in VideoView rather than here.
            vidPath = decryptedTempFile;
        }

        prayerVideo = (VideoView) findViewById(R.id.prayer_video_view);
        // The request is asynchronous, so playback below starts before the user has answered.
        requestPermission();
        prayerVideo.setVideoPath(vidPath);
        prayerVideo.start();
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(prayerVideo);
        mediaController.setMediaPlayer(prayerVideo);
        prayerVideo.setMediaController(mediaController);
    }

    /**
     * Buffers the whole raw resource in memory before writing it, so memory use grows with the
     * size of the video.
     */
    private void copyVideoForDecryption(int vidId, String vidDestination) {

        try {
            InputStream ins = getResources().openRawResource(vidId);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            int size = 0;
            // Read the entire resource into a local byte buffer.
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop; a 0-byte read adds nothing.
            while ((size = ins.read(buffer, 0, 1024)) >= 0) {
                byteArrayOutputStream.write(buffer, 0, size);
            }
            ins.close();
            buffer = byteArrayOutputStream.toByteArray();

            FileOutputStream fos = new FileOutputStream(vidDestination);
            fos.write(buffer);
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and higher, asks for external storage permissions at runtime. Only the write
     * permission is checked, but read and write are requested together.
     */
    public void requestPermission() {

        final int PERMISSION_REQUEST_CODE = 1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                Log.d("permission", "permission denied to READ and WRITE to EXTERNAL_STORAGE - requesting it");
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

                requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            }
        }
    }

    private void deleteTempFile() {
        try {
            // new File(null) throws a NullPointerException, which the catch below reports as a
            // missing file.
            File file = new File(tempFile);
            if(file.exists()) {
                Log.d("encryption", "temp file " + tempFile);
                Log.d("encryption", "temp file exists.");
                boolean result = file.delete();
                if(result) {
                    Log.d("encryption", "temp file deleted.");
                }else {
                    Log.d("encryption", "temp file not deleted.");
                }
            } else {
                Log.d("encryption", "temp file doesn't exist.");
            }
        } catch(Exception e) {
            e.printStackTrace();
            Log.d("encryption", "temp file doesn't exist.");
        }
    }

    public void btnHomeOnClick(View view) {
        mediaPlayer_ArrowBubble.start();
        RenrivanAnimations.ZoomIn animator = new RenrivanAnimations().zoomIn().setView(findViewById(R.id.btn_home));
        animator.animate(); // start the animation
        // The first 500 ms delay lets the button animation play out; the second gives playback
        // time to stop before the temp file is deleted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                prayerVideo.stopPlayback();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // delete temp file if there is one
                        deleteTempFile();

                        // Calling finish() before startActivity lets overridePendingTransition
                        // apply the fade to the change of screens.
                        finish();
                        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                        Intent intent = new Intent(getApplicationContext(),prevActivity);
                        startActivity(intent);
                    }
                }, 500);

            }
        }, 500 );
    }


    @Override
    public void onBackPressed() {

        // Playback is stopped first, so the decrypted file is no longer being read when it is
        // deleted 500 ms later.
        prayerVideo.stopPlayback();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // delete temp file if there is one
                deleteTempFile();

                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                Intent intent = new Intent(getApplicationContext(),prevActivity);
                startActivity(intent);
            }
        }, 500);



        return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // leaving by any other way than back or home deletes the decrypted copy here
        deleteTempFile();
        mediaPlayer_ArrowBubble.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Whenever the device turns to portrait, the screen is forced back to landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //code for portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
