/*
 * Builds the modal upgrade prompt. Its confirm button hands control to the given DownloadStarter,
 * and the window is given a fixed size before the dialog is returned unshown.
 */
package com.talsavia.ptgame.extension;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

public class UpgradeDialog {

	private static String DIALOG_TITLE = "升级提示";
	private static String DIALOG_CONFIRM = "确认";
	private static String DIALOG_CANCEL = "取消";

	public static AlertDialog build(Context context, final DownloadStarter downloader) {
		// The confirm label is placed on the negative button and starts the download; the cancel
		// label is placed on the positive button.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(DIALOG_TITLE).setNegativeButton(DIALOG_CONFIRM,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloader.startDownload();
					}
				});
		builder.setPositiveButton(DIALOG_CANCEL, new DismissClickListener());
		// Back presses and outside taps cannot close the dialog, so only its two buttons do.
		builder.setCancelable(false);

		AlertDialog dialog = builder.create();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = 500;
		params.height = 400;
		dialog.getWindow().setAttributes(params);
		return dialog;
	}

}
