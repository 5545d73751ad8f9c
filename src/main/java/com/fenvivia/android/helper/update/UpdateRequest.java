/*
 * Downloads one URL into a local file as a Runnable meant for a worker thread and reports progress
 * to an UpdateDownloadListener. run calls makeRequest, which opens a GET connection, records the
 * content length and passes the response stream to the inner DownloadHandler. DownloadHandler
 * rewrites the local file chunk by chunk, turns the bytes written into a percentage against the
 * recorded length, and calls the listener directly on the calling thread. When progress reaches
 * 100 it also posts a message to a main-looper Handler that relays that value to the listener.
 * Failures in connecting, reading or closing are reported through onDownloadFaild.
 */
package com.fenvivia.android.helper.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载任务类
 */
public class UpdateRequest implements Runnable {

    private String downloadPath;
    private String localPath;
    /**
     * Chunks are written only while this is true, and the constructor sets it to true.
     */
    private boolean isDownloading;
    /**
     * This holds the server's Content-Length and is the denominator for progress. It is -1 when
     * the length is unknown, which disables progress reports.
     */
    private int currentLength;
    private UpdateDownloadListener onDownloadListener;
    private DownloadHandler downloadHandler;

    public UpdateRequest(String downloadPath, String localPath, UpdateDownloadListener updateDownloadListener) {
        this.downloadPath = downloadPath;
        this.localPath = localPath;
        this.onDownloadListener = updateDownloadListener;
        // The handler binds to the main Looper explicitly, so this constructor does not need to
        // run on the main thread.
        downloadHandler = new DownloadHandler();
        isDownloading = true;
    }

    @Override
    public void run() {
        try {
            // An IOException from connecting or opening the stream ends here as a single failure
            // callback.
            makeRequest();
        } catch (IOException e) {
            e.printStackTrace();
            downloadHandler.handleDownloadFaildMessage();
        }
    }

    public void makeRequest() throws IOException {
        try {
            URL url = new URL(downloadPath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setConnectTimeout(5000);
            connection.connect();
            currentLength = connection.getContentLength();
            // If the thread was interrupted before this point, the body is never read and no
            // listener callback fires.
            if (!Thread.currentThread().isInterrupted()) {
                downloadHandler.sendResponseMessage(connection.getInputStream());
            }
        } catch (IOException e) {
            throw e;
        }
    }


    public class DownloadHandler {

        //下载的状态
        private static final int DOWNLOAD_FINISH = 1;
        private static final int DOWNLOAD_PROGRESS = 2;
        private static final int DOWNLOAD_START = 3;
        private static final int DOWNLOAD_FAIL = 4;

        /**
         * This counts the bytes written in the current download and is reset at the start of each
         * stream.
         */
        private int completeSize;

        public void sendResponseMessage(InputStream inputStream) {
            RandomAccessFile randomAccessFile = null;
            int count = 0;
            int progress = 0;
            byte[] buffer = new byte[1024];
            int length = -1;
            try {
                completeSize = 0;
                File file = new File(localPath);
                // Any existing file is deleted so each download starts from an empty file rather
                // than overwriting a prefix.
                if (file.exists()) {
                    file.delete();
                }
                // "rwd" mode makes each write of file content reach storage synchronously.
                randomAccessFile = new RandomAccessFile(localPath, "rwd");
                while ((length = inputStream.read(buffer)) != -1) {
                    if (isDownloading) {
                        randomAccessFile.write(buffer, 0, length);
                        completeSize += length;
                        // Progress is computed only while the bytes written stay within
                        // currentLength. For example, 5120 of 10240 bytes gives 50, and with a
                        // length of -1 this branch never runs.
                        if (!(completeSize > currentLength)) {
                            progress = (int) (((float)completeSize * 100) / currentLength);
                            // Reports go out on chunks 0, 30, 60 and so on, which is about every
                            // 30 KB with 1024-byte buffers.
                            if (count % 30 == 0&&progress<=100) {
                                //太频繁的更新可能造成性能问题
                                handleProgressChangeMessage(progress);
                            }
                            if(progress>=100){
                                // At 100 percent, a progress message is posted to the main thread
                                // in addition to any direct call above.
                                sendMessage(obtaineMessage(DOWNLOAD_PROGRESS, new Object[]{progress}));
                            }
                            count++;
                        }
                    }
                }
                // The finish callback runs on the downloading thread, not the main thread.
                handleDownloadFinishMessage();
            } catch (IOException e) {
                handleDownloadFaildMessage();
            } finally {
                // A failure while closing reports onDownloadFaild, even if finish was already
                // reported.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        handleDownloadFaildMessage();
                    }
                }
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        handleDownloadFaildMessage();
                    }
                }
            }
        }

        /**
         * The handler receives only the messages posted at 100 percent and dispatches them to
         * handleSelfMessage on the main thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleSelfMessage(msg);
            }

        };

        private void sendMessage(Message message) {
            if (handler != null) {
                handler.sendMessage(message);
            } else {
                // When there is no handler, the message is processed at once on the caller's
                // thread.
                handleSelfMessage(message);
            }
        }

        /**
         * The obj field of a progress message must be an Object[] whose first element is an
         * Integer percent. A START message does nothing.
         */
        private void handleSelfMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_START:
                    //下载开始
                    break;
                case DOWNLOAD_FINISH:
                    //下载完成
                    handleDownloadFinishMessage();
                    break;
                case DOWNLOAD_PROGRESS:
                    // 下载进度
                    Object[] responses = (Object[]) msg.obj;
                    int value = (Integer) responses[0];
                    handleProgressChangeMessage(value);

                    break;
                case DOWNLOAD_FAIL:
                //下载失败
                handleDownloadFaildMessage();
            }
        }


        /**
         * Uses the handler's message pool when a handler exists, and otherwise fills a pooled
         * Message directly.
         */
        private Message obtaineMessage(int what, Object object) {
            Message message = null;
            if (handler != null) {
                message = handler.obtainMessage(what, object);
            } else {
                message = Message.obtain();
                message.what = what;
                message.obj = object;
            }
            return message;
        }

        private void handleProgressChangeMessage(int progress) {
            // Each listener call is skipped when no listener was supplied.
            if (onDownloadListener != null) {
                onDownloadListener.onDownloadProgress(downloadPath, progress);
            }
        }

        private void handleDownloadFaildMessage() {
            if (onDownloadListener != null) {
                onDownloadListener.onDownloadFaild();
            }
        }

        private void handleDownloadFinishMessage() {
            if (onDownloadListener != null) {
                onDownloadListener.onDownloadFinish();
            }
        }
    }

}
