package com.branetec.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.PublisherOrderLineItem;
import com.branetec.auth.SFSessionManager;
import com.branetec.internal.core.SFConstants;
import com.branetec.products.impl.SFGenericProjectDetailWithImages;
import com.branetec.util.SFProjectHelper;
import com.branetec.util.BranetecUtils;

import java.util.List;
import java.util.Locale;

/**
 * Fills the order price and shipping text views from an order, and gives the quantity of the first
 * project.
 */
public class SFPaymentInfoDisplayHelper {

	/* The shipping subtotal txt. */
	private TextView m_shippingSubtotalTxt;

	/* The m_order. */
	private PublisherOrder m_order;

	/* The m_ctx. */
	private Context m_ctx;

	/** The list of projects in the order */
	private List<SFGenericProjectDetailWithImages> m_projects;
	
	private Locale m_locale;

	/**
	 * Instantiates a new payment info display helper.
	 * 
	 * @param m_order
	 *            the m_order
	 * @param m_ctx
	 *            the m_ctx
	 * @param projects
	 *            the projects
	 */
	private SFPaymentInfoDisplayHelper (PublisherOrder m_order,
			Context m_ctx, List<SFGenericProjectDetailWithImages> projects) {
		this.m_order = m_order;
		this.m_ctx = m_ctx;
		this.m_projects = projects;
		// Needs an active session at construction time; the locale it provides formats every
		// currency amount.
		this.m_locale = SFSessionManager.getActiveSession().getAppCredentials().getLocale();
	}

	/**
	 * Creates a new instance of SFPaymentInfoDisplayHelper.
	 *
	 * @param m_order the m_order
	 * @param m_ctx the m_ctx
	 * @param projects the projects
	 * @return a new instance of SFPaymentInfoDisplayHelper
	 */
	public static SFPaymentInfoDisplayHelper getInstance (PublisherOrder m_order,
			Context m_ctx, List<SFGenericProjectDetailWithImages> projects) {
		return new SFPaymentInfoDisplayHelper (m_order, m_ctx, projects);
	}

	/**
	 * Sets the order price detail.
	 * 
	 * @param totalPriceTxt
	 *            the total price txt
	 * @param subtotalPriceTxt
	 *            the subtotal price txt
	 * @param discountPriceTxt
	 *            the discount price txt
	 * @param shipSubtotalPriceTxt
	 *            the ship subtotal price txt
	 */
	public void setOrderPriceDetail(TextView totalPriceTxt, TextView subtotalPriceTxt,
			TextView discountPriceTxt, TextView shipSubtotalPriceTxt,
			boolean isIgnoreDeliverySelect, int imageQuantity) {
		if (m_order != null) {
			float t_total = m_order.getTotal();
			float t_subtotal = 0;
			float t_discount = 0;
			float t_shipping = m_order.getShipping();
			List <PublisherOrderLineItem> pols = m_order.getLineItemsList();
			if (pols != null && !pols.isEmpty()) {
				for (PublisherOrderLineItem pol : pols) {
					int quntity = pol.getQuantity();
					float price = pol.getItemPrice();
					// Discount lines add up as quantity times price. The item price line sets the
					// subtotal and is not summed: the last such line times imageQuantity wins,
					// e.g. price 0.5 and 20 images give 10.
					if (pol.getType().equals(SFConstants.SFLineItem.DISCOUNT.toString())) {
						float discount = quntity * price;
						t_discount += discount;
					} else if (pol.getType().equals(SFConstants.SFLineItem.ITEM_PRICE.toString())) {
						t_subtotal = price * imageQuantity;
					}
				}
			}
			String totalAmountStr = BranetecUtils.formatCurrency(t_total, m_locale);
			String subtotalAmountStr = BranetecUtils.formatCurrency(t_subtotal, m_locale);
			String discountAmountStr = BranetecUtils.formatCurrency(t_discount, m_locale);
			String shippingAmountStr = BranetecUtils.formatCurrency(t_shipping, m_locale);
			
			//Order Review screen display text is not same with Shipping screen,display different format.
			if (isIgnoreDeliverySelect) {
				totalPriceTxt.setText(m_ctx.getString(R.string.sf_order_review_total_amount)+totalAmountStr);
				subtotalPriceTxt.setText(m_ctx.getString(R.string.sf_order_review_subtotal_amount)+subtotalAmountStr);
				discountPriceTxt.setText(m_ctx.getString(R.string.sf_order_review_discount_amount)+m_ctx.getString(R.string.sf_order_review_discount_amount_minus)+discountAmountStr);
				shipSubtotalPriceTxt.setText(m_ctx.getString(R.string.sf_order_review_shipping_amount)+shippingAmountStr);
			} else {
				subtotalPriceTxt.setText(subtotalAmountStr);
		        discountPriceTxt.setText(m_ctx.getString(R.string.sf_order_review_discount_amount_minus)+discountAmountStr);
		        shipSubtotalPriceTxt.setText(shippingAmountStr);
		        totalPriceTxt.setText(totalAmountStr);
			}
			
			// The discount row is hidden when there is no discount, whichever layout was filled
			// above.
			if (t_discount == 0) {
				discountPriceTxt.setVisibility(View.GONE);
			} else {
				discountPriceTxt.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Sets the shipping option.
	 * 
	 * @param shippingSubtotalTxt
	 *            the shipping subtotal txt that shows the option
	 * @param shipOptDsc
	 *            the ship opt dsc
	 * @param context
	 *            the context
	 */
	public void setShippingOption(TextView shippingSubtotalTxt, String shipOptDsc, Context context) {
		m_shippingSubtotalTxt = shippingSubtotalTxt;
		String shipSubTotalStr = context.getString(R.string.sf_order_shipping_method);

		// shipOptDsc must be non-empty, or charAt(0) throws.
		if (shipOptDsc == null) {
			m_shippingSubtotalTxt.setText(shipSubTotalStr);
		} else {
			// Only the first letter is uppercased, e.g. "standard" shows as "Standard:".
			String shipOptDscUpcase = Character.toString(
					shipOptDsc.charAt(0)).toUpperCase();
			shipOptDscUpcase += shipOptDsc.substring(1);
			m_shippingSubtotalTxt.setText(shipOptDscUpcase + ":");
		}
	}

	 /**
     * Gets the product specific quantity: the surface count for some merchandise ids,
     * otherwise the project quantity.
     * 
     * @return the quantity of the first project
     */
    public int getProductSpecificQuantity() {
        // For these merchandise ids the surface count of the first project is the quantity; any
        // other id uses the project quantity.
        long[] mrchId = {1000, 1001, 1002, 70011, 70012, 70583, 70614, 70613};
        int quantity = 0;
        for (long m : mrchId) {
            if (SFProjectHelper.getProjectMrchId(m_projects, 0) == m) {
                quantity = SFProjectHelper.getSurfaceCount(m_projects, 0, 0);
                return quantity;
            }
        }
        quantity = SFProjectHelper.getProjectQuantity(m_projects, 0);
        return quantity;
    }
}
