/*
 * Feeds a list of account promotions to an expandable list, grouped by merchandise description.
 * The constructor builds a TreeMap whose keys are the distinct non-empty descriptions in upper
 * case, each mapped to the promotions that match it ignoring case. Groups therefore appear in
 * ascending key order. Group positions are turned into keys by walking that key order, and each
 * group and child row is inflated fresh from its layout. The first group header also shows the
 * total number of promotions passed in.
 */
package com.branetec.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.AccountPromotion;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SFAccountPromotionListExpandableAdapter extends BaseExpandableListAdapter {

	private Context m_ctx;

	/**
	 * Built once in the constructor; later changes to the supplied list are not regrouped.
	 */
	private Map<String, List<AccountPromotion>> m_accountPromotionMap;
	private List<AccountPromotion> m_combinedAccountPromotionList;
	/**
	 * A single holder instance serves every child row and is attached as each row's tag.
	 */
	private ViewHolder mViewHolder;

	public SFAccountPromotionListExpandableAdapter(Context mCtx,
			List<AccountPromotion> accountPromotions) {
		this.m_ctx = mCtx;
		this.m_combinedAccountPromotionList = accountPromotions;
		// getSortedPromotions reads m_combinedAccountPromotionList, so that field has to be
		// assigned first.
		this.m_accountPromotionMap = getSortedPromotions();
		mViewHolder = new ViewHolder();
	}

	public int getGroupCount() {
		return m_accountPromotionMap.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Each key maps to a list created in getSortedPromotions, so a group position inside range
		// always yields a list.
		List<AccountPromotion> children = m_accountPromotionMap
				.get(getKeyByPosition(groupPosition));
		return children.size();
	}

	public Object getGroup(int groupPosition) {
		List<AccountPromotion> groups = m_accountPromotionMap
				.get(getKeyByPosition(groupPosition));
		return groups;
	}

	public Object getChild(int groupPosition, int childPosition) {
		List<AccountPromotion> selectedGroup = (List<AccountPromotion>) this.getGroup(groupPosition);

		// A child position past the end returns null, which getChildView treats as having no row
		// to build.
		if (selectedGroup.size() <= childPosition)
			return null;

		return selectedGroup.get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		List<AccountPromotion> childGroup = (List<AccountPromotion>) this
				.getGroup(groupPosition);
		AccountPromotion ap = childGroup.get(childPosition);

		// The id is the child position itself, in line with hasStableIds returning false; a null
		// entry gets 0.
		return ap != null ? (long) childPosition : 0;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(m_ctx);
		// convertView is ignored, and a new header row is inflated on every call.
		View row = inflater.inflate(R.layout.sf_view_promotion_sort_header,
				parent, false);
		TextView m_tvPromotionSorted = (TextView) row
				.findViewById(R.id.sf_tv_account_promotion_sorted);
		TextView m_tvPromotionCounter = (TextView) row
				.findViewById(R.id.sf_tv_account_promotion_counter);
		String letter = getKeyByPosition(groupPosition);

		// Only the first header shows the counter, and it counts every promotion given, including
		// ones with an empty description that sit in no group; 5 promotions with 1 undescribed
		// still shows 5.
		if (groupPosition == 0) {
			m_tvPromotionCounter.setVisibility(View.VISIBLE);
			m_tvPromotionCounter
					.setText(m_combinedAccountPromotionList.size()
							+ " "
							+ m_ctx.getResources().getString(
									R.string.sf_account_promotion_count_txt));
		}

		// The leading spaces indent the key, which is the upper-cased description.
		m_tvPromotionSorted.setText("   " + letter);
		return row;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final AccountPromotion accountPromotion = (AccountPromotion) getChild(
				groupPosition, childPosition);
		View view = convertView;

		// When there is no child at this position, the incoming convertView, possibly null, is
		// returned unchanged.
		if (accountPromotion != null) {
			String remainingQuantity = accountPromotion.getRemainingQuantity();
			String discountMerchDesc = accountPromotion
					.getDiscountMrchDescription();
			String cobrandName = accountPromotion.getCobrandName();
			String grantDate = accountPromotion.getGrantedDate();
			String expireDate = accountPromotion.getExpireDate();
			
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			
			// Dates are parsed as milliseconds since the epoch and formatted as yyyy-MM-dd in the
			// default time zone; non-numeric text throws NumberFormatException, and an empty or
			// null date is left as is.
			if  (!TextUtils.isEmpty(grantDate)) {
				grantDate = df.format(new Date(Long.parseLong(grantDate)));
			}
			
			if  (!TextUtils.isEmpty(expireDate)) {
				expireDate = df.format(new Date(Long.parseLong(expireDate)));
			}
			
			LayoutInflater inflater = LayoutInflater.from(m_ctx);
			view = inflater.inflate(R.layout.sf_view_promotion_item, parent,
					false);
			mViewHolder.m_tvPromotionIcon = (TextView) view
					.findViewById(R.id.sf_tv_account_promotion_icon);
			mViewHolder.m_tvDiscountMrchDesc = (TextView) view
					.findViewById(R.id.sf_tv_account_promotion_discount_mrch_desc);
			mViewHolder.m_tvCobrandName = (TextView) view
					.findViewById(R.id.sf_tv_account_promotion_cobrand_name);
			mViewHolder.m_tvValidDate = (TextView) view
					.findViewById(R.id.sf_tv_account_promotion_valid_date);
			mViewHolder.m_tvPromotionIcon.setText(remainingQuantity
					+ m_ctx.getString(R.string.sf_account_promotion_unit));
			mViewHolder.m_tvDiscountMrchDesc.setText(discountMerchDesc);
			// append adds to whatever text the inflated layout already holds instead of replacing
			// it.
			mViewHolder.m_tvCobrandName.append(cobrandName);
			// The range goes on a new line after that existing text, in the form grant date, dash,
			// expire date.
			mViewHolder.m_tvValidDate.append("\n" + grantDate + " - "
					+ expireDate);
			view.setTag(mViewHolder);
		}

		return view;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Reads a contact's photo blob through the contacts provider's photo subdirectory and returns
	 * a stream over the first row's bytes. It returns null when there is no cursor, no row or no
	 * blob. The finally block closes the cursor even on the early return.
	 */
	@SuppressLint("InlinedApi")
	private InputStream openPhoto(long contactId) {
		InputStream stream = null;
		Uri contentUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		Uri photoUri = Uri.withAppendedPath(contentUri,
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		Cursor cursor = m_ctx.getContentResolver().query(photoUri,
				new String[] { ContactsContract.Contacts.Photo.PHOTO }, null,
				null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					byte[] data = cursor.getBlob(0);
					if (data != null) {
						return new ByteArrayInputStream(data);
					}
				}
			} finally {
				cursor.close();
			}
		}
		return stream;
	}

	private String getKeyByPosition(int groupPosition) {
		// Walks the TreeMap's ascending key order; with keys A, B and C, position 2 returns C, and
		// a position past the end returns null.
		int keyPositionTemp = 0;

		Iterator<String> iter = m_accountPromotionMap.keySet().iterator();
		while (iter.hasNext()) {
			String s = iter.next();

			if (keyPositionTemp == groupPosition) {
				return s;
			}

			keyPositionTemp++;
		}

		return null;
	}

	private Map<String, List<AccountPromotion>> getSortedPromotions() {
		// Assigns the field and also returns it, so the constructor stores the same map.
		m_accountPromotionMap = new TreeMap<String, List<AccountPromotion>>();

		// Group by merchandise description
		for (Iterator<String> firstLetter = getImageSizeDesc().iterator(); firstLetter
				.hasNext();) {
			// Each distinct upper-cased description is one key; the HashSet gives no order, but
			// the TreeMap sorts the keys.
			String s = firstLetter.next();
			int index = m_combinedAccountPromotionList.size();
			List<AccountPromotion> selectedAccountPromotions = new ArrayList<AccountPromotion>();

			// Collect all promotions whose description matches, ignoring case
			for (int i = 0; i < index; i++) {
				String initChar = m_combinedAccountPromotionList.get(i)
						.getMrchDescription();
				// Keys are upper case while descriptions keep their case, so the case-insensitive
				// compare puts both "Mug" and "MUG" into the MUG group.
				if (s.equalsIgnoreCase(initChar)) {
					selectedAccountPromotions
							.add(m_combinedAccountPromotionList.get(i));
				}
			}

			m_accountPromotionMap.put(s, selectedAccountPromotions);
		}

		return m_accountPromotionMap;
	}

	private Collection<String> getImageSizeDesc() {
		// The set removes duplicates, so "mug" and "Mug" give one "MUG" entry; promotions with
		// empty or null descriptions are skipped and belong to no group.
		Collection<String> sortByLetter = new HashSet<String>();
		int index = m_combinedAccountPromotionList.size();
		String letter = "";

		for (int i = 0; i < index; i++) {
			letter = m_combinedAccountPromotionList.get(i).getMrchDescription();
			if (!TextUtils.isEmpty(letter))
				sortByLetter.add(letter.toUpperCase());
		}

		return sortByLetter;
	}

	/**
	 * Holds the four text views of a child row.
	 */
	static private class ViewHolder {
		TextView m_tvPromotionIcon;
		TextView m_tvDiscountMrchDesc;
		TextView m_tvCobrandName;
		TextView m_tvValidDate;
	}
}
