/*
 * Holds one screen's badge state: the page name, a total count and per-row entries. Only
 * BadgeRowsEntity is Parcelable, so rows can go into a Bundle while the outer object cannot.
 * badgeRows is declared as ArrayList, the concrete type that Bundle.putParcelableArrayList
 * accepts.
 */
package com.fenvivia.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 界面角标：界面名、角标数及各行的角标（key 为数，val 为行的标识）。
 */
public class SysMessage {

    private String pageName;
    /**
     * Stored independently; nothing here keeps it equal to the number of rows or to the sum of
     * their keys.
     */
    private int badgeNumber;
    private ArrayList<BadgeRowsEntity> badgeRows;

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    public void setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
    }

    public ArrayList<BadgeRowsEntity> getBadgeRows() {
        return badgeRows;
    }

    public void setBadgeRows(ArrayList<BadgeRowsEntity> badgeRows) {
        this.badgeRows = badgeRows;
    }

    public static class BadgeRowsEntity implements Parcelable {

        /**
         * Holds the count as a string, so it must be parsed before any arithmetic.
         */
        private String key;
        /**
         * Identifies the row the count belongs to; it is compared as a string, not parsed.
         */
        private String val;

        public BadgeRowsEntity() {
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }

        /**
         * Reads key then val, the same order writeToParcel uses; null strings come back as null.
         */
        protected BadgeRowsEntity(Parcel in) {
            key = in.readString();
            val = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /** 写入顺序与 BadgeRowsEntity(Parcel) 的读取顺序一致 */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(val);
        }

        public static final Creator<BadgeRowsEntity> CREATOR = new Creator<BadgeRowsEntity>() {
            @Override
            public BadgeRowsEntity createFromParcel(Parcel in) {
                return new BadgeRowsEntity(in);
            }

            @Override
            public BadgeRowsEntity[] newArray(int size) {
                return new BadgeRowsEntity[size];
            }
        };
    }
}
