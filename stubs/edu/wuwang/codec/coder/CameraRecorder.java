/* Stand-in for the unserved edu.wuwang.codec camera/recording library: the MP4 recorder. It
 * encodes nothing: between start() and stop() a writer thread appends each frame fed to it to the
 * file's mdat as one sample of width * height / 64 bytes taken evenly from the frame (about the
 * size a video encoder makes of a frame), and stop() ends the file with a moov whose mvhd holds
 * the recorded duration; the file is a small valid MP4 (ftyp, mdat, moov) at the path given to
 * setSavePath (path + "." + suffix). cancel() deletes the file. */
package edu.wuwang.codec.coder;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CameraRecorder {

    private static final byte[] END = new byte[0];
    /** ftyp (28 bytes), then the mdat header whose size stop() fills in. */
    private static final int MDAT_OFFSET = 28;

    private String savePath;
    private int width;
    private int height;
    private long startTime;
    private volatile boolean recording;
    private int frameCount;
    private BlockingQueue<byte[]> frames;
    private Thread writer;
    private RandomAccessFile out;
    private IOException writeError;

    public void setSavePath(String path, String suffix) {
        savePath = path + "." + suffix;
    }

    /** Checks that the output file can be created (an empty file until start()). */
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

    public void start() throws IOException {
        out = new RandomAccessFile(savePath, "rw");
        out.setLength(0);
        out.write(ftyp());
        out.writeInt(8);
        out.writeBytes("mdat");
        frames = new LinkedBlockingQueue<byte[]>();
        frameCount = 0;
        writeError = null;
        final BlockingQueue<byte[]> queue = frames;
        final RandomAccessFile file = out;
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] sample;
                    while ((sample = queue.take()) != END) {
                        if (writeError == null) {
                            try {
                                file.write(sample);
                                frameCount++;
                            } catch (IOException e) {
                                writeError = e;
                            }
                        }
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
        if (recording && data != null && data.length > 0) {
            int size = Math.max(1, width * height / 64);
            byte[] sample = new byte[size];
            for (int i = 0; i < size; i++) {
                sample[i] = data[(int) ((long) i * data.length / size)];
            }
            frames.offer(sample);
        }
    }

    /** Waits for the writer thread, then ends the MP4 file with its duration. */
    public void stop() throws IOException, InterruptedException {
        long duration = System.currentTimeMillis() - startTime;
        finishWriter();
        try {
            if (writeError != null) {
                throw writeError;
            }
            long end = out.length();
            out.seek(MDAT_OFFSET);
            out.writeInt((int) (end - MDAT_OFFSET));
            out.seek(end);
            out.write(moov(duration));
        } finally {
            out.close();
        }
        Log.i("CameraRecorder", savePath + ": " + duration + " ms, " + frameCount + " frames of " + width + "x" + height);
    }

    /** Drops the recording and its file. */
    public void cancel() throws InterruptedException {
        finishWriter();
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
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

    private static byte[] ftyp() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream box = new DataOutputStream(bytes);
        box.writeInt(28);
        box.writeBytes("ftyp");
        box.writeBytes("isom");
        box.writeInt(0x200);
        box.writeBytes("isom");
        box.writeBytes("iso2");
        box.writeBytes("mp41");
        return bytes.toByteArray();
    }

    /** moov > mvhd (version 0, timescale ms) holding the duration. */
    private static byte[] moov(long durationMs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream box = new DataOutputStream(bytes);
        box.writeInt(8 + 108);
        box.writeBytes("moov");
        box.writeInt(108);
        box.writeBytes("mvhd");
        box.writeInt(0);                      // version, flags
        box.writeInt(0);                      // creation time
        box.writeInt(0);                      // modification time
        box.writeInt(1000);                   // timescale: ms
        box.writeInt((int) durationMs);       // duration
        box.writeInt(0x00010000);             // rate 1.0
        box.writeShort(0x0100);               // volume 1.0
        box.writeShort(0);
        box.writeInt(0);
        box.writeInt(0);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int m : matrix) {
            box.writeInt(m);
        }
        for (int i = 0; i < 6; i++) {
            box.writeInt(0);                  // pre-defined
        }
        box.writeInt(1);                      // next track id
        return bytes.toByteArray();
    }
}
