/* Stand-in for the unserved cn.finalteam rxgalleryfinal library: RxGalleryFinal builds a request
 * for the MediaChooser step by step (image, single pick, crop and its ratio, thumbnail loader,
 * result handler) and opens it with openGallery(). */
package cn.finalteam.rxgalleryfinal;

import android.content.Context;

import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import com.yalantis.ucrop.model.AspectRatio;

public class RxGalleryFinal {

    private final MediaChooser chooser;

    private RxGalleryFinal(Context context) {
        chooser = new MediaChooser(context);
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    /** Offer images. */
    public RxGalleryFinal image() {
        chooser.video = false;
        return this;
    }

    /** A single file is picked. */
    public RxGalleryFinal radio() {
        return this;
    }

    /** Whether the picked image is cropped. */
    public RxGalleryFinal crop(boolean crop) {
        chooser.crop = crop;
        return this;
    }

    /** The crop ratio: the one at selectedIndex among ratios. */
    public RxGalleryFinal cropAspectRatioOptions(int selectedIndex, AspectRatio... ratios) {
        if (ratios != null && selectedIndex >= 0 && selectedIndex < ratios.length) {
            chooser.aspectX = ratios[selectedIndex].getAspectRatioX();
            chooser.aspectY = ratios[selectedIndex].getAspectRatioY();
        }
        return this;
    }

    /** The crop is made at once, with no controls to show. */
    public RxGalleryFinal cropHideBottomControls(boolean hide) {
        return this;
    }

    public RxGalleryFinal imageLoader(ImageLoaderType type) {
        chooser.imageLoaderType = type;
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<ImageRadioResultEvent> disposable) {
        chooser.disposable = disposable;
        return this;
    }

    public void openGallery() {
        chooser.open();
    }
}
