/*
 * Holds the paging state for one photo-list query: which list (loadBy, groupId), where the next
 * page starts (maxId), page size and flags. It is Parcelable so it can pass between Android
 * components. setMaxId moves the cursor after each loaded page, and writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.solritor.phone.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solritor.base.infra.LogInfra;
import com.solritor.module.Photo;

import java.util.List;

public class LoadByModel implements Parcelable {
    private static final String TAG = LoadByModel.class.getName();
    public String loadBy;
    public int groupId;
    public int maxId;
    public int limit;
    public boolean isPhoto;
    public boolean isNotMore;
    public boolean isFirst;
    public boolean isPlayList;

    /**
     * isNotMore always starts false; note that the parameters put isFirst before isPhoto.
     */
    public LoadByModel(String loadBy, int groupId, int maxId, int limit, boolean isFirst, boolean isPhoto, boolean playList) {
        this.loadBy = loadBy;
        this.groupId = groupId;
        this.maxId = maxId;
        this.limit = limit;
        this.isFirst = isFirst;
        this.isPhoto = isPhoto;
        this.isNotMore = false;
        this.isPlayList = playList;
    }

    /**
     * Uses the last element's id as the new cursor, e.g. a page ending in id 120 sets maxId to
     * 120; a null or empty page leaves maxId unchanged.
     */
    public void setMaxId(List<Photo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        maxId = list.get(list.size() - 1).id;
        LogInfra.Log.w(TAG, "Photo new MaxId = " + maxId);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor exactly; each boolean goes as one byte, 1 for
        // true and 0 for false.
        dest.writeString(this.loadBy);
        dest.writeInt(this.groupId);
        dest.writeInt(this.maxId);
        dest.writeInt(this.limit);
        dest.writeByte(this.isPhoto ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNotMore ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFirst ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPlayList ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the same order as writeToParcel; any nonzero byte is taken as true.
     */
    protected LoadByModel(Parcel in) {
        this.loadBy = in.readString();
        this.groupId = in.readInt();
        this.maxId = in.readInt();
        this.limit = in.readInt();
        this.isPhoto = in.readByte() != 0;
        this.isNotMore = in.readByte() != 0;
        this.isFirst = in.readByte() != 0;
        this.isPlayList = in.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays when reading from a Parcel.
     */
    public static final Creator<LoadByModel> CREATOR = new Creator<LoadByModel>() {
        @Override
        public LoadByModel createFromParcel(Parcel source) {
            return new LoadByModel(source);
        }

        @Override
        public LoadByModel[] newArray(int size) {
            return new LoadByModel[size];
        }
    };
}
