/* Stand-in for the unserved edu.wuwang.codec camera/recording library: receives the preview
 * frames that CameraView hands out while recording. */
package edu.wuwang.codec.camera;

public interface FrameCallback {

    void onFrame(byte[] buffer, long timeStamp);
}
