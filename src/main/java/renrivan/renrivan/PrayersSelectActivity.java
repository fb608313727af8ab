/*
 * Shows the four prayer categories (du'ah, surah, wudhu, salah) as a grid of thumbnails with
 * labels, and opens the matching selection screen when a cell is tapped. A tap blocks further
 * touches, plays a bubble sound and a zoom, then after a delay finishes this screen and starts the
 * chosen one. The home button and the back key both go to MainActivity with "firstTime" set to 1.
 * The bubble player is created in onCreate, shared by the click handlers and released in
 * onDestroy.
 */
package renrivan.renrivan;

import android.app.Activity;
import android.content.Context;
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

public class PrayersSelectActivity extends AppCompatActivity {
    GridView gridView;
    private MediaPlayer mediaPlayer_ArrowBubble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prayers_select);

        mediaPlayer_ArrowBubble = MediaPlayer.create(this, R.raw.fx_bubble);

        gridView = (GridView)findViewById(R.id.gridView1);

        gridView.setAdapter(new ImageAdapter(this));

        // click event for the grid
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View v, final int position,
                                    long id) {

                // Blocks touches for the whole window so that a second tap during the 700 ms delay
                // cannot start another navigation; the flag is not cleared because the activity
                // finishes.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


                mediaPlayer_ArrowBubble.start();

                final int pos = position;
                // Zooms the tapped cell to 1.2 times its size while the delayed switch is pending.
                RenrivanAnimations.ZoomIn animator = new RenrivanAnimations().zoomIn().setView(v).setZoomX(1.2F).setZoomY(1.2F);
                animator.animate(); // start the animation

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = null;
                        // Positions follow the order of mThumbIds and names: 0 du'ah, 1 surah, 2
                        // wudhu, 3 salah. getCount returns 4, so only these four cases can arrive
                        // here.
                        switch ( pos ) {
                            case 0:
                                intent = new Intent(getApplicationContext(),PrayersDuahSelectActivity.class);
                                break;
                            case 1:
                                intent = new Intent(getApplicationContext(),PrayersSurahSelectActivity.class);
                                break;
                            case 2:
                                intent = new Intent(getApplicationContext(),PrayersWudhuSelectActivity.class);
                                break;
                            case 3:
                                intent = new Intent(getApplicationContext(),PrayersObligatorySelectActivity.class);
                                break;

                        }
                        // Finishing before startActivity keeps this menu off the back stack, so
                        // leaving the category screen must start this activity again explicitly.
                        finish();
                        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                        startActivity(intent);
                    }
                }, 700);

            }
        });
    }

    private Bitmap generateThumbnail(String uri) {
        Uri videoURI = Uri.parse(uri);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, videoURI);
        Bitmap bitmap = retriever.getFrameAtTime(5000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        return bitmap;
    }

    /**
     * Builds one grid cell for each entry in mThumbIds; names is indexed by the same position, so
     * both arrays must keep the same length and order.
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

        private Integer[] mThumbIds = {
                R.drawable.thumb_duah, R.drawable.thumb_surah,
                R.drawable.thumb_wudhu, R.drawable.thumb_obligatory

        };

        private String[] names = {
                "DU'AH", "SURAH",
                "WUDHU", "SALAH"
        };

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View gridViewAndroid;
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // Only a newly inflated cell is filled with text and image; a non-null convertView is
            // returned as it is.
            if(convertView == null){

                gridViewAndroid = new View(mContext);
                int xhigh = DisplayMetrics.DENSITY_XHIGH;
                int res = getResources().getDisplayMetrics().densityDpi;
                int xxhigh = DisplayMetrics.DENSITY_XXHIGH;

                // DENSITY_XHIGH is 320 dpi and DENSITY_XXHIGH is 480 dpi, both inclusive: a 420
                // dpi screen gets the xhigh layout, while a 640 dpi screen gets the default one.
                if(res >= xhigh && res <= xxhigh) {
                    gridViewAndroid = inflater.inflate(R.layout.gridview_layout_prayers_select_xhigh, null);
                } else {
                    gridViewAndroid = inflater.inflate(R.layout.gridview_layout_prayers_select, null);
                }


                TextView textView = (TextView) gridViewAndroid.findViewById(R.id.android_gridview_text);
                ImageView imageView = (ImageView)gridViewAndroid.findViewById(R.id.android_gridview_image);


                ImageView generic_view_button = (ImageView)gridViewAndroid.findViewById(R.id.generic_view_button);
                // Category cells show only the image and the label, so the view and download
                // controls from the shared cell layout are hidden.
                generic_view_button.setVisibility(View.INVISIBLE);

                View btnDownload = gridViewAndroid.findViewById(R.id.btn_download);
                btnDownload.setVisibility(View.INVISIBLE);

                textView.setText(names[position]);
                textView.setTextColor(Color.BLACK);
                textView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                // The label font is loaded from the assets for every new cell.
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

        // Blocks touches during the 500 ms delay, as a grid tap does.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        mediaPlayer_ArrowBubble.start();
        RenrivanAnimations.ZoomIn animator = new RenrivanAnimations().zoomIn().setView(findViewById(R.id.btn_home));
        animator.animate(); // start the animation
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                Bundle b = new Bundle();
                // Both the home button and the back key pass "firstTime" as 1 to MainActivity.
                b.putInt("firstTime", 1);
                intent.putExtras(b);
                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                startActivity(intent);

            }
        },500 );
    }


    @Override
    public void onBackPressed() {

        // Leaves at once, with no sound, animation or delay, and does not call super, so the
        // default back behaviour is replaced.
        Intent intent = new Intent(getApplicationContext(),MainActivity.class);
        Bundle b = new Bundle();
        b.putInt("firstTime", 1);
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
        // When a configuration change reports portrait, the activity asks to be put back into
        // landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //code for portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
