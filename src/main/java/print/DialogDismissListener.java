/*
 * Closes the dialog it is attached to on any button click, whichever button was pressed; the
 * PublicFunction it is given is only stored.
 */
package print;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener{

    final PublicFunction publicFunction;

    DialogDismissListener(PublicFunction publicFunction){
        this.publicFunction = publicFunction;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
