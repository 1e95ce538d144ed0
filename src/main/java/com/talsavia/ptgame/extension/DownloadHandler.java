/*
 * Runs on the looper of the thread that creates it and reacts to download messages: arg1 picks the
 * action, and arg2 carries the progress value for the progress dialog shared through Download.
 */
package com.talsavia.ptgame.extension;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import org.haxe.extension.Extension;

final class DownloadHandler extends Handler {
    public void handleMessage(Message message) {
        super.handleMessage(message);

        // 下载中,更新进度
        if (message.arg1 == Download.PROGRESS) {
            Download.progressDialog.updateProgress(message.arg2);
        }

        // 下载成功,进行安装
        else if (message.arg1 == Download.INSTALL) {

            Download.progressDialog.updateProgress(message.arg2);

            Download.showDialog(Download.progressDialog, false);

            // 安装APK
            Download.installApk(Download.bean.getDownloadPath());
        }

        // 打开VIEW界面并结束当前Activity
        else if (message.arg1 == Download.START) {
            // Starts the VIEW action before finishing the main activity, so the new screen is
            // launched from an activity that is still alive.
            Download.showDialog(Download.progressDialog, false);
            Intent i = new Intent("ptgame.action.VIEW");
            Extension.mainActivity.startActivity(i);
            Extension.mainActivity.finish();

        }
    }

}
