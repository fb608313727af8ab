/*
 * Base activity for paging through the entries of a JSON asset array, each naming an asset folder
 * under "path" plus file names and text under other keys. A subclass calls loadJSON first and
 * loadBaseGUI after setting its layout, because loadBaseGUI reads the loaded array and finds
 * views, and the launching intent's index picks the current entry. The asset getters read from
 * that entry, and the next and previous methods move the index and refresh the cached entry and
 * folder. Lookup failures show an alert dialog instead of throwing.
 */
package renrivan.renrivan;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhiteBoard_BaseActivity extends AppCompatActivity {

    private JSONArray jsonArray_Assets;
    private JSONObject jsonObject_Assets;
    private String str_CurrentPath;

    /**
     * Count of entries in the loaded array, set by loadJSON; it stays zero until then.
     */
    private int int_JSONLength;
    private int int_JSONIndex;
    private int intTextColor;

    private String str_JSONFileName;

    public int get_intJSONLength() {
        return int_JSONLength;
    }

    public int get_intJSONIndex() {
        return int_JSONIndex;
    }

    public void set_intJSONIndex(int int_JSONIndex) {
        this.int_JSONIndex = int_JSONIndex;
    }

    private ImageButton imageButton_ArrowLeft;
    private ImageButton imageButton_ArrowRight;
    private ImageButton imageButton_Logo;
    private ImageButton imageButton_Back;

    private ImageView imageView_WhiteBoard;

    public ImageButton getImageButton_ArrowLeft() {
        return imageButton_ArrowLeft;
    }

    public ImageButton getImageButton_ArrowRight() {
        return imageButton_ArrowRight;
    }

    public ImageButton getImageButton_Logo() {
        return imageButton_Logo;
    }

    public ImageButton getImageButton_Back() {
        return imageButton_Back;
    }

    public ImageView getImageView_WhiteBoard() {
        return imageView_WhiteBoard;
    }

    public JSONObject getJSONObject_Assets() {
        return jsonObject_Assets;
    }

    public String getStr_CurrentPath() {
        return str_CurrentPath;
    }

    public void setStr_CurrentPath(String str_CurrentPath) {
        this.str_CurrentPath = str_CurrentPath;
    }

    public int getIntTextColor() {
        return intTextColor;
    }

    //Retrieves Activity Enter Arguments
    public void getActivityArgs (String str_LetterOrNumber)
    {
        Bundle bundle_Inbound = getIntent().getExtras();
        if (bundle_Inbound != null)
        {
            // getInt returns 0 when the bundle lacks this key, so a missing extra selects the
            // first entry.
            int_JSONIndex = bundle_Inbound.getInt(str_LetterOrNumber);
        }
        else
        {
            new RenrivanAlertDialog(this, "Sad.", "Ooops!");
        }
    }

    //Loads The JSON File
    public void loadJSON (String str_FileName)
    {
        //Get the letters
        jsonArray_Assets = new JSONReader(str_FileName, this).getJSONArray();
        int_JSONLength = jsonArray_Assets.length();
    }

    //Loads Base GUI elements
    public void loadBaseGUI()
    {
        //Find Components From Our View
        imageButton_ArrowLeft = (ImageButton)  findViewById(R.id.btn_arrow_left);
        imageButton_ArrowRight = (ImageButton)  findViewById(R.id.btn_arrow_right);

        imageButton_Back = (ImageButton)  findViewById(R.id.btn_home);
        imageButton_Logo = (ImageButton)  findViewById(R.id.btn_brand);


        // Opaque black, 0xFF000000, which subclasses read through getIntTextColor.
        intTextColor = Color.parseColor("#000000");

        //Determine The Letter Index Passed By The Activity Enter
        Bundle bundle_Inbound = getIntent().getExtras();
        if (bundle_Inbound != null)
        {
            // Reads the fixed key "letterIndex", whereas getActivityArgs takes its key as an
            // argument.
            int_JSONIndex = bundle_Inbound.getInt("letterIndex");

            try {
                //Update Fields from JSON
                jsonObject_Assets = jsonArray_Assets.getJSONObject(int_JSONIndex);
                str_CurrentPath = jsonObject_Assets.getString("path");
            } catch (Exception e) {
                new RenrivanAlertDialog(this, e.toString(), "Ooops!");
            }
        }
        else
        {
            new RenrivanAlertDialog(this, "Sad.", "Ooops!");
        }
    }

    //Returns Drawable
    public Drawable getImageAssetFrom(String str_JSONKey)
    {
        Drawable drawable_ImageAsset = null;

        try
        {
            try {
                //Get The Actual Image Name From The JSON Object
                String str_FileName = jsonArray_Assets.getJSONObject(int_JSONIndex).getString(str_JSONKey);

                //Set The Image From Assets Folder (According to the Letter index & Client Index)
                InputStream inputStream_Image = getAssets().open(str_CurrentPath + "/" + str_FileName);
                // With path "letters/a" and a key that maps to "img.png", the asset read is
                // "letters/a/img.png". The stream is closed once the drawable has been decoded.
                drawable_ImageAsset = Drawable.createFromStream(inputStream_Image, null);
                inputStream_Image.close();

            } catch (Exception e) {
                new RenrivanAlertDialog(this, e.toString(), "Ooops!");
            }
        }
        finally
        {
            // Returning from finally gives back the drawable, or null once a failure dialog has
            // been shown.
            return drawable_ImageAsset;
        }
    }

    //Returns String
    public String getStringAssetFrom(String str_JSONKey)
    {
        String str_Asset = null;

        try
        {
            try {
                str_Asset = jsonArray_Assets.getJSONObject(int_JSONIndex).getString(str_JSONKey);

            } catch (Exception e) {
                new RenrivanAlertDialog(this, e.toString(), "Ooops!");
            }
        }
        finally
        {
            // Returns the key's string from the current entry, or null after a failure dialog.
            return str_Asset;
        }
    }

    //NEXT - Increment Index, Update str_CurrentPath (Folder)
    public void gotoNextJSONData()
    {
        try
        {
            // The index moves before the lookup. With 28 entries at index 27 it becomes 28, the
            // lookup throws a JSONException that is ignored, and the cached entry and path stay on
            // entry 27.
            ++int_JSONIndex;

            //Update Fields from JSON
            jsonObject_Assets = jsonArray_Assets.getJSONObject(int_JSONIndex);
            str_CurrentPath = jsonObject_Assets.getString("path");
        }
        catch (JSONException e)
        {

        }
        catch (Exception e)
        {
            new RenrivanAlertDialog(this, e.toString(), "Ooops!");
        }
    }

    //PREVIOUS - Decrement Index, Update str_CurrentPath (Folder)
    public void gotoPrevJSONData()
    {
        try
        {
            // At index 0 the index becomes -1 and the lookup fails. This shows a dialog, while the
            // cached entry and path keep the first entry.
            --int_JSONIndex;

            //Update Fields from JSON
            jsonObject_Assets = jsonArray_Assets.getJSONObject(int_JSONIndex);
            str_CurrentPath = jsonObject_Assets.getString("path");
        }
        catch (Exception e)
        {
            new RenrivanAlertDialog(this, e.toString(), "Ooops!");
        }
    }
}
