/* Stand-in for the unserved edu.wuwang.codec camera/recording library: the camera preview, a
 * plain View in a solid colour (one colour per camera, lightened by the Beauty filters; dark grey
 * while paused). Between startRecord() and stopRecord() a worker thread hands a frame of that
 * colour (NV21, the size given to setFrameCallback) to the FrameCallback ten times a second. */
package edu.wuwang.codec.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import edu.wuwang.codec.filter.Beauty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the library's view, this stub opens no camera and captures nothing. Its colours and the
 * frames it hands to the FrameCallback are made up, so no test with it shows how real camera
 * images look or behave.
 */
public class CameraView extends View {

    private static final int BACK_CAMERA_COLOR = Color.rgb(0x3a, 0x5f, 0x7a);
    private static final int FRONT_CAMERA_COLOR = Color.rgb(0x7a, 0x5a, 0x3a);
    private static final int PAUSED_COLOR = Color.rgb(0x30, 0x30, 0x30);
    private static final long FRAME_INTERVAL_MS = 100;

    private final List<Beauty> filters = new ArrayList<Beauty>();
    private boolean frontCamera;
    private boolean resumed = true;
    private volatile int previewColor;
    private volatile FrameCallback frameCallback;
    private volatile int frameWidth;
    private volatile int frameHeight;
    private Thread recordThread;

    public CameraView(Context context) {
        super(context);
        updatePreview();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updatePreview();
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        updatePreview();
    }

    public void setFrameCallback(int width, int height, FrameCallback callback) {
        frameWidth = width;
        frameHeight = height;
        frameCallback = callback;
    }

    /** Adds a filter, first in the chain when atStart, else last. */
    public void addFilter(Beauty filter, boolean atStart) {
        synchronized (filters) {
            if (atStart) {
                filters.add(0, filter);
            } else {
                filters.add(filter);
            }
        }
        updatePreview();
    }

    public void onResume() {
        resumed = true;
        updatePreview();
    }

    public void onPause() {
        resumed = false;
        updatePreview();
    }

    public synchronized void startRecord() {
        if (recordThread != null) {
            return;
        }
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] frame = null;
                int frameColor = 0;
                while (!Thread.currentThread().isInterrupted()) {
                    FrameCallback callback = frameCallback;
                    if (callback != null && frameWidth > 0 && frameHeight > 0) {
                        int size = frameWidth * frameHeight * 3 / 2;
                        if (frame == null || frame.length != size || frameColor != previewColor) {
                            frameColor = previewColor;
                            frame = nv21Frame(frameWidth * frameHeight, size, frameColor);
                        }
                        callback.onFrame(frame, System.nanoTime());
                    }
                    try {
                        Thread.sleep(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "CameraView-record");
        recordThread.start();
    }

    public synchronized void stopRecord() {
        if (recordThread == null) {
            return;
        }
        recordThread.interrupt();
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recordThread = null;
    }

    private void updatePreview() {
        int color = frontCamera ? FRONT_CAMERA_COLOR : BACK_CAMERA_COLOR;
        synchronized (filters) {
            for (Beauty filter : filters) {
                color = filter.apply(color);
            }
        }
        previewColor = color;
        setBackgroundColor(resumed ? color : PAUSED_COLOR);
    }

    /** A frame of one colour: the Y plane, then interleaved V/U. */
    private static byte[] nv21Frame(int pixels, int size, int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int y = (66 * r + 129 * g + 25 * b + 128 >> 8) + 16;
        int u = (-38 * r - 74 * g + 112 * b + 128 >> 8) + 128;
        int v = (112 * r - 94 * g - 18 * b + 128 >> 8) + 128;
        byte[] frame = new byte[size];
        Arrays.fill(frame, 0, pixels, (byte) y);
        for (int i = pixels; i + 1 < size; i += 2) {
            frame[i] = (byte) v;
            frame[i + 1] = (byte) u;
        }
        return frame;
    }
}
