/*
 * Lists pending shared-folder invitations, each row showing the folder name, who invited, when,
 * and accept and refuse buttons. The list comes from the owning SharedFolderAccept screen and is
 * held by reference. Both buttons route back to that screen's acceptSharedFolder or
 * refuseSharedFolder, with the row's SharedInfo carried in the button tag. When the adapter is
 * built with type 1, rows also show a file-type icon chosen from the name and a size line.
 */
package com.nornevik.wp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.entity.SharedInfo;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.SharedFolderAccept;
import com.nornevik.wp.util.FileType;

import java.util.ArrayList;

/**
 * One instance is the click listener for the buttons of every row, telling them apart by view id.
 */
public class SharedFolderAcceptAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = "SharedFolderAcceptAdapter";

    private ArrayList<SharedInfo> mList;
    private LayoutInflater factory;
    private SharedFolderAccept mContext;
    /**
     * Type 1 turns on the icon and size display in getView; with any other value those views stay
     * as inflated.
     */
    private int mType;

    public SharedFolderAcceptAdapter(SharedFolderAccept context, int type) {
        mContext = context;
        factory = LayoutInflater.from(mContext);
        mType = type;
    }

    public void setSharedInfoList(ArrayList<SharedInfo> sharedInfoList) {
        // Keeps the caller's list by reference, so later changes to it show at the next refresh;
        // null is accepted and reads as empty.
        mList = sharedInfoList;
        notifyDataSetChanged();
    }

    /**
     * Removes without refreshing, so the row stays on screen until something calls
     * notifyDataSetChanged.
     */
    public void removeSharedInfo(SharedInfo sharedInfo) {
        if (mList != null) {
            mList.remove(sharedInfo);
        }
    }

    public boolean isEmpty() {
        return (mList == null || mList.size() <= 0);
    }

    public int getCount() {
        return (mList == null ? 0 : mList.size());
    }

    public SharedInfo getItem(int position) {
        // Positions at or past the end, or a null or empty list, give null.
        return (position < getCount() && mList != null && mList.size() > 0) ? mList
                .get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder sViewHolder;
        if (convertView == null) {
            convertView = factory.inflate(R.layout.sharedfolder_accept_item, null);
            sViewHolder = new ViewHolder();
            sViewHolder.mdir_name = (TextView) convertView.findViewById(R.id.dir_name);
            sViewHolder.minvitename = (TextView) convertView.findViewById(R.id.invitename);
            sViewHolder.minvitetime = (TextView) convertView.findViewById(R.id.invitetime);
            sViewHolder.mbut_accept = (Button) convertView.findViewById(R.id.but_accept);
            sViewHolder.mbut_refuse = (Button) convertView.findViewById(R.id.but_refuse);
            sViewHolder.mfolder_icon = (ImageView) convertView.findViewById(R.id.folder_icon);
            sViewHolder.mFileSize = (TextView) convertView.findViewById(R.id.filesize);
            convertView.setTag(sViewHolder);
        } else {
            sViewHolder = (ViewHolder) convertView.getTag();

        }
        SharedInfo sSharedInfo = getItem(position);
        if (sSharedInfo != null) {
            if(mType == 1){
            	sViewHolder.mfolder_icon.setImageResource(FileType.getIconFromFileType(FileType.getFileType(sSharedInfo.getDirName())));
            	// Only type 1 rows make the size line visible; other types never touch it here.
            	sViewHolder.mFileSize.setVisibility(View.VISIBLE);
            	sViewHolder.mFileSize.setText(Common.parseFileSize(sSharedInfo.getInviteNum()));
            }
            sViewHolder.minvitename.setText(mContext.getString(R.string.sharedfolder_account_message)
            		+ sSharedInfo.getInviteName());
            // getcreateTime is in seconds and is scaled by 1000 to milliseconds before formatting
            // to minute precision.
            sViewHolder.minvitetime.setText(Common.formatDate(
                    sSharedInfo.getcreateTime() * 1000L, "yyyy-MM-dd HH:mm"));
            sViewHolder.mdir_name.setText(sSharedInfo.getDirName());
            sViewHolder.mbut_accept.setOnClickListener(this);
            sViewHolder.mbut_refuse.setOnClickListener(this);
            // The row's SharedInfo is stored on both buttons at every bind, so a recycled row's
            // buttons refer to the item it now shows.
            sViewHolder.mbut_accept.setTag(sSharedInfo);
            sViewHolder.mbut_refuse.setTag(sSharedInfo);
        }
        return convertView;

    }

    class ViewHolder {
        TextView mdir_name;
        TextView minvitename;
        TextView minvitetime;
        Button mbut_accept;
        Button mbut_refuse;
        ImageView mfolder_icon;
        TextView mFileSize;
    }

    @Override
    public void onClick(View v) {
        // The tag set in getView tells which invitation the tapped button belongs to; clicks on
        // any other id are ignored.
        switch (v.getId()) {
            case R.id.but_accept:
                mContext.acceptSharedFolder((SharedInfo) v.getTag());
                break;
            case R.id.but_refuse:
                mContext.refuseSharedFolder((SharedInfo) v.getTag());
                break;
        }
    }

}
