/* Stand-in for the unserved cn.finalteam rxgalleryfinal library: MediaBean, a picked image or video
 * file. */
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {

    private final String originalPath;

    public MediaBean(String originalPath) {
        this.originalPath = originalPath;
    }

    /** Absolute path of the picked file. */
    public String getOriginalPath() {
        return originalPath;
    }
}
