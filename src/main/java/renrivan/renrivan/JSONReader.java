/*
 * Reads a JSON file from the app's assets into a single string and parses it as either a JSON
 * object or a JSON array. The two constructors differ only in whether an Activity or a Context
 * supplies the AssetManager. Each getter reads the asset again on every call and stores the parse
 * result in a field. If parsing fails, the getter returns that field's previous value, which is
 * null on the first call.
 */
package renrivan.renrivan;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONReader {

    private String strFileName;
    private Context contextParent;
    public Activity activityParent;
    private JSONObject objJSONObject;
    private JSONArray arrJSONArray;
    
    public JSONReader(String strFileNameParent, Activity activityParent_) {
        
        this.strFileName = strFileNameParent;
        this.activityParent = activityParent_;
    }
    
    public JSONReader(String strFileNameParent, Context contextParent_) {
        
        this.strFileName = strFileNameParent;
        this.contextParent = contextParent_;
    }

    public JSONObject getJSONObject() {
        
        try {
            
            objJSONObject = new JSONObject(openJSONAsset());
            
        } catch (JSONException je) {
            
            je.printStackTrace();
        }
        
        return objJSONObject;
    }
    
    public JSONArray getJSONArray() {
        
        try {
            
            arrJSONArray = new JSONArray(openJSONAsset());
            
        } catch (JSONException je) {
            
            je.printStackTrace();
        }
        
        return arrJSONArray;
    }

    /**
     * Uses the Context's assets when no Activity was given, otherwise the Activity's. Lines are
     * joined with no separator, which JSON tolerates because newlines between tokens are only
     * whitespace.
     */
    private String openJSONAsset() {

        String strJSONString = "";
        
        try {
            
            AssetManager am = null;
            
            if (activityParent ==  null) {
                
                am = contextParent.getAssets();
                
            } else if (contextParent == null) {
                
                am = activityParent.getAssets();
            }
            
            InputStream inputStream = am.open(strFileName);
            
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            
            String line;
            
            while ((line = r.readLine()) != null)
                                                   
                    strJSONString += line;

            r.close();
            
        } catch (IOException e) {
        
            new RenrivanAlertDialog(activityParent, e.toString(), "Ooops!");
        
        } finally {
        
            // Returning from finally means the method always returns the text gathered so far, for
            // example an empty string when the asset cannot be opened. That empty string then
            // makes the JSON constructors throw JSONException.
            return strJSONString;
        }
    }
}
