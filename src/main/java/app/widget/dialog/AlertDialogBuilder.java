/*
 * Callers set the public fields, then create() turns them into a platform AlertDialog. Only
 * setTitle resolves a resource id; every other field is assigned directly.
 */
package app.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

public class AlertDialogBuilder {
    public Context context;
    public String title;
    public String message;
    public int iconResId;
    public String positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public String negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    /**
     * This stays null until create() has run.
     */
    public Button positiveButton;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public void setTitle(int titleId) {
        title = context.getString(titleId);
    }

    // builds the dialog and sets positiveButton, so that the caller can focus it
    public AlertDialog create() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconResId)
                .setPositiveButton(positiveButtonText, positiveButtonListener)
                .setNegativeButton(negativeButtonText, negativeButtonListener)
                .create();
        // Calling the dialog's own create() builds its views before show(); without it, getButton
        // returns null, and the caller would have no positive button to focus.
        dialog.create();
        positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }
}
