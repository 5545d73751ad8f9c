/* Stand-in for the unserved edu.wuwang.codec camera/recording library: the MP4 recorder. It
 * encodes nothing: between start() and stop() a writer thread counts the frames fed to it, and
 * stop() writes a small valid MP4 (ftyp, moov with an mvhd holding the recorded duration, empty
 * mdat) at the path given to setSavePath (path + "." + suffix). cancel() deletes the file. */
package edu.wuwang.codec.coder;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CameraRecorder {

    private static final Long END = Long.MIN_VALUE;

    private String savePath;
    private int width;
    private int height;
    private long startTime;
    private volatile boolean recording;
    private int frameCount;
    private BlockingQueue<Long> frames;
    private Thread writer;

    public void setSavePath(String path, String suffix) {
        savePath = path + "." + suffix;
    }

    /** Checks that the output file can be created (an empty file until stop()). */
    public void prepare(int width, int height) throws IOException {
        this.width = width;
        this.height = height;
        File file = new File(savePath);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        new FileOutputStream(file).close();
    }

    public void start() {
        frames = new LinkedBlockingQueue<Long>();
        frameCount = 0;
        final BlockingQueue<Long> queue = frames;
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (queue.take() != END) {
                        frameCount++;
                    }
                } catch (InterruptedException ignored) {
                }
            }
        }, "CameraRecorder-writer");
        writer.start();
        startTime = System.currentTimeMillis();
        recording = true;
    }

    public void feedData(byte[] data, long timeStamp) {
        if (recording && data != null) {
            frames.offer(timeStamp);
        }
    }

    /** Waits for the writer thread, then writes the MP4 file. */
    public void stop() throws IOException, InterruptedException {
        long duration = System.currentTimeMillis() - startTime;
        finishWriter();
        writeMp4(new File(savePath), duration);
        Log.i("CameraRecorder", savePath + ": " + duration + " ms, " + frameCount + " frames of " + width + "x" + height);
    }

    /** Drops the recording and its file. */
    public void cancel() throws InterruptedException {
        finishWriter();
        new File(savePath).delete();
    }

    private void finishWriter() throws InterruptedException {
        recording = false;
        if (writer != null) {
            frames.offer(END);
            writer.join();
            writer = null;
        }
    }

    private static void writeMp4(File file, long durationMs) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            // ftyp
            out.writeInt(28);
            out.writeBytes("ftyp");
            out.writeBytes("isom");
            out.writeInt(0x200);
            out.writeBytes("isom");
            out.writeBytes("iso2");
            out.writeBytes("mp41");
            // moov > mvhd (version 0)
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);                      // version, flags
            out.writeInt(0);                      // creation time
            out.writeInt(0);                      // modification time
            out.writeInt(1000);                   // timescale: ms
            out.writeInt((int) durationMs);       // duration
            out.writeInt(0x00010000);             // rate 1.0
            out.writeShort(0x0100);               // volume 1.0
            out.writeShort(0);
            out.writeInt(0);
            out.writeInt(0);
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) {
                out.writeInt(m);
            }
            for (int i = 0; i < 6; i++) {
                out.writeInt(0);                  // pre-defined
            }
            out.writeInt(1);                      // next track id
            // mdat (empty)
            out.writeInt(8);
            out.writeBytes("mdat");
        } finally {
            out.close();
        }
    }
}
