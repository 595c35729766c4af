/*
 * Shows a list of albums in a dialog so the user can pick one to add pictures to, or pick the
 * first row to create a new album. The caller passes a tag to newInstance and fills the list with
 * setAlbums before showing; AlbumsAdapter draws mAlbums, and the dialog builder sends each tap
 * back to onClick. A tap on position 0 opens a rename dialog for a new album that carries the same
 * tag. Any other position looks up the album in mAlbums and reports it to a Callback found by that
 * tag, or to the host activity. The arguments and the album list are saved across recreation, the
 * albums as Parcelable AlbumInfo objects.
 */
package com.nornevik.wp.activity.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.LoadIconFileInfo;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AddtoAlbumDialogFragment extends DialogFragmentBase
        implements DialogInterface.OnClickListener {
    /**
     * Bundle key under which the album list is saved across recreation and read back in onCreate.
     */
    private static final String KEY_ALBUMS = "KEY_ALBUMS";

    /**
     * Last callback resolved by getCallBack; it is resolved again on every click rather than
     * reused.
     */
    private Callback mCallback;
    /**
     * Rows shown by the adapter, indexed the same way as the click position; it must be set before
     * the dialog is shown because the adapter reads it with no null check.
     */
    private ArrayList<AlbumInfo> mAlbums;
    private AlbumsAdapter mAdapter;
    /**
     * Holds the "tag" entry: the creation arguments on a fresh start, or the whole saved-state
     * bundle after recreation.
     */
    private Bundle args;
    private Dialog mDialog;

    /**
     * Keeps a reference to the caller's list rather than a copy; call it before the dialog is
     * shown.
     */
    public void setAlbums(ArrayList<AlbumInfo> sAlbums) {
        mAlbums = sAlbums;
    }

    /**
     * The tag names the fragment that should receive the selection; a null tag is not stored, so
     * no fragment can be found by it.
     */
    public static AddtoAlbumDialogFragment newInstance(String tag) {
        AddtoAlbumDialogFragment dialog = new AddtoAlbumDialogFragment();
        Bundle sBundle = new Bundle();
        if (tag != null) {
            sBundle.putString("tag", tag);
        }
        dialog.setArguments(sBundle);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // On a fresh start the arguments carry the tag; after recreation the saved bundle carries
        // both the tag, copied in by onSaveInstanceState, and the album list, so the list comes
        // back without another setAlbums call.
        if (savedInstanceState == null) {
            args = getArguments();
        } else {
            args = savedInstanceState;
            mAlbums = savedInstanceState.getParcelableArrayList(KEY_ALBUMS);
        }
        // The adapter reads mAlbums only when the list asks for rows, so creating it here works
        // even if the list is filled in later.
        mAdapter = new AlbumsAdapter(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the tag into the saved state so the restored args can still find the callback
        // fragment.
        outState.putAll(args);
        if (mAlbums != null) {
            // A null list is skipped here and so stays null after a restore.
            outState.putParcelableArrayList(KEY_ALBUMS, mAlbums);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
        // The fragment itself is the click listener, so every row tap arrives in onClick with the
        // row position as which.
        sBuilder.setAlbumItems(mAdapter, this);
        mDialog = sBuilder.create();
        return mDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed first, so the picker closes whether the tap opens the rename dialog or goes to
        // the callback.
        dialog.dismiss();
        // Position 0 always means "new album", whatever mAlbums holds there; getView draws a row
        // whose dbId is 0 with the add icon.
        if (which == 0) {
            showRenameDialog();
        } else {
            // The position indexes mAlbums directly; for example, which 3 reports the fourth
            // entry's id, name and picture count.
            long albumId = mAlbums.get(which).albumsId;
            String albumName = mAlbums.get(which).albumsName;
            int picsCount = mAlbums.get(which).albumsPicCount;

            // Resolved per click, so a callback fragment that was recreated is found again by its
            // tag.
            Callback sCallback = getCallBack();
            if (sCallback != null) {
                sCallback.onAddToAlbumDialogClick(dialog, which, albumId, albumName, picsCount);
            }
        }  
    }

    public interface Callback {
        public void onAddToAlbumDialogClick(DialogInterface dialog, int which, long albumId, String albumName, int picsCount);
    }

    /**
     * Looks up the fragment registered under the saved tag and falls back to the activity when
     * there is none. A receiver that does not implement Callback makes the cast throw; the
     * exception is caught and null is returned, so the click goes unreported.
     */
    private Callback getCallBack() {
        Callback callback = null;
        Fragment sFragment = getFragmentManager().findFragmentByTag(args.getString("tag"));
        try {
            if (sFragment == null) {
                mCallback = (Callback) getActivity();
            } else {
                mCallback = (Callback) sFragment;
            }
            callback = mCallback;
        } catch (Exception e) {
            callback = null;
        }
        return callback;
    }

    private void showRenameDialog() {
        // Passes the same tag so the rename dialog can report the new album to the same receiver.
        RenameDialogFragment sFragment = RenameDialogFragment.newInstance(getResources().getString(R.string.new_album_title), getResources().getString(R.string.new_album_hint), null, "", false, args.getString("tag"));
        sFragment.show(getActivity().getSupportFragmentManager(), "renameDialog");
    }

    /**
     * Album row data that extends the file-info base with album fields and can travel through a
     * Parcel.
     */
    public static class AlbumInfo extends LoadIconFileInfo implements Parcelable {
        public long albumsId;// 相册id
        public String albumsName;// 相册名字
        public int albumsPicCount;// 相册图片数量
        public int isShare; //是否已外链分享
        public String userid;//userid=="0"表示未绑定电视
        public String tv_note;//电视名称
        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one side
         * without the other shifts every later field.
         */
        public AlbumInfo(Parcel source) {
            dbId = source.readLong();// 数据库id
            gcid = source.readString(); // gcid
            filePath = source.readString(); // 文件路径
            albumsId = source.readLong();// 相册id
            djangoId = source.readString();
            albumsName = source.readString();// 相册名字
            albumsPicCount = source.readInt();// 相册图片数量
            modifiedDate = source.readLong(); // 修改时间
            hostId = source.readInt();
            type = source.readInt();
            isShare = source.readInt();
            userid = source.readString();
            tv_note = source.readString();
        }

        public AlbumInfo() {
        }

        /**
         * Copies an album record from the content provider and sets the fixed album-picture type.
         */
        public static AlbumInfo getAlbumInfo(NornevikContent.AlbumsPic album) {
            AlbumInfo info = new AlbumInfo();
            info.dbId = album.mId;
            info.gcid = album.gcid;
            info.filePath = album.path;
            info.albumsId = album.albumsId;
            info.albumsName = album.albumsName;
            info.albumsPicCount = album.albumsPicCount;
            info.modifiedDate = album.lastTime;
            info.hostId = album.hostId;
            info.type = 11; // 相册图片类型
            info.djangoId = album.djangoId;
            info.isShare = album.isShare;
            info.userid = album.userid;
            info.tv_note = album.tv_note;
            return info;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order must match the Parcel constructor field for field.
            dest.writeLong(dbId);
            dest.writeString(gcid);
            dest.writeString(filePath);
            dest.writeLong(albumsId);
            dest.writeString(djangoId);
            dest.writeString(albumsName);
            dest.writeInt(albumsPicCount);
            dest.writeLong(modifiedDate);
            dest.writeInt(hostId);
            dest.writeInt(type);
            dest.writeInt(isShare);
            dest.writeString(userid);
            dest.writeString(tv_note);
        }

        public static final Parcelable.Creator<AlbumInfo> CREATOR = new Creator<AddtoAlbumDialogFragment.AlbumInfo>() {

            @Override
            public AlbumInfo[] newArray(int size) {
                return new AlbumInfo[size];
            }

            @Override
            public AlbumInfo createFromParcel(Parcel source) {
                return new AlbumInfo(source);
            }
        };
    }

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the view lookups.
     */
    class ViewHolder {
        TextView mAlbumName;
        TextView mPhotosCount;
        ImageView mImage;
        ImageView mOutLink_isShare;
        ImageView mTV_isShare;
        TextView mTV_name;
    }

    public class AlbumsAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public AlbumsAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mAlbums.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlbums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are routed by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.kb_dialog_addtoalbum_item, parent, false);
                holder = new ViewHolder();
                holder.mImage = (ImageView) UiUtilities.getView(convertView, R.id.img);
                holder.mAlbumName = (TextView) UiUtilities.getView(convertView, R.id.name);
                holder.mPhotosCount = (TextView) UiUtilities.getView(convertView, R.id.count);
                holder.mOutLink_isShare = (ImageView) UiUtilities.getView(convertView, R.id.album_image_outside_isShare);
                holder.mTV_isShare = (ImageView) UiUtilities.getView(convertView, R.id.album_image_tv_isShare);
                holder.mTV_name = (TextView) UiUtilities.getView(convertView, R.id.album_tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AlbumInfo info = mAlbums.get(position);
            // Reset to the default image first, because a recycled row may still show an earlier
            // album's thumbnail or the add icon.
            holder.mImage.setImageResource(R.drawable.album_image);
            // The add row shows only its name and the add icon; the count, the share markers and
            // the TV name are hidden.
            if (info.dbId == 0) { //添加相册
                holder.mImage.setVisibility(View.VISIBLE);
                holder.mAlbumName.setText(info.albumsName);
                holder.mPhotosCount.setText("");
                holder.mImage.setImageResource(R.drawable.kb_photos_to_album_add);
                holder.mOutLink_isShare.setVisibility(View.GONE);
                holder.mTV_isShare.setVisibility(View.GONE);
                holder.mTV_name.setVisibility(View.GONE);
            } else {
                holder.mAlbumName.setText(info.albumsName);
                // Empty albums get a fixed icon instead of a thumbnail request; the others load a
                // thumbnail by gcid and djangoId, with the album image as placeholder.
                if (info.albumsPicCount == 0) {
                    holder.mImage.setImageResource(R.drawable.icon_grid_default);
                } else {
                    // 8: 缩略图类型
                    Picasso.with(getActivity().getApplicationContext())
                            .load(8, info.gcid, info.djangoId)
                            .placeholder(R.drawable.album_image)
                            .into(holder.mImage);
                }
                // Counts above 999 are capped in the label; for example, 1500 shows "999+" and 12
                // shows "12".
                holder.mPhotosCount.setText(info.albumsPicCount > 999 ? "999+" : "" + info.albumsPicCount);
                holder.mOutLink_isShare.setVisibility(info.isShare == 0 ? View.GONE : View.VISIBLE);
                // The TV marker needs a userid that is non-empty and not "0".
                holder.mTV_isShare.setVisibility(!"0".equals(info.userid) && !TextUtils.isEmpty(info.userid)? View.VISIBLE : View.GONE);
                holder.mTV_name.setText(info.tv_note);
                // The TV name, unlike the marker, is hidden only when userid is "0", so a null or
                // empty userid still shows it.
                holder.mTV_name.setVisibility(!"0".equals(info.userid) ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
    }
}
