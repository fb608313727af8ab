/*
 * Asks for external storage access at run time on API 23 and later. requestPermission shows a
 * dialog only while write access is denied, and the dialog's OK button requests both write and
 * read access under REQUEST_PER_CODE. onRequestPermissionResultWrapper takes the request code and
 * grant results of that request and shows a toast based only on the first result, which belongs to
 * the write permission.
 */
package renrivan.renrivan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

public class PermissionsManager
{

    public void requestPermission(final Context context, final Activity activity)
    {
        // Context.checkSelfPermission exists only from API 23, and short-circuit evaluation keeps
        // it from being called on older versions, which get no dialog.
        if (Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ) {
            // Permission is not granted
            Log.d("permission", "permission denied to read/write to external storage - requesting it");
            final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Cancelling with back or an outside tap shows the dialog again, so OK is the only way
            // to dismiss it.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    builder.show();
                }
            });
            builder.setMessage("You will be requested read/write permissions for the videos to play. Please allow.")
                    .setTitle("Request Permissions")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id) {
                            // Checked again, because access may have been granted while the dialog
                            // was open.
                            if (Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ) {
                                activity.requestPermissions(permissions, REQUEST_PER_CODE);
                            }
                        }
                    }).show();
        }
    }

    /**
     * Both the request and the switch on its result use this code.
     */
    final static int REQUEST_PER_CODE = 1;

    public void onRequestPermissionResultWrapper(Context context, int requestCode, int[] grantResults)
    {
        switch (requestCode) {
            case REQUEST_PER_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // grantResults[0] is the write permission, first in the requested array; the
                    // read result is not checked.
                    Toast.makeText(context, "Thanks!", Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(context, "Denied!", Toast.LENGTH_LONG).show();

                }
                return;
            }
        }
    }
}
