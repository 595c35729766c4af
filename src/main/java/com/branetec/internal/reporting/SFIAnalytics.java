/*
 * The contract an analytics backend in this package implements; SFAnalyticsFactory hands out an
 * instance of it. reportEvent and trackRevenue take raw properties. In SFMixPanel, each
 * report...Event method forwards its properties to reportEvent under a fixed event name.
 */
package com.branetec.internal.reporting;

import org.json.JSONObject;

/**
 * The analytics (event reporting) abstraction responsible for providing
 * access to a specific analytics/event reporting framework, such as
 * Google Analytics or MixPanel.
 *
 */
public interface SFIAnalytics {

	public void flush();
	public void reportEvent(String eventName, JSONObject properties);
	public void close();
	public void registerSuperProperties(JSONObject superProperties);
	public void setUserIdentity(String uniqueId, String email, String firstName, String lastName, String phoneNumber);

	public void reportRegisterEvent(JSONObject properties);
	public void reportLoginEvent(JSONObject properties);
	public void reportOrderReviewedEvent(JSONObject properties);
	public void reportOrderConfirmationEvent(JSONObject properties);
	public void trackRevenue(double amount, JSONObject properties);
	public void reportDeliveryOptionSelectedEvent(String deliveryType);
	public void reportSavedShippingInfoEvent(JSONObject properties);
	public void reportSavedBillingInfoEvent(JSONObject properties);
	public void reportForgotPasswordEvent(JSONObject properties);
	public void reportCouponEvent(JSONObject properties);
	public void reportApplicationLaunchedEvent(JSONObject properties);
	/**
	 * SFMixPanel joins its backend name and version with an underscore, giving "MixPanel_3.3.2".
	 */
	public String getAnalyticsNameVersion();
}
