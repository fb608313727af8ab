/*
 * Shows a grid of twelve wudhu video cells and, for the chosen cell, plays the video from a local
 * cache file, streams it, or downloads or deletes that cache file. Each cell maps to a video index
 * held in pos, computed as surah_start_index plus the grid position, and every attribute lookup
 * reads the JSON entry keyed by that index, so pos must be set before any lookup. A tap reloads
 * the JSON, then opens the player with the embedded flag, opens the YouTube player when no cache
 * file exists, or plays the cached file. Downloads run on a worker thread that reports progress
 * into a dialog through runOnUiThread and deletes the partial file when it fails.
 */
package renrivan.renrivan;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class PrayersWudhuSelectActivity extends AppCompatActivity {
    TextView curVal;
    GridView gridView;
    /**
     * Progress dialog built by showProgress; showError and the button handler read it, so it must
     * exist before a download thread starts.
     */
    private Dialog dialog;
    /**
     * Progress bar inside the current dialog, set by showProgress before the worker thread starts
     * and then updated only through runOnUiThread.
     */
    private ProgressBar pb;
    /**
     * Full URL of the video being downloaded, written by doDownload just before the worker thread
     * reads it in downloadFile.
     */
    String downloadFilePath;
    /**
     * Video index of the selected cell, or -1 before any cell is chosen; getView also overwrites
     * it while building cells, so the click handlers reset it from their own position before
     * reading attributes.
     */
    private int pos = -1;
    /**
     * Running byte count for the current download, reset as each download starts; shared between
     * the download thread and UI-thread progress updates.
     */
    int downloadSize = 0;
    /**
     * Maximum for the progress bar, taken from the response's content length.
     */
    int totalSize = 0;
    private VDNManager vdnManager;
    /**
     * Short sound played on taps; created in onCreate and released in onDestroy.
     */
    private MediaPlayer mediaPlayer_ArrowBubble;
    private PermissionsManager permissionsManager;
    /**
     * Download/delete button of the most recently built grid cell; getView overwrites it for each
     * cell, and downloadOrDelete passes it on to the delete prompt.
     */
    private ImageView btnDownloadOrDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayers_wudhu_select);
        // Fixed to landscape; onConfigurationChanged also pushes back to landscape if a portrait
        // change still arrives.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        permissionsManager = new PermissionsManager();
        mediaPlayer_ArrowBubble = MediaPlayer.create(PrayersWudhuSelectActivity.this, R.raw.fx_bubble);

        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(new ImageAdapter(this));
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    final View v,
                                    final int position, long id) {
                // Blocks all touches on the window so further taps cannot start a second action
                // during the animation and delay; it is never lifted on this path because each
                // branch below finishes the activity.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                mediaPlayer_ArrowBubble.start();

                // Example: tapping the fourth cell (position 3) sets pos to surah_start_index + 3,
                // the key of that cell's JSON entry.
                updatePosValue(position);

                new RenrivanAnimations().zoomIn()
                        .setView(v)
                        .setZoomX(1.2f).setZoomY(1.2f)
                        .setAnimDuration(200)
                        .setHandlerDuration(400)
                        .animate();
                // The 700 ms delay lets the zoom animation play before the activity is replaced.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // reload content
                        JSONVidsReader.fetchJSON(getApplicationContext());
                        // Embedded videos go straight to the player; the rest stream through the
                        // YouTube player unless a cache file with the entry's file name already
                        // exists.
                        if(isVideoEmbedded()) {
                            justPlay(true);
                        } else {
                            if (!doesTheVidExist()) {
                                doStream();
                            } else {
                                justPlay();
                            }
                        }
                    }
                }, 700L);
            }
        });
    }

    /**
     * Boolean.valueOf is true only for the text "true" in any letter case, so a failed lookup or
     * any other text counts as not embedded.
     */
    private Boolean isVideoEmbedded() {
        return Boolean.valueOf(getCurrentVidAttribute("embedded"));
    }

    private String getCurrentVidTitle() {
        return getCurrentVidAttribute("text");
    }

    private String getCurrentVidFileName() {
        return getCurrentVidAttribute("file");
    }

    @NonNull
    private String getCurrentVidAttribute(String key) {
        JSONVidsReader.fetchJSON(getApplicationContext());
        String keyValue = "";
        try {
            keyValue = JSONVidsReader.getJSONObject(getApplicationContext()).getJSONObject(String.valueOf(pos)).getString(key);
            Log.d("current pos", "pos " + String.valueOf(pos));
            Log.d("current key value", keyValue);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return keyValue;
    }

    @NonNull
    private File getCurrentVidFile() {
        String fileName = getCurrentVidFileName();
        String SDCardRoot = getExternalCacheDir().getPath();
        Log.d("currentFileParentPath", SDCardRoot);
        Log.d("currentFileName", fileName);
        File file = new File(SDCardRoot, fileName);
        return file;
    }

    private Boolean doesTheVidExist() {
        File file = getCurrentVidFile();
        Log.d("fileExists", file.exists() + " " + file.getPath());
        return file.exists();
    }

    /**
     * Shown when no connection is detected; Try again re-runs doDownload, which checks the
     * connection again and may show this prompt once more.
     */
    private void checkInternetPrompt() {
        new AlertDialog.Builder(this)
                .setMessage("No internet connection. Please enable your WiFi or Mobile Data.")
                .setTitle("Can't download.")
                .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        doDownload();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .create()
                .show();
    }

    @Nullable
    private Boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        Boolean b;
        try {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            b = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (NullPointerException ne) {
            b = null;
            ne.printStackTrace();
        }
        return b;
    }

    /**
     * Builds the URL as vdn_url + app_name_for_path + "/" + the entry's file name, shows the
     * progress dialog, and only then starts the worker thread, since downloadFile and showError
     * use the dialog and progress bar that showProgress creates.
     */
    private void doDownload() {
        Boolean internetCheck = checkInternet();
        if(internetCheck != null && internetCheck) {
            String fileName = getCurrentVidFileName();
            String urlDir = getResources().getString(R.string.vdn_url)
                    + getApplicationContext().getResources().getString(R.string.app_name_for_path)
                    + "/";
            downloadFilePath = urlDir + fileName;
            showProgress(downloadFilePath);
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
     * Runs on the worker thread and copies the response body into the cache file 1 KB at a time,
     * posting the running byte count to the progress bar.
     */
    private void downloadFile() {
        // A failed download deletes what it wrote, so no partial file is later taken as complete.
        File file = getCurrentVidFile();
        downloadSize = 0;
        try {
            URL url = new URL(downloadFilePath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            FileOutputStream fileOutput = new FileOutputStream(file);
            // input stream to read the file
            InputStream inputStream = urlConnection.getInputStream();
            // HttpURLConnection returns -1 here when the server sends no length.
            totalSize = urlConnection.getContentLength();

            runOnUiThread(new Runnable() {
                public void run() {
                    pb.setMax(totalSize);
                }
            });

            byte[] buffer = new byte[1024];
            int bufferLength;

            // Stops when read returns -1 at the end of the stream.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadSize += bufferLength;
                // Each posted runnable reads downloadSize when it runs, so it shows the latest
                // count rather than the count at posting time.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pb.setProgress(downloadSize);
                    }
                });

            }
            // close the output stream when complete //
            fileOutput.close();
            inputStream.close();
            // Playback is started on the UI thread and only if the file is present.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (doesTheVidExist()) {
                        justPlay();
                    }
                }
            });
        } catch (final MalformedURLException e) {
            file.delete();
            showError("Error : MalformedURLException " + e);
            e.printStackTrace();
        } catch (final IOException e) {
            file.delete();
            showError("Error : IOException " + e);
            e.printStackTrace();
        } catch (final Exception e) {
            file.delete();
            showError("Error : Please check your internet connection " + e);
        }
    }

    /**
     * Posts to the UI thread because it is called from the worker; relabelling the dialog button
     * makes its next press retry instead of cancel.
     */
    private void showError(final String err) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(PrayersWudhuSelectActivity.this, err, Toast.LENGTH_LONG).show();
                Button b = (Button) dialog.findViewById(R.id.btn_cancel_download);
                b.setText("TRY AGAIN");
            }
        });
    }

    /**
     * Creates a fresh dialog for each attempt and replaces the dialog and pb fields; file_path is
     * only logged.
     */
    private void showProgress(String file_path) {
        dialog = new Dialog(PrayersWudhuSelectActivity.this);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setTitle("Downloading video");
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel_download);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Button b = (Button) dialog.findViewById(R.id.btn_cancel_download);
                Log.d("cancel dl", b.getText().toString());
                // The label text decides the action, so showError switches it to retry.
                if (b.getText().toString().contains("CANCEL")) {
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), "Trying again...", Toast.LENGTH_LONG).show();
                    // The failed dialog goes without deleting or toasting; doDownload shows a new one.
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                    doDownload();
                }
            }
        });

        // Any dismissal that keeps this listener deletes the current cache file, passing no button
        // so the activity is not recreated, and toasts a cancel message.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                doDelete(null);
                Toast.makeText(getApplicationContext(), "Download cancelled.", Toast.LENGTH_LONG).show();
            }
        });

        Log.d("download", "downloading from " + file_path);
        TextView text = (TextView) dialog.findViewById(R.id.tv1);
        text.setText("Downloading Wudhu " + getCurrentVidTitle());
        dialog.show();
        // The bar is looked up before doDownload starts the thread, so downloadFile's updates have
        // a target.
        pb = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        pb.setProgress(0);
    }

    private void justPlay(){
        justPlay(false);
    }

    /**
     * Passes pos as videoIndex plus the embedded flag, finishes this activity and sets the fade
     * transition before starting the player.
     */
    private void justPlay(Boolean isEmbedded){
        Intent aWudhuVidIntent = new Intent(getApplicationContext(), PrayersPlayerActivity.class);
        Bundle bWudhuVidIntentExtras = new Bundle();
        bWudhuVidIntentExtras.putInt("videoIndex", pos);
        bWudhuVidIntentExtras.putBoolean("isEmbedded", isEmbedded);
        aWudhuVidIntent.putExtras(bWudhuVidIntentExtras);
        finish();
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        startActivity(aWudhuVidIntent);
    }

    /**
     * Same hand-off as justPlay but to the YouTube player, which turns videoIndex into a playlist
     * index.
     */
    private void doStream() {
        Intent aWudhuVidIntent = new Intent(getApplicationContext(), PrayersYouTubePlayerActivity.class);
        Bundle bWudhuVidIntentExtras = new Bundle();
        bWudhuVidIntentExtras.putInt("videoIndex", pos);
        aWudhuVidIntent.putExtras(bWudhuVidIntentExtras);
        finish();
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        startActivity(aWudhuVidIntent);
    }

    /**
     * Offers download, stream or cancel; only Cancel lifts the touch block, since Stream leaves
     * the activity and Download moves on to another dialog.
     */
    private void streamOrDownloadDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Video update available.")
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
                })
                .create()
                .show();
    }

    /**
     * Confirms deletion of the current entry's file; Cancel lifts the window touch block if one is
     * set.
     */
    private void deletePrompt(final ImageView btnDownloadOrDelete) {
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to delete this video?")
                .setTitle("Delete Wudhu " + getCurrentVidTitle())
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        doDelete(btnDownloadOrDelete);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                })
                .create()
                .show();
    }

    /**
     * Deletes the current cache file if present and toasts the outcome; with a button it also
     * resets the icon and recreates the activity so every cell is rebuilt with fresh icons, while
     * the dismiss path passes null and skips that. A missing file does nothing and shows no toast.
     */
    private void doDelete(@Nullable ImageView btnDownloadOrDelete) {
        File file = getCurrentVidFile();
        Log.d("delete", file.toString());
        if (file.exists()) {
            if (file.delete()) {
                Toast.makeText(this, "Delete done.", Toast.LENGTH_LONG).show();
                if(btnDownloadOrDelete != null) {
                    btnDownloadOrDelete.setImageResource(R.drawable.btn_down_arrow);
                    recreate();
                }
            } else {
                Toast.makeText(this, "Delete failed.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * getFrameAtTime takes microseconds, so 5000 asks for the sync frame at or before 5 ms into
     * the video.
     */
    private Bitmap generateThumbnail(String videoPath) {
        Uri videoURI = Uri.parse(videoPath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, videoURI);
        Bitmap bitmap =
                retriever.getFrameAtTime(
                        5000,
                        MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        return bitmap;
    }

    /**
     * Blocks touches, plays the bubble and zooms the home button, then after 500 ms replaces this
     * activity with the prayers menu, passing firstTime 0.
     */
    public void btnHomeOnClick(View v){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mediaPlayer_ArrowBubble.start();

        new RenrivanAnimations().zoomIn()
                .setView(findViewById(R.id.btn_home))
                .animate();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent aMainIntent = new Intent(getApplicationContext(), PrayersSelectActivity.class);
                Bundle bMainIntentExtras = new Bundle();
                bMainIntentExtras.putInt("firstTime", 0);
                aMainIntent.putExtras(bMainIntentExtras);
                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                startActivity(aMainIntent);
            }
        }, 500L);
    }

    /**
     * Same hand-off as the home button, without sound, animation or delay.
     */
    @Override
    public void onBackPressed() {
        Intent aMainIntent = new Intent(getApplicationContext(), PrayersSelectActivity.class);
        Bundle bMainIntentExtras = new Bundle();
        bMainIntentExtras.putInt("firstTime", 0);
        aMainIntent.putExtras(bMainIntentExtras);
        finish();
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        startActivity(aMainIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Requesting sensor landscape makes a portrait change flip back to one of the two
        // landscape orientations.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the bubble player created in onCreate; it cannot be started after this.
        mediaPlayer_ArrowBubble.release();
        Runtime.getRuntime().gc();
    }

    /**
     * Supplies one cell per thumbnail; names and mThumbIds are parallel arrays of twelve entries
     * each, so position indexes both.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private Activity mActivity;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mThumbIds.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Sets pos to this cell's index before building it, since the embedded and cache checks
         * below read the entry at pos; as a side effect pos is left at the last cell built.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            updatePosValue(position);

            View gridView;
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                gridView = new View(mContext);

                final int dpi = getResources().getDisplayMetrics().densityDpi;
                // Screens from xhigh to xxhigh dpi, both inclusive, get the xhigh layout; lower
                // and higher densities use the default one.
                if (dpi >= DisplayMetrics.DENSITY_XHIGH && dpi <= DisplayMetrics.DENSITY_XXHIGH) {
                    gridView = inflater.inflate(R.layout.gridview_layout_xhigh, null);
                } else {
                    gridView = inflater.inflate(R.layout.gridview_layout_default, null);
                }

                // set value into textview
                TextView textView = (TextView) gridView
                        .findViewById(R.id.android_gridview_text);
                // set value into imageview
                ImageView imageView = (ImageView) gridView
                        .findViewById(R.id.android_gridview_image);
                ImageView playButton = (ImageView) gridView
                        .findViewById(R.id.generic_view_button);
                btnDownloadOrDelete = (ImageView) gridView
                        .findViewById(R.id.btn_download);
                // Embedded entries have no file to manage, so the button is hidden; otherwise it
                // shows delete when a cache file exists and download when not.
                if (isVideoEmbedded()) {
                    btnDownloadOrDelete.setVisibility(View.GONE);
                } else if (doesTheVidExist()) {
                    btnDownloadOrDelete.setImageResource(R.drawable.btn_delete);
                } else {
                    btnDownloadOrDelete.setImageResource(R.drawable.btn_down_arrow);
                }

                playButton.setVisibility(View.INVISIBLE);
                btnDownloadOrDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        new RenrivanAnimations().zoomIn()
                                .setView(view)
                                .setZoomX(1.2f).setZoomY(1.2f)
                                .setAnimDuration(200)
                                .setHandlerDuration(400)
                                .animate();
                        // After the zoom, reloads the JSON and resets pos to this cell, because
                        // building other cells may have moved it.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                JSONVidsReader.fetchJSON(getApplicationContext());
                                updatePosValue(position);
                                // From API 23 the storage permission is checked at run time; if it
                                // is denied, the request's answer continues in
                                // onRequestPermissionsResult.
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                                        requestPermission();
                                    } else {
                                        downloadOrDelete();
                                    }
                                } else {
                                    downloadOrDelete();
                                }
                            }
                        }, 500L);
                    }
                });

                textView.setText(names[position]);
                textView.setTextColor(Color.BLACK);
                textView.setShadowLayer(0.0f, 0.0f, 0.0f, Color.TRANSPARENT);
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Konigsberg.ttf");
                textView.setTypeface(tf);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                imageView.setImageResource(mThumbIds[position]);
            } else {
                // A recycled view would keep another cell's text, image and button, so this
                // position gets a cell of its own.
                gridView = getView(position, null, parent);
            }

            return gridView;
        }

        // references to our images
        private Integer[] mThumbIds = {
                R.drawable.thumb_wudhu_intro,
                R.drawable.thumb_wudhu_step1_2,
                R.drawable.thumb_wudhu_step3,
                R.drawable.thumb_wudhu_step4,
                R.drawable.thumb_wudhu_step5,
                R.drawable.thumb_wudhu_step6,
                R.drawable.thumb_wudhu_step7,
                R.drawable.thumb_wudhu_step8,
                R.drawable.thumb_wudhu_step9,
                R.drawable.thumb_wudhu_step10,
                R.drawable.thumb_wudhu_step11,
                R.drawable.thumb_wudhu_full_video
        };

        // references to our names
        private String[] names = {
                "INTRO",
                "STEP 1 & 2", "STEP 3", "STEP 4", "STEP 5",
                "STEP 6", "STEP 7", "STEP 8", "STEP 9",
                "STEP 10", "STEP 11",
                "FULL WUDHU"

        };
    }

    /**
     * Position 0 gives surah_start_index itself and position 11, the last cell, gives
     * surah_start_index + 11.
     */
    private void updatePosValue(int positionOnGridView) {
        pos = getApplicationContext().getResources().getInteger(R.integer.surah_start_index) + positionOnGridView;
    }

    /**
     * Restores the no-selection marker -1.
     */
    private void cleanPosValue() {
        pos = -1;
    }

    private void requestPermission() {
        permissionsManager.requestPermission(getApplicationContext(), this);
    }

    /**
     * Downloads when no cache file exists for pos, otherwise asks before deleting and passes the
     * shared button field so a delete can reset its icon.
     */
    private void downloadOrDelete() {
        if (!doesTheVidExist()) {
            doDownload();
        } else {
            deletePrompt(btnDownloadOrDelete);
        }
    }

    /**
     * Continues with downloadOrDelete only when the first requested permission is granted, using
     * pos as it stands when the result arrives.
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {
        Context context =  getApplicationContext();
        switch (requestCode) {
            case PermissionsManager.REQUEST_PER_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Thanks!", Toast.LENGTH_LONG).show();
                    downloadOrDelete();
                } else {
                    Toast.makeText(context, "Denied!", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
}
