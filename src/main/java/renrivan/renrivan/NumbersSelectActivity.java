/*
 * Lists 11 number icons in a grid. Tapping one plays a bubble sound, zooms the cell and, 700 ms
 * later, finishes this screen and opens NumbersActivity with the tapped position as numberIndex.
 * The home button and the back key both return to MainActivity with firstTime set to 1 after 500
 * ms. Every action first blocks touch with FLAG_NOT_TOUCHABLE, and the flag is left set because
 * the screen then finishes.
 */
package renrivan.renrivan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class NumbersSelectActivity extends AppCompatActivity
{
    GridView gridView;
    private MediaPlayer mediaPlayer_ArrowBubble;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_numbers_select);

        // One effect player serves both the grid and the home button, and it is released in
        // onDestroy.
        mediaPlayer_ArrowBubble = MediaPlayer.create(NumbersSelectActivity.this, R.raw.fx_bubble);
        // Instance of ImageAdapter Class
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setAdapter(new ImageAdapter(this));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View v, final int pos, long id) {

                // Blocking touch stops a second tap from scheduling another launch during the 700
                // ms wait.
                getWindow()
                        .setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                mediaPlayer_ArrowBubble.start();
                RenrivanAnimations.ZoomIn anim = new RenrivanAnimations().zoomIn().setView(v).setAnimDuration(200).setHandlerDuration(400);
                    anim.animate();

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent gridViewIntent = new Intent(getApplicationContext(), NumbersActivity.class);
                        Bundle b = new Bundle();
                        // The grid position is passed unchanged, so cell 0 opens entry 0 and cell
                        // 10 opens entry 10 of the array NumbersActivity loads.
                        b.putInt("numberIndex", pos);
                        gridViewIntent.putExtras(b);
                        // finish() comes before the transition override and the launch, so this
                        // screen does not stay on the back stack.
                        finish();
                        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                        startActivity(gridViewIntent);
                    }
                }, 700);

            }
        });
    }

    /**
     * Supplies one cell per thumbnail; items and ids are not used, since the click listener works
     * from the position alone.
     */
    public class ImageAdapter extends BaseAdapter {
        private Activity mActivity;
        private Context mContext;
        private int numberIndex, JSONlength;
        private String path;
        private JSONArray numbersJSON;
        private JSONObject currentNumberJSON;
        // Keep all Images in array
        private Integer[] mThumbIds = {
                R.drawable.sifr_icon_selector, R.drawable.wahid_icon_selector, R.drawable.ithnan_icon_selector, R.drawable.thalatha_icon_selector, R.drawable.arbaah_icon_selector, R.drawable.khamsash_icon_selector, R.drawable.sittah_icon_selector, R.drawable.sabah_icon_selector, R.drawable.thamaniya_icon_selector, R.drawable.tisah_icon_selector, R.drawable.asharah_icon_selector
        };
        // Constructor
        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            // The grid has 11 cells, at positions 0 to 10. Each position is the index sent to
            // NumbersActivity, so the order of mThumbIds must follow the entries of its JSON.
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
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View gridViewAndroid = null;

            // Only a new cell is inflated, so its layout is chosen once, when the cell is created.
            if (convertView == null) {

                gridViewAndroid = new View(mContext);
                // pick the layout by screen density
                int deviceDensity = getResources().getDisplayMetrics().densityDpi;
                // DENSITY_XHIGH is 320 dpi and DENSITY_XXHIGH is 480 dpi, so e.g. 420 dpi gets the
                // xhigh layout while 240 or 640 dpi gets the default one.
                if(deviceDensity >= DisplayMetrics.DENSITY_XHIGH && deviceDensity <= DisplayMetrics.DENSITY_XXHIGH)
                {
                    gridViewAndroid = inflater.inflate(R.layout.gridview_layout_numbers_select_xhigh, null);
                }else
                {
                    gridViewAndroid = inflater.inflate(R.layout.gridview_layout_numbers_select, null);
                }


                // set image based on position
                ImageView imageView = (ImageView) gridViewAndroid.findViewById(R.id.android_gridview_image);
                imageView.setImageResource(mThumbIds[position]);
            } else {
                // A recycled cell keeps its layout; only its image is replaced for this position.
                gridViewAndroid = convertView;
                ((ImageView) gridViewAndroid.findViewById(R.id.android_gridview_image))
                        .setImageResource(mThumbIds[position]);
            }

            return gridViewAndroid;
        }

        private void createDrawableArray()
        {

        }
    }


    public void btnHomeOnClick(View v)
    {
        // Touch stays blocked, because the screen finishes after 500 ms.
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mediaPlayer_ArrowBubble.start();
        // The home button is found by id here, because this screen keeps no field for it.
        RenrivanAnimations.ZoomIn anim = new RenrivanAnimations().zoomIn().setView(findViewById(R.id.btn_home));
            anim.animate();

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainScreenRedirect = new Intent(getApplicationContext(), MainActivity.class);
                Bundle b = new Bundle();
                // firstTime is 1 here and 0 when NumbersActivity's home button is used.
                b.putInt("firstTime", 1);
                mainScreenRedirect.putExtras(b);
                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                startActivity(mainScreenRedirect);
            }
        }, 500);

    }

    /**
     * Replaces the default back action: after 500 ms the screen goes to MainActivity with
     * firstTime = 1. While a launch is pending, touches are blocked and back does nothing.
     */
    @Override
    public void onBackPressed()
    {
        // This is a bitwise test of the window flags: a nonzero result means a grid tap, a home
        // press or an earlier back press already has a launch pending.
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) return;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainScreenRedirect = new Intent(getApplicationContext(), MainActivity.class);
                Bundle b = new Bundle();
                b.putInt("firstTime", 1);
                mainScreenRedirect.putExtras(b);
                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                startActivity(mainScreenRedirect);
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer_ArrowBubble.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A portrait configuration is answered by requesting landscape again.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
