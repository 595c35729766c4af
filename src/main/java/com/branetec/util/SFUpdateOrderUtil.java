package com.branetec.util;

import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.PublisherOrderLineItem;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.datamodel.SFOrderManager;

/**
 * Helpers that push order changes to the server only when a value actually changes, which avoids
 * needless async updates.
 */
public class SFUpdateOrderUtil {

	private PublisherOrder order;

	
	public SFUpdateOrderUtil(PublisherOrder order) {
		this.order = order;
	}

	/**
	 * Updates order quantity provided
	 * @param session The current session
	 * @param m_order The order to update
	 * @param quantity The user-supplied quantity
	 */
	public static void updateLineItemQuantity(SFCSession session, PublisherOrder m_order, int quantity){

		 int priorQuantity;
		 // Only the first line item is read or changed. An empty item list throws.
		 PublisherOrderLineItem firstLineItem = m_order.getLineItemsList().get(0);
		 
		 priorQuantity = firstLineItem.getQuantity();
		 
		 if (priorQuantity != quantity){
			 firstLineItem.setQuantity(quantity);
			 SFOrderManager.asyncUpdateOrder(session, m_order);
		 }
	}
	


	/**
	 * Get the shipping code and set the order accordingly
	 * 
	 * @param session
	 * @param m_order
	 * @param shippingCodeNew
	 * @param shipCost
	 */
	public static void updateShippingCode(SFCSession session, PublisherOrder m_order,
			String shippingCodeNew, float shipCost) {
		
		String shippingOptionPriorCode = m_order.getShippingOption();
		
		// The prior shipping option must not be null. The cost is updated only when the code
		// itself changes.
		if (!(shippingOptionPriorCode.equals(shippingCodeNew))){
			
			m_order.setShippingOption(shippingCodeNew);
			m_order.setShipping(shipCost);
			SFOrderManager.asyncUpdateOrder(session, m_order);
			
		}
	}

	public long getLineItemIdentity(PublisherOrderLineItem firstLineItem) {

		return  firstLineItem.getItemId();

	}

}
