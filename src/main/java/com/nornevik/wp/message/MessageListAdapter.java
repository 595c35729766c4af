/*
 * Binds message rows from a cursor into list items: each row becomes a MessageModel and fills a
 * recycled ViewHolder. Rows of type "activity" show the sender, the time, and a body split into
 * subtitle and content, and they are coloured by read status. Every other type is shown as a
 * shared invitation with an agreed or rejected label. The adapter also keeps an edit-mode
 * selection: one Boolean per cursor position plus a running count. startActionMode creates that
 * list, so it must be called before changeSelectedStatus or the getSelected methods. Those methods
 * gather the chosen rows as children of a new MessageModel, optionally filtered by type.
 */
package com.nornevik.wp.message;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.message.model.MessageModel;
import com.nornevik.android.library.message.model.SharedMsgModel;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;

import java.util.ArrayList;

public class MessageListAdapter extends CursorAdapter {

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("MessageListAdapter");

    private LayoutInflater mLayoutInflater;
    private Context mAppContext;

    private boolean mInEditMode;
    /**
     * Indexed by cursor position, and null until startActionMode first runs. It can be shorter
     * than the cursor; setSelected and selectAll pad it with false.
     */
    private ArrayList<Boolean> mSelectedPositions;
    /**
     * A running total kept by changeSelectedStatus, selectAll and unselectAll. It is not recounted
     * from the list.
     */
    private int mSelectedCnts;

    /**
     * pContext is used for inflating and pAppContext for strings and colours. The adapter starts
     * with no cursor and no automatic requery, so getCount is 0 until a cursor is swapped in.
     */
    public MessageListAdapter(Context pContext, Context pAppContext) {
        super(pContext, null, false);
        mAppContext = pAppContext;
        mLayoutInflater = LayoutInflater.from(pContext);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.kb_layout_msg_list_item, null);

        ViewHolder viewHolder = initViewHolder(view);
        view.setTag(viewHolder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // If the model is null, the recycled view keeps whatever it showed for an earlier row.
        MessageModel model = MessageModel.createFromCursor(cursor);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (model != null) {
            setViewContent(viewHolder, model);
            setStatus(viewHolder, model);
            // The cursor position is the index into mSelectedPositions.
            setSelected(viewHolder, cursor.getPosition());
        }
    }

    private void setViewContent(ViewHolder pViewHolder, MessageModel pModel) {

        // Any type other than "activity" falls through to the shared layout.
        switch (pModel.type) {
            case "activity":
                pViewHolder.ivType.setImageResource(R.drawable.kb_msg_item_type_common);
                pViewHolder.tvTitle.setText(pModel.title);
                setActivityMsgContent(pViewHolder.tvSubTitle, pViewHolder.tvContent, pModel.body);
                pViewHolder.tvTime.setText(CommonUtil.formatDate(pModel.createAt));
                if (TextUtils.isEmpty(pModel.operatorName)) {
                    pViewHolder.tvFrom.setText(R.string.kb_msg_list_item_default_sender);
                } else {
                    pViewHolder.tvFrom.setText(pModel.operatorName);
                }

                break;
            case "shared":
            default:

                SharedMsgModel sharedMsgModel = SharedMsgModel
                        .convertFromMessageModel(pModel);
                String dirName = sharedMsgModel.getSharedDirName();

                pViewHolder.ivType.setImageResource(R.drawable.kb_msg_item_type_invite);
                pViewHolder.tvTitle.setText(mAppContext.getString(R.string.kb_msg_list_item_shared_title, dirName));
                pViewHolder.tvSubTitle.setText(mAppContext
                        .getString(R.string.kb_msg_list_item_shared_subtitle));
                pViewHolder.tvTime.setText(CommonUtil.formatDate(sharedMsgModel.createTime));
                pViewHolder.tvContent.setText(mAppContext.getString(
                        R.string.kb_msg_list_item_shared_content, dirName));
                pViewHolder.tvFrom.setText(sharedMsgModel.inviteName);
                break;
        }
    }

    /**
     * Splits the body so the subtitle holds at most 48 bytes in the default charset, which is
     * UTF-8 on Android; the rest goes to content. Bodies of 48 bytes or fewer go entirely into the
     * subtitle, with empty content. Example: 20 CJK characters take 60 bytes. The loop passes i=16
     * (48 bytes, not over), and at i=17 it reaches 51 bytes, so the subtitle is the first 16
     * characters and the content is the last 4.
     */
    private void setActivityMsgContent(TextView pTvSubTitle, TextView pTvContent, String pContent) {
        byte[] bytes = pContent.getBytes();
        String subTitle = pContent;
        String content = "";
        if (bytes.length > 48) {
            // The scan can start at 16 because a char encodes to at most 3 UTF-8 bytes, so a
            // 16-char prefix cannot exceed 48. Since the whole string does exceed 48 bytes, the
            // loop always breaks before it ends.
            for (int i = 16; i <= pContent.length(); i++) {
                subTitle = pContent.substring(0, i);
                if (subTitle.getBytes().length > 48) {
                    subTitle = pContent.substring(0, i - 1);
                    content = pContent.substring(i - 1);
                    break;
                }
            }
        }
        pTvSubTitle.setText(subTitle);
        pTvContent.setText(content);
    }

    private void setStatus(ViewHolder pViewHolder, MessageModel pModel) {
        switch (pModel.type) {
            case "activity":
                pViewHolder.tvState.setVisibility(View.GONE);
                // read == 1 uses the read colours; any other value is shown as unread.
                switch (pModel.read) {
                    case 1:
                        pViewHolder.tvTitle.setTextColor(mAppContext.getResources().getColor(
                                R.color.kb_color_message_title_read));
                        pViewHolder.tvContent.setTextColor(mAppContext.getResources().getColor(
                                R.color.kb_color_message_content_read));
                        pViewHolder.tvSubTitle.setTextColor(mAppContext.getResources().getColor(
                                R.color.kb_color_message_content_read));
                        break;
                    default:
                        pViewHolder.tvTitle.setTextColor(mAppContext.getResources().getColor(
                                R.color.kb_color_message_title_unread));
                        pViewHolder.tvContent.setTextColor(mAppContext.getResources().getColor(
                                R.color.kb_color_message_content_unread));
                        pViewHolder.tvSubTitle.setTextColor(mAppContext.getResources().getColor(
                                R.color.kb_color_message_content_unread));
                        break;
                }
                break;
            case "shared":
            default:

                // Shared messages always use the unread colours; only their state label varies.
                pViewHolder.tvTitle.setTextColor(mAppContext.getResources().getColor(
                        R.color.kb_color_message_title_unread));
                pViewHolder.tvContent.setTextColor(mAppContext.getResources().getColor(
                        R.color.kb_color_message_content_unread));
                pViewHolder.tvSubTitle.setTextColor(mAppContext.getResources().getColor(
                        R.color.kb_color_message_content_unread));

                // State 1 shows the agreed label and state 2 the rejected label; any other state
                // hides the label.
                switch (pModel.state) {
                    case 1:
                        pViewHolder.tvState.setVisibility(View.VISIBLE);
                        pViewHolder.tvState.setText(R.string.kb_msg_list_item_state_agreed);
                        pViewHolder.tvState.setTextColor(mAppContext.getResources().getColor(
                                R.color.kb_color_message_state_agreed));
                        break;
                    case 2:
                        pViewHolder.tvState.setVisibility(View.VISIBLE);
                        pViewHolder.tvState.setText(R.string.kb_msg_list_item_state_rejected);
                        pViewHolder.tvState.setTextColor(mAppContext.getResources().getColor(
                                R.color.kb_color_message_state_rejectd));
                        break;
                    default:
                        pViewHolder.tvState.setVisibility(View.GONE);
                        break;

                }

                break;
        }

    }

    private void setSelected(ViewHolder pViewHolder, int pPos) {
        // Outside edit mode the checkbox is hidden and also unchecked, so recycled views carry no
        // stale tick.
        if (isInEditMode()) {
            pViewHolder.cbSelected.setVisibility(View.VISIBLE);
            // Rows beyond the list, added after edit mode started, are appended as unselected.
            while (mSelectedPositions.size() <= pPos) {
                mSelectedPositions.add(false);
            }
            pViewHolder.cbSelected.setChecked(mSelectedPositions.get(pPos));
        } else {
            pViewHolder.cbSelected.setVisibility(View.GONE);
            pViewHolder.cbSelected.setChecked(false);
        }
    }

    public boolean isInEditMode() {
        return mInEditMode;
    }

    @Override
    public Object getItem(int position) {
        // Returns a MessageModel rather than the Cursor from the parent class, so callers such as
        // getItemId and getSelectedMsgs cast to MessageModel.
        Cursor cursor = (Cursor) super.getItem(position);
        if (cursor != null) {
            return MessageModel.createFromCursor(cursor);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return getCursor() == null ? 0 : getCursor().getCount();
    }

    @Override
    public long getItemId(int position) {
        MessageModel msg = (MessageModel) getItem(position);

        // Uses the message's own _id when a model can be built, and the parent class id otherwise.
        return msg != null ? msg._id : super.getItemId(position);
    }

    private ViewHolder initViewHolder(View pView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ivType = (ImageView) UiUtil.getView(pView, R.id.tv_msg_list_item_type);
        viewHolder.tvTitle = (TextView) UiUtil.getView(pView, R.id.tv_msg_list_item_title);
        viewHolder.tvSubTitle = (TextView) UiUtil.getView(pView, R.id.tv_msg_list_item_subtitle);
        viewHolder.tvFrom = (TextView) UiUtil.getView(pView, R.id.tv_msg_list_item_name);
        viewHolder.tvContent = (TextView) UiUtil.getView(pView, R.id.tv_msg_list_item_content);
        viewHolder.tvState = (TextView) UiUtil.getView(pView, R.id.tv_msg_list_item_state);
        viewHolder.tvTime = (TextView) UiUtil.getView(pView, R.id.tv_msg_list_item_time);
        viewHolder.cbSelected = (CheckBox) UiUtil.getView(pView, R.id.cb_msg_list_item_selected);
        return viewHolder;
    }

    /**
     * Requires edit mode and a pos already in mSelectedPositions. It flips the flag and moves the
     * count by one: for example, false becomes true and the count goes from 2 to 3. It then
     * rebinds the checkbox and returns the new value.
     */
    public boolean changeSelectedStatus(View view, int pos) {
        boolean val = mSelectedPositions.get(pos);
        val = val == false ? true : false;
        mSelectedPositions.set(pos, val);
        if (val) {
            mSelectedCnts++;
        } else {
            mSelectedCnts--;
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        setSelected(viewHolder, pos);

        return val;
    }

    /**
     * Pads the list up to getCount, marks every position true and sets the count to the list size.
     * It does nothing outside edit mode.
     */
    public void selectAll() {
        if (isInEditMode()) {
            while (mSelectedPositions.size() < getCount()) {
                mSelectedPositions.add(false);
            }
            for (int i = 0; i < getCount(); i++) {
                mSelectedPositions.set(i, true);
            }
            mSelectedCnts = mSelectedPositions.size();
        }
    }

    /**
     * Clears every flag and the count, but keeps the list length.
     */
    public void unselectAll() {
        if (isInEditMode()) {
            for (int i = 0; i < mSelectedPositions.size(); i++) {
                mSelectedPositions.set(i, false);
            }
            mSelectedCnts = 0;
        }
    }

    public int getSelectedCnts() {
        return mSelectedCnts;
    }

    /**
     * Each start builds a fresh all-false list sized to the current cursor, so earlier selections
     * are dropped.
     */
    public void startActionMode() {
        mInEditMode = true;
        initActionMode();
    }

    /**
     * The cleared list stays non-null, so the selection methods still run after exit.
     */
    public void exitActionMode() {
        mInEditMode = false;
        mSelectedCnts = 0;
        mSelectedPositions.clear();
    }

    private void initActionMode() {
        mSelectedPositions = new ArrayList<Boolean>();
        for (int i = 0; i < getCount(); i++) {
            mSelectedPositions.add(false);
        }
    }

    /**
     * "ignore" means no type filter; otherwise only selected rows whose type equals pType are
     * added. The result is always a new container model, and its children are empty when nothing
     * is selected.
     */
    public MessageModel getSelectedMsgs(String pType) {
        MessageModel selectedModel = new MessageModel();
        if (mSelectedCnts != 0) {
            for (int pos = 0; pos != mSelectedPositions.size(); pos++) {
                Boolean isSelected = mSelectedPositions.get(pos);
                if (isSelected != null && isSelected) {
                    MessageModel msg = (MessageModel) getItem(pos);
                    if (TextUtils.equals("ignore", pType)
                            || TextUtils.equals(pType, msg.type)) {
                        selectedModel.children.add(msg);
                    }
                }
            }
        }

        return selectedModel;
    }

    public MessageModel getSelectedCommonMsgs() {
        return getSelectedMsgs("activity");
    }

    public MessageModel getSelectedSharedMsgs() {
        return getSelectedMsgs("shared");
    }

    public MessageModel getSelectedMsgs() {
        return getSelectedMsgs("ignore");
    }

    /**
     * Caches the row's views in the view tag so that bindView avoids repeated lookups.
     */
    private final class ViewHolder {
        public TextView tvTitle;
        public TextView tvSubTitle;
        public TextView tvFrom;
        public TextView tvContent;
        public TextView tvTime;
        public TextView tvState;
        public ImageView ivType;
        public CheckBox cbSelected;
    }
}
