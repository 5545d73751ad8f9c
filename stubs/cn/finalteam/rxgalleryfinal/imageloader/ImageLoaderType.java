/* Stand-in for the unserved cn.finalteam rxgalleryfinal library: ImageLoaderType, how the chooser
 * loads its thumbnails; GLIDE loads them through Glide (otherwise they are decoded directly). */
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    GLIDE
}
