/*
 * an album id and name pair that is Parcelable, so it can travel inside Devc.albumList.
 */
package com.nornevik.android.library.legacy.entity.albums;

import android.os.Parcel;
import android.os.Parcelable;

public class DevcAlbum implements Parcelable {

    private String albumid;

    private String name;

    /**
     * an empty constructor; both fields stay null until set.
     */
    public DevcAlbum() {}

    public String getAlbumid() {
        return albumid;
    }

    public void setAlbumid(String albumid) {
        this.albumid = albumid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * reads albumid then name, the same order writeToParcel uses; swapping either side would put
     * each value in the other field.
     */
    private DevcAlbum(Parcel in) {
        albumid = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(albumid);
        dest.writeString(name);
    }

    /**
     * used by Devc's readTypedList to rebuild each entry of albumList.
     */
    public static final Creator<DevcAlbum> CREATOR = new Creator<DevcAlbum>() {
        @Override
        public DevcAlbum createFromParcel(Parcel in) {
            return new DevcAlbum(in);
        }

        @Override
        public DevcAlbum[] newArray(int size) {
            return new DevcAlbum[size];
        }
    };
}
