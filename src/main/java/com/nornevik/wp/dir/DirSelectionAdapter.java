/*
 * Adapts a cursor of file rows into a list of directory items. Each row becomes a FileModel that
 * supplies the name, and a FilePrestModel that drives the directory icon through
 * FileListImageLoader. Row views are inflated once and cache their child views in a ViewHolder
 * tag, which bindView reuses. The adapter starts with no cursor, so a cursor must be supplied
 * before any rows appear.
 */
package com.nornevik.wp.dir;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.file.model.FilePrestModel;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.file.FileListImageLoader;

import java.util.LinkedList;
import java.util.List;

public class DirSelectionAdapter extends CursorAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mAppContext;

    public DirSelectionAdapter(Context context, Context pAppContext) {
        // There is no initial cursor and auto-requery is off, so the owner must swap in a cursor
        // and refresh it.
        super(context, null, false);
        mAppContext = pAppContext;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.kb_layout_dir_item_selection, null);

        ViewHolder sViewHolder = new ViewHolder();
        sViewHolder.ivDirFrame = (ImageView) UiUtil.getView(view, R.id.iv_dir_frame);
        sViewHolder.tvDirName = (TextView) UiUtil.getView(view, R.id.tv_dir_name);
        view.setTag(sViewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // CursorAdapter has already moved the cursor to this row, so the conversion reads the
        // current position.
        FileModel fileModel = FileModel.createFileModelFromCursor(cursor);
        FilePrestModel filePrestModel = FilePrestModel.fromFileModel(fileModel);

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        bindDirView(fileModel, filePrestModel, viewHolder);
    }

    private void bindDirView(FileModel model, FilePrestModel prestModel, ViewHolder pHolder) {
        pHolder.tvDirName.setText(model.fileName);

        FileListImageLoader.setDirImage(mAppContext, prestModel, pHolder.ivDirFrame);
    }

    public FileModel getFileItem(int position) {
        // CursorAdapter.getItem moves the shared cursor to the position and returns it, so the
        // model reflects that row.
        Cursor cursor = (Cursor) super.getItem(position);
        return FileModel.createFileModelFromCursor(cursor);
    }

    static class ViewHolder {
        ImageView ivDirFrame;
        TextView tvDirName;
    }

    /**
     * Walks every row and keeps only directory entries, in cursor order. With no cursor the count
     * is 0 and the list is empty. Each getItem call moves the shared cursor, which ends on the
     * last row.
     */
    public List<String> getAllDirNames() {
        List<String> names = new LinkedList<String>();
        for (int pos = 0; pos != getCount(); ++pos) {
            FileModel model = FileModel.createFileModelFromCursor((Cursor) getItem(pos));
            // fileType 1 marks a directory
            if (model != null && model.fileType == 1) {
                names.add(model.fileName);
            }
        }
        return names;
    }
}
