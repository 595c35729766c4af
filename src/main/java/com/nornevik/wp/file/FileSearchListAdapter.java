/*
 * Feeds a list view with file search results that arrive one page at a time: replaceResultList
 * swaps in a new result list, and appendResultList adds the next page to it. When the number of
 * results is an exact multiple of PAGE_LIST_COUNT, getCount reports one extra row, and getView
 * draws that row as a "more" item instead of a file row. Each file row shows the name, the path,
 * an icon with a downloaded mark, and an operation icon whose clicks go to the registered listener
 * along with the row position.
 */
package com.nornevik.wp.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.file.model.FilePrestModel;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 文件搜索分页显示适配器
 *
 */
public class FileSearchListAdapter extends BaseAdapter {

    /**
     * Receives clicks on a row's operation icon; pPos is the index into the current result list.
     */
    public interface OnOperationViewClickListener {
        public void onOperationViewClick(View pView, int pPos);
    }

    /**
     * Page size used to guess whether more results may follow: a list size that is a whole
     * multiple of it gets the extra "more" row.
     */
    public static final int PAGE_LIST_COUNT = 500;

    private Context mContext;

    /**
     * Kept apart from mContext and passed to FileListImageLoader when row icons are set.
     */
    private Context mAppContext;

    private LayoutInflater mLayoutInflater;

    /**
     * Null until the first replace or append; after replaceResultList it is the caller's own list
     * object, so later appends add to that same list.
     */
    private List<FileModel> mSearchResultList;

    private OnOperationViewClickListener mListener;

    public void setOnOperationViewClickListener(
            OnOperationViewClickListener pListener) {
        mListener = pListener;
    }

    public FileSearchListAdapter(Context pContext, Context pAppContext) {

        mContext = pContext;

        mAppContext = pAppContext;

        mLayoutInflater = LayoutInflater.from(mContext);

    }

    /**
     * 替换当前的显示list
     *
     * @param pResults
     */
    public void replaceResultList(List<FileModel> pResults) {
        // The previous list is emptied before the new one takes its place, so any other holder of
        // the old list sees it become empty.
        if (null != mSearchResultList) {
            mSearchResultList.clear();
        }
        mSearchResultList = pResults;
        notifyDataSetChanged();
    }

    /**
     * 增加一页显示
     *
     * @param pResults
     */
    public void appendResultList(List<FileModel> pResults) {

        // An append before any replace starts a fresh LinkedList, so the first page can arrive
        // through either method.
        if (null == mSearchResultList) {
            mSearchResultList = new LinkedList<FileModel>();
        }

        mSearchResultList.addAll(pResults);

        notifyDataSetChanged();
    }

    /**
     * Counts real results only, without the extra "more" row that getCount may add.
     */
    public int getItemCount() {
        return mSearchResultList == null ? 0 : mSearchResultList.size();
    }

    @Override
    public int getCount() {
        int count = 0;
        // Examples: 0 results give 0 rows, 750 give 750, and 500 or 1000 give 501 or 1001, where
        // the last row is the "more" row.
        if (mSearchResultList == null || mSearchResultList.isEmpty()) {
            count = 0;
        } else if (mSearchResultList.size() % PAGE_LIST_COUNT != 0) {
            count = mSearchResultList.size();
        } else {
            count = mSearchResultList.size() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the result list directly; the "more" row's position equals the list size and has
        // no item.
        return mSearchResultList == null ? null : mSearchResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows keep their ViewHolder in the view tag, so child lookups happen only once
        // per inflated row.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.kb_file_filesearch_item, null);
            holder = new ViewHolder();
            holder.bindHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the trailing row added by getCount has position >= size; it shows the "more" text
        // and hides the file frame.
        if (position >= mSearchResultList.size()) {
            holder.tvMoreView.setVisibility(View.VISIBLE);
            holder.rlFileFrame.setVisibility(View.GONE);
        } else {
            holder.tvMoreView.setVisibility(View.GONE);
            holder.rlFileFrame.setVisibility(View.VISIBLE);

            FileModel fileModel = mSearchResultList.get(position);
            FilePrestModel prestModel = FilePrestModel.fromFileModel(fileModel);
            // fileType 0 is a regular file
            String localDataPath = NornevikAppRuntime.getInstance().localCacheDir + "/"
                    + NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUserDir();
            // A file counts as downloaded only for fileType 0, and only when CommonUtil finds it
            // under cache dir + "/" + user dir + filePath with the expected length.
            prestModel.isDownloaded = fileModel.fileType == 0 && CommonUtil.isFileDownloaded(localDataPath + fileModel.filePath, fileModel.fileLength);

            holder.tvFilename.setText(fileModel.fileName);
            holder.tvFilepath.setText(fileModel.filePath);
            // The position is stored on the icon and read back at click time, so the listener
            // reports the position from this row's latest bind.
            holder.ivFileOperation.setTag(Integer.valueOf(position));
            holder.ivFileOperation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    if (mListener != null) {
                        mListener.onOperationViewClick(v, position);
                    }

                }
            });
            FileListImageLoader.setFileImage(mAppContext, prestModel, holder.ivFileFrame, holder.ivFileSign);
        }
        return convertView;
    }


    /**
     * Caches the child views of one inflated row; it is filled by bindHolder and kept in the row's
     * tag.
     */
    class ViewHolder {

        public RelativeLayout rlFileFrame;

        /** "查看更多" */
        public TextView tvMoreView;

        public ImageView ivFileFrame;

        public ImageView ivFileSign;

        public ImageView ivFileOperation;

        public TextView tvFilename;

        public TextView tvFilepath;

        public void bindHolder(View convertView) {
            // The file frame is looked up under R.id.ll_file_frame and cast to RelativeLayout, so
            // the layout must use that type for this id.
            rlFileFrame = (RelativeLayout) UiUtil.getView(convertView, R.id.ll_file_frame);
            tvMoreView = (TextView) UiUtil.getView(convertView, R.id.tv_more);
            ivFileFrame = (ImageView) UiUtil.getView(convertView, R.id.iv_file_frame);
            ivFileSign = (ImageView) UiUtil.getView(convertView, R.id.iv_file_sign);
            ivFileOperation = (ImageView) UiUtil.getView(convertView, R.id.iv_file_option);
            tvFilename = (TextView) UiUtil.getView(convertView, R.id.tv_file_name);
            tvFilepath = (TextView) UiUtil.getView(convertView, R.id.tv_file_path);
        }
    }

}
