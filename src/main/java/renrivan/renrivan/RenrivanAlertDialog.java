/*
 * Builds and immediately shows a platform alert dialog inside its constructor, so creating an
 * instance is all a caller does to display a message. Overloads take a Context or an Activity,
 * each with an optional message and an optional title, and the Activity forms behave like the
 * Context forms.
 */
package renrivan.renrivan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class RenrivanAlertDialog extends AlertDialog.Builder
{
    private AlertDialog alertDialog;

    public RenrivanAlertDialog(Context parent)
    {
        super(parent);
        alertDialog = create();
        alertDialog.show();
    }

    public RenrivanAlertDialog(Activity parent)
    {
        super(parent);
        alertDialog = create();
        alertDialog.show();
    }

    public RenrivanAlertDialog(Context parent,String message)
    {
        super(parent);
        // Message and title are set before create() because the dialog takes the builder's
        // settings at that point, so a setter called afterwards would not change the dialog
        // already shown.
        setMessage(message);
        alertDialog = create();
        alertDialog.show();
    }

    public RenrivanAlertDialog(Activity parent,String message)
    {
        super(parent);
        setMessage(message);
        alertDialog = create();
        alertDialog.show();
    }

    public RenrivanAlertDialog(Context parent, String message, String title)
    {
        super(parent);
        setMessage(message).setTitle(title);
        alertDialog = create();
        alertDialog.show();
    }

    public RenrivanAlertDialog(Activity parent, String message, String title)
    {
        super(parent);
        setMessage(message).setTitle(title);
        alertDialog = create();
        alertDialog.show();
    }
}
