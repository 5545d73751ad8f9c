/* Stand-in for the unserved cn.finalteam rxgalleryfinal library: RxGalleryFinalApi opens the
 * MediaChooser for one image (openGalleryRadioImgDefault, cropped when onCrop(true)) or, with
 * setType(702, 1), for one video (open), and keeps the handlers that get the result. getInstance
 * starts a new request that the static onCrop then works on. */
package cn.finalteam.rxgalleryfinal;

import android.content.Context;

import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;

public class RxGalleryFinalApi {

    /** setType's value for picking a video. */
    public static final int TYPE_VIDEO = 702;

    private static RxGalleryFinalApi instance;

    private final MediaChooser chooser;

    private RxGalleryFinalApi(Context context) {
        chooser = new MediaChooser(context);
    }

    /** Starts a new request for the given screen. */
    public static RxGalleryFinalApi getInstance(Context context) {
        instance = new RxGalleryFinalApi(context);
        return instance;
    }

    /** Whether the picked image of the current request is cropped. */
    public static RxGalleryFinalApi onCrop(boolean crop) {
        instance.chooser.crop = crop;
        return instance;
    }

    /** Opens the chooser for a single image; the result goes to disposable (and the crop listener). */
    public RxGalleryFinalApi openGalleryRadioImgDefault(RxBusResultDisposable<ImageRadioResultEvent> disposable) {
        chooser.video = false;
        chooser.disposable = disposable;
        chooser.open();
        return this;
    }

    /** The listener that gets the (cropped) image File of this request. */
    public RxGalleryFinalApi onCropImageResult(IRadioImageCheckedListener listener) {
        chooser.cropListener = listener;
        return this;
    }

    /**
     * What open() offers: TYPE_VIDEO for videos, else images; one file is handed over per pick.
     */
    public RxGalleryFinalApi setType(int type, int count) {
        chooser.video = type == TYPE_VIDEO;
        return this;
    }

    /** The handler that gets the picked file of open(). */
    public RxGalleryFinalApi setVDRadioResultEvent(RxBusResultDisposable<ImageRadioResultEvent> disposable) {
        chooser.disposable = disposable;
        return this;
    }

    public RxGalleryFinalApi open() {
        chooser.open();
        return this;
    }

    public MediaChooser getChooser() {
        return chooser;
    }
}
