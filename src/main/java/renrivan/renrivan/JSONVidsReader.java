/*
 * Works with the video catalog JSON. It passes the catalog URL, the vdn_url resource plus
 * "catalog/", to JSONFetcher's execute. It creates a renrivan folder on external storage and reads
 * <external>/renrivan/<app_name_for_path>.json into a JSONObject. If that read or parse fails, it
 * falls back to the bundled renrivan.json asset.
 */
package renrivan.renrivan;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONObject;

public class JSONVidsReader {
	
	private static String jsonURLDir = "catalog/";	// catalog directory under the VDN URL

	public static void fetchJSON(Context con) {

		JSONFetcher jf = new JSONFetcher(con);
		jf.execute(con.getResources().getString(R.string.vdn_url) + jsonURLDir);

	}

	public static void createAppDirectory(Context con) {

		File dataFile = new File (Environment.getExternalStorageDirectory().getAbsolutePath() + "/renrivan/");
		if (!dataFile.exists()) {
			// mkdir creates only the final renrivan level, and its boolean result is not checked.
			dataFile.mkdir();
			Log.d("dir", dataFile.getAbsolutePath() + " created.");
		}

	}

	public static JSONObject getJSONObject(Context context) {

		String strJSONString = "";
		JSONObject obj = null;
		try {

			FileReader fileReader = new FileReader (Environment.getExternalStorageDirectory().getAbsolutePath() + "/renrivan/" +
					context.getResources().getString(R.string.app_name_for_path) + ".json");
			Log.d("json download file", fileReader.toString());

			BufferedReader reader = new BufferedReader(fileReader);

			StringBuilder total = new StringBuilder(strJSONString);

			String line;
			while ((line = reader.readLine()) != null) {
				total.append(line);
			}
			reader.close();

			strJSONString = total.toString();
			obj = new JSONObject(strJSONString);

			Log.d("json download file", obj.toString());

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether a missing download, an I/O error or malformed JSON, lands here,
			// so the caller gets the asset copy; that may itself be null if the asset does not
			// parse.
			JSONReader jr = new JSONReader("renrivan.json", context);
			obj = jr.getJSONObject();
		}

		return obj;
	}

}
