/*
 * Callbacks for start, progress, failure and finish of an update download.
 */
package com.fenvivia.android.helper.update;

public interface UpdateDownloadListener {
    void onDownloadStart();
    void onDownloadProgress(String downloadPath, int progress);
    void onDownloadFaild();
    void onDownloadFinish();
}
