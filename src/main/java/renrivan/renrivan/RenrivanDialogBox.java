/*
 * Creates and shows an alert dialog straight from its constructor, so one construction puts the
 * dialog on screen. Context and Activity overloads take an optional message and an optional title
 * and work the same way.
 */
package renrivan.renrivan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class RenrivanDialogBox extends AlertDialog.Builder
{
    private AlertDialog alertDialog;

    public RenrivanDialogBox(Context parent)
    {
        super(parent);
        alertDialog = create();
        alertDialog.show();
    }

    public RenrivanDialogBox(Activity parent)
    {
        super(parent);
        alertDialog = create();
        alertDialog.show();
    }

    public RenrivanDialogBox(Context parent,String message)
    {
        super(parent);
        setMessage(message);
        alertDialog = create();
        alertDialog.show();
    }

    public RenrivanDialogBox(Activity parent,String message)
    {
        super(parent);
        setMessage(message);
        alertDialog = create();
        alertDialog.show();
    }

    public RenrivanDialogBox(Context parent, String message, String title)
    {
        super(parent);
        // setMessage returns the builder, so the title is set on the same instance in one chain,
        // before create() takes the settings.
        setMessage(message).setTitle(title);
        alertDialog = create();
        alertDialog.show();
    }

    public RenrivanDialogBox(Activity parent, String message, String title)
    {
        super(parent);
        setMessage(message).setTitle(title);
        alertDialog = create();
        alertDialog.show();
    }
}
