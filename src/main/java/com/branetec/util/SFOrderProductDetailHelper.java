package com.branetec.util;

import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.auth.SFSessionManager;

/*
 * Helper Class displays header portion of orde review page. Accepts a display wrapper
 * and displays the title of product, group quantity, piece quantity, and price per set.
 */

public class SFOrderProductDetailHelper {

	private ViewGroup m_vgProductDetail;
	private Resources m_resources;

	public SFOrderProductDetailHelper(ViewGroup vgProductDetail) {

		m_vgProductDetail = vgProductDetail;
		m_resources = vgProductDetail.getResources();
	}

	public void displayProductInfo(PublisherOrder m_order,
			String productDescription, int groupQuantity, int pieceQuantity) {
		// get Strings that will precede id number
		final String groupQuantityTxt = m_resources
				.getString(R.string.sf_order_review_default_group_quantity);

		final String groupUnit = m_resources
				.getString(R.string.sf_order_review_default_group_unit);

		final String pieceQuantityTxt = m_resources
				.getString(R.string.sf_order_review_default_piece_quantity);

		final String pieceUnit = m_resources
				.getString(R.string.sf_order_review_default_piece_unit);

		// This is callout that is part of the same priceUnit object and not to be confused with
		// different quantity
		final String priceUnitTxt = m_resources
				.getString(R.string.sf_order_review_default_price_unit);

		// Price unit sufficiency is also a part of the same priceUnit object
		final String priceUnitSufficTxt = m_resources
				.getString(R.string.sf_order_review_default_price_unit_suffic);

		// use String Formatter to get cost of product
		final String cost = (new StringBuilder(String.valueOf((BranetecUtils.formatCurrency(
				SFLineItemHelper.getItemPrice(m_order).floatValue(), SFSessionManager.getActiveSession()
						.getAppCredentials().getLocale()))))).append(priceUnitSufficTxt).toString();

		// get display for product title
		final TextView productInfoMain = ((TextView) m_vgProductDetail
				.findViewById(R.id.sf_tv_order_review_product_title));

		productInfoMain.setText(productDescription);

		// get other Text fields
		final TextView productQuantityTextView = (TextView) m_vgProductDetail
				.findViewById(R.id.sf_tv_order_review_product_group_quantity);

		final TextView productPieceQuantityTextView = (TextView) m_vgProductDetail
				.findViewById(R.id.sf_tv_order_review_product_piece_quantity);

		final TextView priceUnitTextView = (TextView) m_vgProductDetail
				.findViewById(R.id.sf_tv_order_review_product_price_unit);

		// formatted text add first the header, then the number and the unit
		productQuantityTextView.setText((new StringBuilder(String
				.valueOf(groupQuantityTxt))).append(groupQuantity)
				.append(groupUnit).toString());

		productPieceQuantityTextView.setText((new StringBuilder(String
				.valueOf(pieceQuantityTxt))).append(pieceQuantity)
				.append(pieceUnit).toString());

		priceUnitTextView.setText((new StringBuilder(String
				.valueOf(priceUnitTxt))).append(cost).toString());

	}

}
