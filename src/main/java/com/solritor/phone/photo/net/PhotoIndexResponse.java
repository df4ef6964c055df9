/*
 * Reply of the photo index endpoint, holding one Index summary per category such as all, video,
 * time, group and favorite. Each Index has an id, a name, a count, a list of photo strings and two
 * extra fields, isSelected and angle. Index is Parcelable, so summaries can be passed between
 * Android components, and its write and read order must stay aligned.
 */
package com.solritor.phone.photo.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.solritor.base.network.BaseResponse;

import java.util.List;

public class PhotoIndexResponse extends BaseResponse {
    public Index friend;
    public Index all;
    public Index video;
    public Index emotion;
    public Index time;
    public Index location;
    public Index group;
    public Index favorite;
    public Index tag;
    public Index face;

    public static class Index implements Parcelable {
        public int id;
        public String name;
        public int num;
        public List<String> photos;
        public boolean isSelected;
        public int angle;

        public static final int TYPE = -1;

        @Override
        public int describeContents() {
            return 0;
        }

        public Index() {

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the Parcel constructor; isSelected travels as a single byte.
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.num);
            dest.writeStringList(this.photos);
            dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
            dest.writeInt(this.angle);
        }

        protected Index(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.num = in.readInt();
            // createStringArrayList pairs with writeStringList and yields null when a null list
            // was written.
            this.photos = in.createStringArrayList();
            this.isSelected = in.readByte() != 0;
            this.angle = in.readInt();
        }

        /**
         * Android uses CREATOR to rebuild Index objects and arrays from a Parcel.
         */
        public static final Creator<Index> CREATOR = new Creator<Index>() {
            @Override
            public Index createFromParcel(Parcel source) {
                return new Index(source);
            }

            @Override
            public Index[] newArray(int size) {
                return new Index[size];
            }
        };
    }
}
