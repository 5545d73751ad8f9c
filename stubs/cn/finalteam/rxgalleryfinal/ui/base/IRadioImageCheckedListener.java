/* Stand-in for the unserved cn.finalteam rxgalleryfinal library: IRadioImageCheckedListener gets
 * the image that was picked (and cropped, when asked for) as a java.io.File; isActivityFinish()
 * says whether the chooser closes then (true) or stays open (false). */
package cn.finalteam.rxgalleryfinal.ui.base;

public interface IRadioImageCheckedListener {
    void cropAfter(Object t);

    boolean isActivityFinish();
}
