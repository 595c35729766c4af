package com.branetec.internal.event;

import com.branetec.android.generated.bean.PublisherOrder;

/**
 * Event for a publisher order update
 */
public class SFOrderUpdateEvent implements SFIEvent {

	/**
	 * Fixed serialVersionUID keeps serialized events compatible while fields stay unchanged.
	 */
	private static final long serialVersionUID = 9145502063290010712L;

	/** The order associated with the event */
	private PublisherOrder m_order;

	/**
	 * The order is kept as passed, including null; callers of getOrder must handle a null order.
	 */
	public SFOrderUpdateEvent(PublisherOrder p_order) {
		m_order = p_order;
	}

	/**
	 * @return the order associated with the event.
	 */
	public PublisherOrder getOrder() {
		return m_order;
	}

}
