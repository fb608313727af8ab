/*
 * Shows a landscape grid of five obligatory-prayer videos and sends a tap to playback, streaming,
 * download or deletion. Each grid position plus the wudhu_start_index resource becomes pos. That
 * shared field is the key every getCurrentVid* lookup uses in the JSON from JSONVidsReader, so pos
 * must be set before any title, flag or file name is read. A tile tap plays an embedded video,
 * plays a file already in the external cache dir, or streams when neither applies. A tile's corner
 * button downloads the file on a worker thread under a progress dialog, or offers to delete it.
 * Leaving for the players or the prayer menu finishes this activity before starting the next one.
 */
package renrivan.renrivan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;

public class PrayersObligatorySelectActivity extends AppCompatActivity {

    GridView gridView;

    //DOWNLOADER
    TextView curVal;
    /**
     * Bytes written so far by downloadFile's worker thread. UI runnables read it to move the
     * progress bar.
     */
    int downloadSize=0;
    /**
     * Content length the server reports for the current download. It becomes the progress bar's
     * maximum.
     */
    int totalSize=0;
    /**
     * Full URL of the file being downloaded, built by doDownload before the worker thread starts.
     */
    String downloadFilePath;

    /**
     * Bar inside the dialog that showProgress builds. doDownload calls showProgress before
     * starting the thread, so the bar exists before downloadFile posts updates to it.
     */
    private ProgressBar pb;

    /**
     * getView reassigns this for every cell it builds. downloadOrDelete passes the current value
     * to deletePrompt.
     */
    private ImageView btnDownloadOrDelete;

    private MediaPlayer mediaPlayer_ArrowBubble;

    private VDNManager vdnManager;

    private PermissionsManager permissionsManager;

    /**
     * Index into the video JSON: wudhu_start_index plus the grid position. -1 means no video is
     * chosen.
     */
    private int pos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayers_obligatory_select);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        permissionsManager=new PermissionsManager();
        mediaPlayer_ArrowBubble=MediaPlayer.create(this, R.raw.fx_bubble);

        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(new ImageAdapter(PrayersObligatorySelectActivity.this));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {

                // Blocks further touches while the animation and the 700 ms delay run, so a second
                // tap cannot start another navigation. The player and stream paths finish the
                // activity, which leaves nothing to unblock.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                mediaPlayer_ArrowBubble.start();
                // getView also writes pos while it builds cells, so pos is reset to the tapped
                // position here, before the delayed lookups read it.
                updatePosValue(position);

                RenrivanAnimations anims = new RenrivanAnimations();
                anims.zoomIn().setView(v).setZoomX(1.2f).setZoomY(1.2f).setAnimDuration(200).setHandlerDuration(400).animate();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JSONVidsReader.fetchJSON(getApplicationContext());
                        // Order matters: an embedded video plays with isEmbedded true. A
                        // non-embedded video with no cached file streams. Only a cached file plays
                        // locally.
                        if (isVideoEmbedded()) {
                            justPlay(true);
                        } else if (!doesTheVidExist()) {
                            doStream();
                        } else {
                            justPlay();
                        }
                    }
                }, 700);

            }

        });

    }

    private Boolean isVideoEmbedded () {
        // Boolean.valueOf gives true only for "true" in any case. An attribute that is missing or
        // unreadable comes back as "", which counts as not embedded.
        return Boolean.valueOf(getCurrentVidAttribute("embedded"));
    }

    private String getCurrentVidTitle () {
        return getCurrentVidAttribute("text");
    }

    private String getCurrentVidFileName () {
        return getCurrentVidAttribute("file");
    }

    /**
     * Reloads the JSON, then reads key from the object stored under pos as a string. For example,
     * pos 7 reads the object at "7". On a JSONException the error is printed and "" is returned,
     * so callers get no exception.
     */
    private String getCurrentVidAttribute (String key) {
        JSONVidsReader.fetchJSON(getApplicationContext());
        String keyValue="";
        try {
            keyValue=JSONVidsReader.getJSONObject(getApplicationContext()).getJSONObject(String.valueOf(pos)).getString(key);
            Log.d("current pos", "pos " + String.valueOf(pos));
            Log.d("current key value", keyValue);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return keyValue;
    }

    /**
     * Downloaded videos live in the app's external cache dir under the JSON "file" name. Existence
     * checks, download targets and deletes all resolve through this method.
     */
    private File getCurrentVidFile() {
        String fileName = getCurrentVidFileName();
        String SDCardRoot = getExternalCacheDir().getPath();
        Log.d("currentFileParentPath", SDCardRoot);
        Log.d("currentFileName", fileName);
        File currentFile = new File(SDCardRoot, fileName);
        return currentFile;
    }

    private Boolean doesTheVidExist () {
        File file = getCurrentVidFile();
        Log.d("fileExists", file.getPath());
        return file.exists();
    }

    /**
     * Try again calls doDownload, which checks connectivity again and shows this prompt again if
     * it still fails. Cancel only closes the dialog.
     */
    private void checkInternetPrompt() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("No internet connection. Please enable your WiFi or Mobile Data.")
                .setTitle("Can't download.")
                .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        doDownload();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog dialogtoShow = dialog.create();
        dialogtoShow.show();
    }

    /**
     * Returns true only when an active network is connected or connecting, and false when there is
     * none. If a NullPointerException occurs it returns null, which doDownload treats the same as
     * no connection.
     */
    private Boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Boolean b;
        try {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            b = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            b = null;
        }
        return b;
    }

    private void doDownload() {
        Boolean internetCheck = checkInternet();

        // Comparing against null first keeps the unboxing of a null result from throwing.
        if (internetCheck != null && internetCheck) { //has internet

            String thatAppName = getApplicationContext().getResources().getString(R.string.app_name_for_path);
            String fileName = getCurrentVidFileName();
            // The URL is vdn_url, then app_name_for_path, then "/", then the video's file name.
            String urlDir = getResources().getString(R.string.vdn_url) + thatAppName + "/";
            downloadFilePath = urlDir + fileName;

            showProgress(downloadFilePath);

            //thread needed else won't update.
            new Thread(new Runnable() {
                public void run() {
                    downloadFile();
                }
            }).start();

        } else {
            checkInternetPrompt();
        }
    }

    /**
     * Runs on the worker thread. Every widget change is posted through runOnUiThread, because
     * views may only be touched on the UI thread.
     */
    private void downloadFile(){

        //the file is downloaded/moved here; a failed download deletes it again
        File newFile = getCurrentVidFile();
        downloadSize = 0;
        try {
            URL url = new URL(downloadFilePath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // download the file
            FileOutputStream fileOutput = new FileOutputStream(newFile);
            InputStream inputStream = connection.getInputStream();
            // HttpURLConnection reports -1 here when the server sends no length.
            totalSize=connection.getContentLength();

            runOnUiThread(new Runnable() {
                public void run() {
                    pb.setMax(totalSize);
                }
            });

            // create a buffer...
            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // read returns -1 at end of stream, which stops the loop. Each chunk of up to 1024
            // bytes is written, added to downloadSize and posted as progress.
            while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadSize+=bufferLength;
                runOnUiThread(new Runnable() {
                    public void run() {
                        pb.setProgress(downloadSize);
                    }
                });
            }
            //close the output stream when complete
            fileOutput.close();
            inputStream.close();
            // Playback starts only if the file is found at the cache path. justPlay finishes this
            // activity and opens the player.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (doesTheVidExist()) {
                        justPlay();
                    }
                }
            });

        } catch (MalformedURLException e) {
            // Each failure path removes the partly written file so that doesTheVidExist does not
            // count it as a finished download.
            newFile.delete();
            showError("Error : MalformedURLException " + e);
            e.printStackTrace();
        } catch (IOException e) {
            newFile.delete();
            showError("Error : IOException " + e);
            e.printStackTrace();
        }
        catch (Exception e) {
            newFile.delete();
            showError("Error : Please check your internet connection " + e);
        }
    }

    /**
     * Safe to call from the worker thread, because the toast is posted to the UI thread.
     */
    private void showError(final String err){
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(PrayersObligatorySelectActivity.this, err, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds the untitled dialog with a cancel button, sets its label from the current video title
     * and resets the bar to 0. The bar's maximum is set later, when downloadFile learns the
     * content length.
     */
    private void showProgress(String file_path) {
        final Dialog dialog = new Dialog(PrayersObligatorySelectActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setTitle("Downloading video");

        View btncl = dialog.findViewById(R.id.btn_cancel_download);
        btncl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Download cancelled.", Toast.LENGTH_LONG).show();
                dialog.cancel();
                //file is still downloading simply delete the file.
                doDelete(null);
            }});

        // set the message to display
        Log.d("download","downloading from "+file_path);
        TextView text = (TextView) dialog.findViewById(R.id.tv1);
        // The title comes from pos, so pos must already point at the video being downloaded.
        text.setText("Downloading Salah " + getCurrentVidTitle());

        dialog.show();
        pb=(ProgressBar)dialog.findViewById(R.id.progress_bar);
        pb.setProgress(0);
    }

    private void justPlay(){
        justPlay(false);
    }

    /**
     * Passes pos as videoIndex and the embedded flag to the player. It finishes this screen first
     * so it does not stay on the back stack, and sets the fade transition before the new activity
     * starts.
     */
    private void justPlay(Boolean isEmbedded){
        Intent intent = new Intent(getApplicationContext(), PrayersPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("videoIndex", pos);
        bundle.putBoolean("isEmbedded", isEmbedded);
        intent.putExtras(bundle);
        finish();
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        startActivity(intent);
    }

    /**
     * Opens the YouTube player for pos. This path is taken when the video is neither embedded nor
     * cached.
     */
    private void doStream() {
        Intent intent = new Intent(getApplicationContext(), PrayersYouTubePlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("videoIndex", pos);
        intent.putExtras(bundle);
        finish();
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        startActivity(intent);
    }

    /**
     * Download and Stream both act on the current pos. Cancel clears FLAG_NOT_TOUCHABLE so the
     * grid takes touches again.
     */
    private void streamOrDownloadDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Video update available.")
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        doDownload();
                    }
                })
                .setNegativeButton("Stream", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        doStream();
                    }
                })
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });

        AlertDialog dialogtoShow = dialog.create();
        dialogtoShow.show();
    }

    /**
     * The title is read from pos when the dialog is built. Delete passes btn on to doDelete.
     * Cancel clears the touch block.
     */
    private void deletePrompt(final ImageView btn) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Are you sure you want to delete this video?")
                .setTitle("Delete Salah " + getCurrentVidTitle())
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        doDelete(btn);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });
        AlertDialog dialogtoShow = dialog.create();
        dialogtoShow.show();
    }

    /**
     * Deletes the cached file for pos. If no file exists it shows no message. A null btnTo, as
     * used by the download dialog's cancel, skips the icon change and recreate. With a button,
     * recreate rebuilds the grid so every cell re-checks its file.
     */
    private void doDelete(ImageView btnTo) {
        File folderFileOrFile = getCurrentVidFile();
        Log.d("delete", folderFileOrFile.toString());

        if (folderFileOrFile.exists()) {
            boolean deleteResult = folderFileOrFile.delete();
            if (deleteResult) {
                Toast.makeText(this, "Delete done.", Toast.LENGTH_LONG).show();
                if (btnTo!=null) {
                    btnTo.setImageResource(R.drawable.btn_down_arrow);
                    recreate();
                }
            } else {
                Toast.makeText(this, "Delete failed.", Toast.LENGTH_LONG).show();
            }
        }
    }

    private Bitmap generateThumbnail( String pathname )
    {
        Uri videoURI = Uri.parse(pathname);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this,videoURI);
        // getFrameAtTime takes microseconds, so 5000 asks for the frame near 5 ms.
        // OPTION_PREVIOUS_SYNC picks the closest key frame at or before that time.
        Bitmap bitmap = retriever.getFrameAtTime(5000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);

        return bitmap;
    }

    /**
     * Supplies one cell per thumbnail. names and mThumbIds are matched by index, so both arrays
     * must keep the same length and order.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c){
            mContext = c;
        }

        @Override
        public int getCount() {
            // Five thumbnails means five cells, at grid positions 0 to 4.
            return mThumbIds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private Integer[] mThumbIds = //The GridView will display these images
                {
                        R.drawable.thumb_salah1,
                        R.drawable.thumb_salah2,
                        R.drawable.thumb_salah3,
                        R.drawable.thumb_salah4,
                        R.drawable.thumb_salah5,
                };

        private String[] names =  {
                "FIRST",
                "SECOND",
                "THIRD",
                "FOURTH",
                "FIFTH"
        };

        private Activity mActivity;

        public View getView(final int position, View convertView, ViewGroup parent) {

            // Points pos at this cell's video so the embedded and exists checks below describe
            // this cell. This overwrites whatever a tap set.
            updatePosValue(position);

            View gridViewAndroid;
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {

                gridViewAndroid = new View(mContext);

                int densityDpi = getResources().getDisplayMetrics().densityDpi;

                // Densities from XHIGH (320 dpi) to XXHIGH (480 dpi) inclusive get the xhigh
                // layout. For example, 400 dpi uses it, while 240 or 640 dpi get the default
                // layout.
                if (densityDpi >= DisplayMetrics.DENSITY_XHIGH && densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
                    gridViewAndroid = inflater.inflate(R.layout.gridview_layout_obligatory_xhigh, null);
                } else {
                    gridViewAndroid = inflater.inflate(R.layout.gridview_layout_obligatory, null);
                }

                TextView textViewAndroid = (TextView) gridViewAndroid
                        .findViewById(R.id.android_gridview_text);
                ImageView imageViewAndroid = (ImageView) gridViewAndroid
                        .findViewById(R.id.android_gridview_image);
                ImageView playingIndicator = (ImageView)  gridViewAndroid.findViewById(R.id.generic_view_button);
                btnDownloadOrDelete = (ImageView) gridViewAndroid.findViewById(R.id.btn_download);

                // Embedded videos cannot be downloaded or deleted, so their button is hidden.
                // Otherwise the icon shows delete when a cached file exists, or download when it
                // does not.
                if (isVideoEmbedded()) { //if video is embedded in app.
                    btnDownloadOrDelete.setVisibility(ImageView.GONE);
                } else if (doesTheVidExist()) { //file already exists.
                    btnDownloadOrDelete.setImageResource(R.drawable.btn_delete);
                } else { //does not exist. just means file is not downloaded.
                    btnDownloadOrDelete.setImageResource(R.drawable.btn_down_arrow);
                }

                playingIndicator.setVisibility(ImageView.INVISIBLE);

                btnDownloadOrDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RenrivanAnimations anims = new RenrivanAnimations();
                        anims.zoomIn().setView(v).setZoomX(1.2f).setZoomY(1.2f).setAnimDuration(200).setHandlerDuration(400).animate();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                JSONVidsReader.fetchJSON(getApplicationContext());

                                // pos may have moved while other cells were built, so it is reset
                                // to this cell's position before downloadOrDelete reads it.
                                updatePosValue(position);
                                // Below API 23 storage permission is granted at install. From 23
                                // on it is checked at runtime, and a denial defers the action to
                                // onRequestPermissionsResult, which uses the same pos.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                                        requestPermission();
                                    } else {
                                        downloadOrDelete();
                                    }
                                } else {
                                    downloadOrDelete();
                                }
                            }
                        }, 500);
                    }

                });

                textViewAndroid.setText(names[position]);
                textViewAndroid.setTextColor(Color.BLACK);
                textViewAndroid.setShadowLayer(0, 0, 0, 0);
                // The font is loaded from assets again for every cell built.
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Konigsberg.ttf");
                textViewAndroid.setTypeface(tf);
                imageViewAndroid.setImageResource(mThumbIds[position]);

            } else {
                // A recycled row would keep another row's label, thumbnail and button, so this
                // position gets a row of its own.
                gridViewAndroid = getView(position, null, parent);
            }

            return gridViewAndroid;
        }

    }

    /**
     * Blocks touches and plays the bubble sound. After 500 ms for the zoom animation it returns to
     * PrayersSelectActivity with firstTime 0.
     */
    public void btnHomeOnClick(View v) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mediaPlayer_ArrowBubble.start();
        RenrivanAnimations anims = new RenrivanAnimations();
        anims.zoomIn().setView(findViewById(R.id.btn_home)).animate();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), PrayersSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("firstTime", 0);
                intent.putExtras(bundle);
                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                startActivity(intent);
            }
        }, 500);
    }


    @Override
    public void onBackPressed() {
        // Goes straight back to the prayer menu with firstTime 0, without the delay or sound used
        // by the home button.
        Intent intent = new Intent(getApplicationContext(), PrayersSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("firstTime", 0);
        intent.putExtras(bundle);
        finish();
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 1 is Configuration.ORIENTATION_PORTRAIT. When that occurs the screen is pushed back to a
        // sensor-chosen landscape.
        if (newConfig.orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the native resources of the bubble sound player created in onCreate.
        mediaPlayer_ArrowBubble.release();
        Runtime.getRuntime().gc();
    }

    private void updatePosValue(int positionOnGridView) {
        // For example, a start index of 10 and grid position 2 give pos 12, which is the JSON key
        // "12".
        pos=getApplicationContext().getResources().getInteger(R.integer.wudhu_start_index)+positionOnGridView;
    }

    private void cleanPosValue() {
        pos=-1;
    }

    private void requestPermission() {
        permissionsManager.requestPermission(getApplicationContext(), this);
    }

    /**
     * One button does two jobs: download when no cached file exists, otherwise ask before
     * deleting.
     */
    private void downloadOrDelete() {
        if (!doesTheVidExist()) {
            doDownload();
        } else {
            deletePrompt(btnDownloadOrDelete);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Context context = getApplicationContext();

        switch (requestCode) {
            case PermissionsManager.REQUEST_PER_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context,"Thanks!",Toast.LENGTH_LONG).show();
                    downloadOrDelete();
                } else {
                    Toast.makeText(context,"Denied!",Toast.LENGTH_LONG).show();
                }
                break;
            }

        }

    }
}
