/*
 * Callback with a single hook for starting a download.
 */
package com.talsavia.ptgame.extension;

public interface DownloadStarter {
    public void startDownload();
}
