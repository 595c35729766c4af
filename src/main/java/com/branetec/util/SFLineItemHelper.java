/*
 * Reads and edits the line items of a PublisherOrder, where each item carries a type string:
 * "ITEM_PRICE" for the product or "DISCOUNT" for a reduction. Position arguments index the full
 * line item list whatever the type, so a position counts discount items too. Discount items are
 * split into coupon and credit kinds by their description, and helpers sum their prices and
 * quantities across the order.
 */
package com.branetec.util;

import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.PublisherOrderLineItem;

import java.util.ArrayList;
import java.util.List;

/*
 * Static helper for operations on two types of line items: type "DISCOUNT" and type "ITEM_PRICE"
 * and business logic for quantity, price, and description.
 */

public class SFLineItemHelper {

	private static final SFLogger sLogger = SFLogger
			.getInstance(SFLineItemHelper.class.getName());

	private final static String PROMO_CODE = "Coupon Discount";

	public enum DiscountType {
		CREDIT, COUPON, UNKNOWN
	}

	// returns the lineItem at position, not just an ITEM_PRICE type
	private static PublisherOrderLineItem getSingleItem(PublisherOrder m_order, int position) {

		// A bad position throws IndexOutOfBoundsException to the caller; it is not caught here.
		return m_order.getLineItemsList().get(position);
	}

	public static int getItemQuantity(PublisherOrder m_order, int position) {
		int quantity = 0;
		try {
			// getLineItem returns null for a non ITEM_PRICE item, which leaves
			// the quantity at 0.
			final PublisherOrderLineItem item = getLineItem(m_order, position);
			if (item != null) {
				quantity = item.getQuantity();
			}
		} catch (IndexOutOfBoundsException e) {
			sLogger.debug("invalid order body, lineItem cannot be empty");
		}

		return quantity;
	}

	public static long getLineItemId(PublisherOrder m_order, int position) {

		return getSingleItem(m_order, position).getItemId();
	}

	public static void updateLineItemQuantity(PublisherOrder m_order,
			int position, int quantity) {

		getSingleItem(m_order, position).setQuantity(quantity);
	}

	public static Float getItemPrice(PublisherOrder m_order) {

		Float itemPrice = 0f;

		final List<PublisherOrderLineItem> allItems = m_order
				.getLineItemsList();

		final int size = allItems.size();

		for (int i = 0; i < size; i++) {

			// The first ITEM_PRICE item wins: for items [DISCOUNT, ITEM_PRICE 9.99, ITEM_PRICE
			// 5.00] the result is 9.99, and with no ITEM_PRICE item it stays 0.
			if (allItems.get(i).getType().equals("ITEM_PRICE")) {
				itemPrice = allItems.get(i).getItemPrice();
				break;
			}
		}

		return itemPrice;
	}

	public static String getLineItemDescription(PublisherOrder m_order,
			int position) {

		// throws IndexOutOfBounds if there is an invalid order body
		final PublisherOrderLineItem poli = getSingleItem(m_order, position);

		return poli.getDescription();
	}

	/**
	 * Does the same as updateLineItemQuantity, setting the quantity on the item at that position
	 * whatever its type.
	 */
	public static void setQuantity(PublisherOrder m_order, int position,
			int quantity) {

		final PublisherOrderLineItem poli = getSingleItem(m_order, position);

		poli.setQuantity(quantity);
	}

	private static PublisherOrderLineItem getLineItem(PublisherOrder order,
			int position)
			throws IndexOutOfBoundsException {

		PublisherOrderLineItem out = null;

		// A null list gives null, as does an item of another type; a bad position is rethrown as a
		// new exception without the original message.
		if (order.getLineItemsList() != null) {
			try {
				out = order.getLineItemsList().get(position);
			} catch (IndexOutOfBoundsException e) {
				throw new IndexOutOfBoundsException();
			}
			if (out.getType().equals("ITEM_PRICE")) {
				return out;
			}
		}

		return null;
	}

	public static PublisherOrderLineItem getDiscountObject(PublisherOrder m_order) {

		PublisherOrderLineItem out = null; 

		// A null order or an empty list gives null; otherwise the first DISCOUNT item in list
		// order is returned.
		if (m_order != null && m_order.getLineItemsList().size() > 0) {
			for (PublisherOrderLineItem poli : m_order.getLineItemsList()) {
				if (poli.getType().equals("DISCOUNT")) {
					out = poli;
					break;
				}
			}
		}

		return out;

	}

	public static List<PublisherOrderLineItem> getDiscountLineItems(
			PublisherOrder m_order) {

		final List<PublisherOrderLineItem> out = new ArrayList<PublisherOrderLineItem>();

		final List<PublisherOrderLineItem> allItems = m_order
				.getLineItemsList();

		final int size = allItems.size();

		if (m_order.getLineItemsList().size() > 0) {

			for (int i = 0; i < size; i++) {

				// All DISCOUNT items are copied in list order, so an order without discounts
				// yields an empty list rather than null.
				if (allItems.get(i).getType().equals("DISCOUNT")) {

					out.add(allItems.get(i));
				}
			}
		} else {
			return out;
		}

		return out;

	}

	// if line item contains promo code description it will set
	// as coupon type. other discounts will be credit type
	public static DiscountType getItemDiscountType(PublisherOrderLineItem poli) {

		final String description = poli.getDescription();

		// promo code used, set as coupon discount
		if (description.contains(PROMO_CODE)) {
			return DiscountType.COUPON;
		}

		return DiscountType.CREDIT;
	}

	// returns the first line item of a specific DiscountType
	public static PublisherOrderLineItem getLineItemByType(
			List<PublisherOrderLineItem> lineItems,
			com.branetec.util.SFLineItemHelper.DiscountType expectedType) {

		PublisherOrderLineItem lineItem = null;

		final int size = lineItems.size();

		for (int i = 0; i < size; i++) {

			// Because getItemDiscountType yields only COUPON or CREDIT, asking for UNKNOWN always
			// returns null.
			if (getItemDiscountType(lineItems.get(i)) == expectedType) {
				lineItem = lineItems.get(i);
				break;
			}
		}

		// returns null if credit or coupon was never found
		return lineItem;
	}

	public static Float getDiscountedItemsPrice(PublisherOrder m_order) {

		final List<PublisherOrderLineItem> discountedItems = getDiscountLineItems(m_order);

		final int size = discountedItems.size();

		Float totalDiscountedItemsPrice = 0f; 

		for (int i = 0; i < size; i++) {
			// Prices add as stored, so discount items priced 2.0 and 3.5 give 5.5; with no
			// discounts the total is 0.
			totalDiscountedItemsPrice = totalDiscountedItemsPrice
					+ discountedItems.get(i).getItemPrice();
		}

		sLogger.debug("total discounts = " + totalDiscountedItemsPrice);

		return totalDiscountedItemsPrice;

	}

	public static int getDiscountedQuantity(PublisherOrder m_order) {

		final List<PublisherOrderLineItem> discountedItems = getDiscountLineItems(m_order);

		final int size = discountedItems.size();

		int totalQuantity = 0;

		for (int i = 0; i < size; i++) {
			// Quantities of all discount items add up, for example 1 and 2 give 3; with none the
			// total is 0.
			totalQuantity = totalQuantity
					+ discountedItems.get(i).getQuantity();
		}

		sLogger.debug("total discouted quantity = " + totalQuantity);

		return totalQuantity;
	}

}
