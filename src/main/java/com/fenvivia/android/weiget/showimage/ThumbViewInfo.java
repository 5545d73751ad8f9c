package com.fenvivia.android.weiget.showimage;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture for {@link PhotoActivity}: its address (URL or local path) and the on-screen
 * rectangle of the thumbnail it was opened from, where the viewer's zoom starts.
 */
public class ThumbViewInfo implements Parcelable {
    private String url;
    /**
     * May be null. PhotoActivity then skips the zoom.
     */
    private Rect mBounds;

    public ThumbViewInfo(String url) {
        this.url = url;
    }

    /**
     * Fields must be read in the order writeToParcel writes them (url, then bounds), or
     * unparcelling mixes them up.
     */
    protected ThumbViewInfo(Parcel in) {
        url = in.readString();
        mBounds = in.readParcelable(Rect.class.getClassLoader());
    }

    public static final Creator<ThumbViewInfo> CREATOR = new Creator<ThumbViewInfo>() {
        @Override
        public ThumbViewInfo createFromParcel(Parcel in) {
            return new ThumbViewInfo(in);
        }

        @Override
        public ThumbViewInfo[] newArray(int size) {
            return new ThumbViewInfo[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Rect getBounds() {
        return mBounds;
    }

    public void setBounds(Rect bounds) {
        mBounds = bounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // A null mBounds is written as null and read back as null.
        dest.writeParcelable(mBounds, flags);
    }
}
