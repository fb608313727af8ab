/*
 * Lists the surah videos (Al-Fatiha and Al-Ikhlas) as a grid and, when one is tapped, opens
 * PrayersPlayerActivity on the bundled copy of that video. A grid position becomes the player's
 * global video index by adding duah_start_index, so that the player both finds the right raw
 * resource and returns here afterwards. Each tap blocks touches, plays a bubble sound and a zoom,
 * and after 700 ms finishes this screen and starts the player. The home button and the back key
 * return to PrayersSelectActivity. The screen is held in landscape from onCreate on.
 */
package renrivan.renrivan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class PrayersSurahSelectActivity extends AppCompatActivity {
    GridView gridView;
    private MediaPlayer mediaPlayer_ArrowBubble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prayers_surah_select);
        // Forces landscape at once instead of waiting for a configuration change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mediaPlayer_ArrowBubble = MediaPlayer.create(this, R.raw.fx_bubble);

        gridView = (GridView)findViewById(R.id.gridView1);

        gridView.setAdapter(new ImageAdapter(this));

        // click event for the grid
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, final int position,
                                    long id) {

                // Blocks further touches so that only one video can be started during the 700 ms
                // delay before justPlay.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                mediaPlayer_ArrowBubble.start();

                final int pos = position;
                // The zoom runs for 200 ms with a 400 ms handler time, both inside the 700 ms wait
                // below, so the animation ends before the screen changes.
                RenrivanAnimations.ZoomIn animator = new RenrivanAnimations().zoomIn().setView(v).setZoomX(1.2F).setZoomY(1.2F).setAnimDuration(200).setHandlerDuration(400);
                animator.animate(); // start the animation

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        justPlay(pos);
                    }
                }, 700);

            }
        });
    }

    /**
     * Turns a grid position into the player's index by adding duah_start_index; for example,
     * position 1 becomes duah_start_index + 1. The player picks this screen as its return target
     * only while that index is at or above duah_start_index and below surah_start_index, so the
     * offset and those resource values have to agree.
     */
    private void justPlay(int pos) {
        pos += getApplicationContext().getResources().getInteger(R.integer.duah_start_index);
        Intent intent = new Intent(getApplicationContext(),PrayersPlayerActivity.class);
        Bundle b = new Bundle();
        b.putInt("videoIndex", pos);
        // With isEmbedded true, the player plays the raw resource vids[videoIndex] and reads the
        // file name from the JSON only to log the event, so no decryption takes place on this
        // path.
        b.putBoolean("isEmbedded", true);
        intent.putExtras(b);
        finish();
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        startActivity(intent);
    }

    private void streamOrDownloadDialog(final int pos) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

// set message of alert dialog
        dialogBuilder.setMessage("Video update available.")
                // positive button text and action
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getApplicationContext(),PrayersPlayerActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("videoIndex", pos + getResources().getInteger(R.integer.duah_start_index));
                        intent.putExtras(b);
                        finish();
                        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                        startActivity(intent);
                    }
                })
                // negative button text and action
                .setNegativeButton("Stream", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getApplicationContext(),PrayersYouTubePlayerActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("videoIndex", pos + getResources().getInteger(R.integer.duah_start_index));
                        intent.putExtras(b);
                        finish();
                        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                        startActivity(intent);
                    }
                })
                // neutral button text and action
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                });

        // create dialog box
        AlertDialog alert = dialogBuilder.create();
        // show alert
        alert.show();
    }

    private Bitmap generateThumbnail(String uri) {
        Uri videoURI = Uri.parse(uri);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, videoURI);
        Bitmap bitmap =   retriever.getFrameAtTime(5000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        return bitmap;
    }

    /**
     * Builds one cell per surah; the position of a cell is the value justPlay offsets into a video
     * index.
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
         * Selector drawables, in the same order as names. Adding a surah means adding an entry to
         * both arrays and a matching entry in the player's vids array at the offset index.
         */
        private Integer[] mThumbIds = {
                R.drawable.thumb_surah_al_fatiha_selector, R.drawable.thumb_surah_al_iklas_selector

        };

        private String[] names = {
                "SURAH AL-FATIHA", "SURAH AL-IKHLAS"
        };

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View gridViewAndroid;
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // As in the category grid, only a newly inflated cell is filled; a recycled one is
            // returned unchanged.
            if(convertView == null){

                gridViewAndroid = new View(mContext);
                int xhigh = DisplayMetrics.DENSITY_XHIGH;
                int res = getResources().getDisplayMetrics().densityDpi;
                int xxhigh = DisplayMetrics.DENSITY_XXHIGH;

                // Screens from 320 to 480 dpi inclusive use the xhigh cell layout; all others use
                // the default one.
                if(res >= xhigh && res <= xxhigh) {
                    gridViewAndroid = inflater.inflate(R.layout.gridview_layout_xhigh, null);
                } else {
                    gridViewAndroid = inflater.inflate(R.layout.gridview_layout_default, null);
                }


                TextView textView = (TextView) gridViewAndroid.findViewById(R.id.android_gridview_text);
                ImageView imageView = (ImageView)gridViewAndroid.findViewById(R.id.android_gridview_image);


                ImageView generic_view_button = (ImageView)gridViewAndroid.findViewById(R.id.generic_view_button);
                generic_view_button.setVisibility(View.INVISIBLE);

                View btnDownload = gridViewAndroid.findViewById(R.id.btn_download);
                // Each surah cell plays a bundled video, so the view and download controls are
                // hidden.
                btnDownload.setVisibility(View.INVISIBLE);

                textView.setText(names[position]);
                textView.setTextColor(Color.BLACK);
                textView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Konigsberg.ttf");
                textView.setTypeface(tf);
                imageView.setImageResource(mThumbIds[position]);


            }else{
                gridViewAndroid = convertView;
            }

            return gridViewAndroid;
        }

    }

    public void btnHomeOnClick(View view) {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        mediaPlayer_ArrowBubble.start();
        RenrivanAnimations.ZoomIn animator = new RenrivanAnimations().zoomIn().setView(findViewById(R.id.btn_home));
        animator.animate(); // start the animation
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                        Intent intent = new Intent(getApplicationContext(),PrayersSelectActivity.class);
                        Bundle b = new Bundle();
                        // "firstTime" is 0 on this route, while the category screen's own routes
                        // to MainActivity use 1; PrayersSelectActivity's onCreate reads no extras.
                        b.putInt("firstTime", 0);
                        intent.putExtras(b);
                        finish();
                        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                        startActivity(intent);

            }
        },500 );
    }


    @Override
    public void onBackPressed() {

        // Clears the touch block in case back arrives after a tap has set it, then leaves at once
        // without calling super.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Intent intent = new Intent(getApplicationContext(),PrayersSelectActivity.class);
        Bundle b = new Bundle();
        b.putInt("firstTime", 0);
        intent.putExtras(b);
        finish();
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        startActivity(intent);


        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer_ArrowBubble.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sensor landscape accepts either landscape side, while the category screen requests fixed
        // landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //code for portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
}
