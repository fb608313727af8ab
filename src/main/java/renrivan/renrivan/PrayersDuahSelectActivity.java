/*
 * Shows a landscape grid of four prayer thumbnails with labels. Tapping one plays a bubble sound,
 * zooms the cell and blocks further touches; after 700 ms it replaces this screen with
 * PrayersPlayerActivity, passing the tapped position. The home button and the back key both
 * replace this screen with PrayersSelectActivity, passing firstTime set to 0. mThumbIds and names
 * are parallel arrays indexed by grid position. A single MediaPlayer is created in onCreate,
 * shared by every tap handler and released in onDestroy.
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

public class PrayersDuahSelectActivity extends AppCompatActivity {

    GridView gridView;
    /**
     * Short click sound shared by grid taps and the home button; start() replays it on each tap
     * until onDestroy releases it.
     */
    private MediaPlayer mediaPlayer_ArrowBubble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayers_duah_select);
        // Locked to landscape here; onConfigurationChanged re-applies a landscape request if the
        // device still reports portrait.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mediaPlayer_ArrowBubble = MediaPlayer.create(this, R.raw.fx_bubble);
        gridView = (GridView) findViewById(R.id.gridView1);
        // The adapter uses the activity as its Context so it can inflate layouts and reach the
        // activity's resources and assets.
        gridView.setAdapter(new ImageAdapter(this));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                //prevent user from clicking on the button more than once
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                mediaPlayer_ArrowBubble.start();
                final int pos = position;
                // Only the tapped cell is scaled to 1.2 times its size; the window stays
                // untouchable from here until this activity finishes.
                new RenrivanAnimations().zoomIn()
                        .setView(v)
                        .setZoomX(1.2f)
                        .setZoomY(1.2f)
                        .setAnimDuration(200)
                        .setHandlerDuration(400)
                        .animate();

                // The 700 ms delay lets the sound and the 200 ms zoom play before this screen
                // finishes and the player starts.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The tap goes straight to embedded playback; streamOrDownloadDialog is
                        // not reached from this path.
                        justPlay(pos);
                    }
                }, 700);
            }
        });
    }

    /**
     * getItem returns null and getItemId returns 0, so the click listener identifies items by
     * position alone.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context mContext;
        private Activity mActivity;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            // The count comes from mThumbIds (four entries), and getView also reads names at the
            // same position, so names needs at least as many entries.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View gridViewAndroid;

            // load selector images for grid items
            if (convertView == null) {
                gridViewAndroid = new View(mContext);

                // get screen density to determine the appropriate grid item layout
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int density = metrics.densityDpi;

                // Densities from DENSITY_XHIGH (320) to DENSITY_XXHIGH (480) inclusive use the
                // xhigh layout; for example, 400 dpi gets xhigh, while 240 or 640 dpi get the
                // default layout.
                if (density < DisplayMetrics.DENSITY_XHIGH || density > DisplayMetrics.DENSITY_XXHIGH) {
                    gridViewAndroid = inflater.inflate(R.layout.gridview_layout_default, null);
                } else {
                    gridViewAndroid = inflater.inflate(R.layout.gridview_layout_xhigh, null);
                }

                TextView textView = (TextView) gridViewAndroid
                        .findViewById(R.id.android_gridview_text);
                ImageView imageView = (ImageView) gridViewAndroid
                        .findViewById(R.id.android_gridview_image);
                ImageView imageView1 = (ImageView) gridViewAndroid.findViewById(R.id.generic_view_button);
                // These cells show only a label and an image, so the shared layout's extra button
                // and download button are hidden.
                imageView1.setVisibility(View.INVISIBLE);
                gridViewAndroid.findViewById(R.id.btn_download).setVisibility(View.INVISIBLE);

                textView.setText(names[position]);
                textView.setTextColor(Color.BLACK);
                textView.setShadowLayer(0, 0, 0, 0);
                // The font file is read from assets each time a new cell is inflated; recycled
                // cells skip this.
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Konigsberg.ttf");
                textView.setTypeface(tf);

                imageView.setImageResource(mThumbIds[position]);
            } else {
                gridViewAndroid = convertView;
            }

            return gridViewAndroid;
        }
    }

    /**
     * Asks whether to download or stream the video at pos. Download opens PrayersPlayerActivity
     * and Stream opens PrayersYouTubePlayerActivity, each with videoIndex set to pos. Cancel
     * clears the not-touchable flag that a tap sets.
     */
    private void streamOrDownloadDialog(final int pos) {

        new AlertDialog.Builder(this)
                .setMessage("Video update available.")
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(getApplicationContext(),
                                PrayersPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("videoIndex", pos);

                        intent.putExtras(bundle);
                        finish();

                        // Each branch finishes this activity, sets the fade transition, then
                        // starts the next screen, so this selection screen is not kept behind it.
                        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Stream", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(getApplicationContext(),
                                PrayersYouTubePlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("videoIndex", pos);
                        intent.putExtras(bundle);
                        finish();

                        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                        startActivity(intent);
                    }
                })
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // remove the touch restriction so the user can click again
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                })
                .create().show();
    }

    /**
     * Opens PrayersPlayerActivity with videoIndex set to the grid position (0 to 3) and isEmbedded
     * set to true. Because this screen finishes, its not-touchable flag never needs clearing.
     */
    private void justPlay(int pos) {
        Intent intent = new Intent(getApplicationContext(), PrayersPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("videoIndex", pos);
        bundle.putBoolean("isEmbedded", true);
        intent.putExtras(bundle);
        finish();

        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        startActivity(intent);
    }

    /**
     * Parses the path into a Uri and grabs a frame at 5000 microseconds (5 ms).
     * OPTION_PREVIOUS_SYNC picks the nearest sync frame at or before that time. The retriever can
     * return null if no frame is available.
     */
    private Bitmap generateThumbnail(String vidPath) {
        Uri videoURI = Uri.parse(vidPath);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, videoURI);

        Bitmap bitmap = retriever.getFrameAtTime(5000L, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);

        return bitmap;
    }

    /**
     * Home button handler: blocks touches and plays the sound like a grid tap, but zooms btn_home
     * with default animation settings and navigates after 500 ms.
     */
    public void btnHomeOnClick(View v) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        mediaPlayer_ArrowBubble.start();
        new RenrivanAnimations().zoomIn()
                .setView(findViewById(R.id.btn_home))
                .animate();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), PrayersSelectActivity.class);
                    Bundle bundle = new Bundle();
                    // firstTime is 0 on every route back to PrayersSelectActivity from this
                    // screen.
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

        Intent intent = new Intent(getApplicationContext(), PrayersSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("firstTime", 0);
        intent.putExtras(bundle);
        finish();

        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After release the player cannot be started again, so no tap handler may run start()
        // after destruction.
        mediaPlayer_ArrowBubble.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // force landscape again when rotated to portrait
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // SENSOR_LANDSCAPE allows either landscape direction after rotation, whereas onCreate
            // requested fixed landscape.
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * The order here sets the videoIndex each cell sends to the player: 0 is waking up and 3 is
     * before sleeping, matching names.
     */
    private Integer[] mThumbIds = {
            R.drawable.thumb_upon_waking_up_selector,
            R.drawable.thumb_before_meal_selector,
            R.drawable.thumb_aftermeal_selector,
            R.drawable.thumb_before_sleep_selector,
    };

    private String[] names = {
            "UPON WAKING UP",
            "BEFORE MEAL",
            "AFTER MEAL",
            "BEFORE SLEEPING"
    };
}
