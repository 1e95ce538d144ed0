/*
 * Handler that shows a short toast for each message whose what is 0x01, using the message's obj as
 * the text; other codes are ignored. The no-argument Handler constructor binds it to the looper of
 * the thread that creates it.
 */
package com.talsavia.ptsdk.input;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ToastHandler extends Handler {
    private Context context;

    public ToastHandler(Context context) {
        this.context = context;
    }

    private void showToast(String s){
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0x01:
                // obj must be a String, or this cast throws ClassCastException.
                showToast((String) msg.obj);
                break;
            default:
                break;
        }
    }
}
