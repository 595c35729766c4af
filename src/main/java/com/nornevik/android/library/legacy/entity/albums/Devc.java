/*
 * holds a device's albums, a list of further Devc entries, a user id, a serial, a note and an
 * error number, and can cross process boundaries as an Android Parcelable. writeToParcel and the
 * private Parcel constructor must handle the same fields in the same order, and the nested
 * devcList is rebuilt through Devc.CREATOR itself.
 */
package com.nornevik.android.library.legacy.entity.albums;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornevik.android.library.legacy.entity.NornevikType;

import java.util.ArrayList;

public class Devc implements NornevikType, Parcelable {

    private ArrayList<DevcAlbum> albumList;

    private ArrayList<Devc> devcList;

    private int errorNo = -1;

    private String userid;

    private String devc_serial;

    private String tv_note;

    /**
     * leaves both lists null; only the Parcel constructor creates them.
     */
    public Devc() {}

    /**
     * reads errorNo, userid, devc_serial, tv_note, then the two lists, in exactly the order
     * writeToParcel writes them; a change on one side must be made on the other too.
     */
    private Devc(Parcel in) {
        errorNo = in.readInt();
        userid = in.readString();
        devc_serial = in.readString();
        tv_note = in.readString();
        // readTypedList fills an existing list
        albumList = new ArrayList<DevcAlbum>();
        devcList = new ArrayList<Devc>();
        in.readTypedList(albumList, DevcAlbum.CREATOR);
        in.readTypedList(devcList, Devc.CREATOR);
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDevc_serial() {
        return devc_serial;
    }

    public void setDevc_serial(String devc_serial) {
        this.devc_serial = devc_serial;
    }

    public String getTv_note() {
        return tv_note;
    }

    public void setTv_note(String tv_note) {
        this.tv_note = tv_note;
    }

    public ArrayList<DevcAlbum> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(ArrayList<DevcAlbum> albumList) {
        this.albumList = albumList;
    }

    public ArrayList<Devc> getDevcList() {
        return devcList;
    }

    public void setDevcList(ArrayList<Devc> devcList) {
        this.devcList = devcList;
    }

    @Override
    public void setErrno(int error) {
        this.errorNo = error;
    }

    @Override
    public int getErrno() {
        return this.errorNo;
    }

    @Override
    public int describeContents() {
        // 0 reports no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(errorNo);
        dest.writeString(userid);
        dest.writeString(devc_serial);
        dest.writeString(tv_note);
        dest.writeTypedList(albumList);
        dest.writeTypedList(devcList);
    }

    /**
     * Android looks up this static field by the name CREATOR when unparceling a Devc.
     */
    public static final Creator<Devc> CREATOR = new Creator<Devc>() {
        @Override
        public Devc createFromParcel(Parcel in) {
            return new Devc(in);
        }

        @Override
        public Devc[] newArray(int size) {
            return new Devc[size];
        }
    };
}
