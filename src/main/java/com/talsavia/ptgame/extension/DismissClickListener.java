/*
 * Dialog click listener that dismisses the dialog, whichever button was pressed.
 */
package com.talsavia.ptgame.extension;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
