/*
 * Handles the same Download message codes as the download handler but drives the dialog and file
 * held by SelfUpgrade; a START code matches no branch and is ignored, like any other value.
 */
package com.talsavia.ptgame.extension;

import android.os.Handler;
import android.os.Message;

/**
 * handler handle the update message
 */
final class SelfUpgradeHandler extends Handler {

    public void handleMessage(Message message) {
        super.handleMessage(message);

        // 下载中,更新进度条进度
        if (message.arg1 == Download.PROGRESS) {
            SelfUpgrade.progressDialog.updateProgress(message.arg2);
        }
        // 下载成功,进行安装
        else if (message.arg1 == Download.INSTALL) {

            SelfUpgrade.progressDialog.updateProgress(message.arg2);
            SelfUpgrade.showDialog(SelfUpgrade.progressDialog, false);

            // 安装APK
            Download.installApk(SelfUpgrade.upgradeFile.getDownloadPath());
        }
    }

}
