/*
 * Holds a list of script entries. Each ElementsEntity is Parcelable, so a chosen script can be
 * passed to another screen. The select flag is written to the Parcel as a byte, so a selection
 * made in a list survives the trip. The wrapper list itself is not Parcelable.
 */
package com.fenvivia.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 视频脚本列表。speed 为语速 0、1、2（5、6、8 行）；select 只在界面上使用。
 */
public class ScriptInfoBean {

    private List<ElementsEntity> elements;

    public List<ElementsEntity> getElements() {
        return elements;
    }

    public void setElements(List<ElementsEntity> elements) {
        this.elements = elements;
    }

    public static class ElementsEntity implements Parcelable {

        private long id;
        private String lrcName;
        private String lrcUrl;
        /**
         * A plain int; no check here limits it to the 0 to 2 range.
         */
        private int speed;
        private boolean select;

        public ElementsEntity() {
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getLrcName() {
            return lrcName;
        }

        public void setLrcName(String lrcName) {
            this.lrcName = lrcName;
        }

        public String getLrcUrl() {
            return lrcUrl;
        }

        public void setLrcUrl(String lrcUrl) {
            this.lrcUrl = lrcUrl;
        }

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        protected ElementsEntity(Parcel in) {
            id = in.readLong();
            lrcName = in.readString();
            lrcUrl = in.readString();
            speed = in.readInt();
            // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
            select = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /** 写入顺序与 ElementsEntity(Parcel) 的读取顺序一致 */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(lrcName);
            dest.writeString(lrcUrl);
            dest.writeInt(speed);
            // Stored as a byte, 1 for true and 0 for false, and it must be read back with readByte
            // at the same position.
            dest.writeByte((byte) (select ? 1 : 0));
        }

        /**
         * Rebuilds script entries from a Parcel, including the select flag.
         */
        public static final Creator<ElementsEntity> CREATOR = new Creator<ElementsEntity>() {
            @Override
            public ElementsEntity createFromParcel(Parcel in) {
                return new ElementsEntity(in);
            }

            @Override
            public ElementsEntity[] newArray(int size) {
                return new ElementsEntity[size];
            }
        };
    }
}
