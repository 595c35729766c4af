/*
 * Static helpers that read shipping price tiers from an option's price JSON. Each entry of its
 * "priceTier" array carries low, high and price, and a high of -1 marks an open-ended tier.
 * getShippingPrice walks these entries directly, and PriceTier holds one tier's values read from
 * such an entry.
 */
package com.branetec.util;

import com.branetec.android.generated.bean.MrchShippingOption;
import com.branetec.android.generated.bean.TagValuePrice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFShippingOptionsUtil {

	/**
	 * Static, so each construction replaces the single value seen by all instances.
	 */
	private static MrchShippingOption m_shippingOption;

	public SFShippingOptionsUtil(MrchShippingOption shippingOption) {
		m_shippingOption = shippingOption;
	}

	/**
	 * Walks the price tiers and returns the price of the initial tier whose range holds the
	 * quantity; if no such tier matches, or the JSON throws, the result is 0.
	 */
	public static int getShippingPrice(MrchShippingOption shippingOption,
			int quantity) {

		TagValuePrice shippingPrice = shippingOption
				.getShippingPrices();
		try {
			JSONObject shippinpJSONObj = shippingPrice.toJSON();
			JSONArray priceTiers = shippinpJSONObj.getJSONArray("priceTier");

			// For example, tiers {low 1, high 5, price 700} and {low 6, high -1, price 200} with
			// quantity 3 match the first tier and return 700.
			for (int i = 0; i < priceTiers.length(); i++) {
				JSONObject obj = priceTiers.getJSONObject(i);

				int tierHighBound = obj.getInt("high");
				int tierLowBound = obj.getInt("low"); // needed to find the
														// correct price range

				if (tierHighBound != -1) { // Initial non-repeating price
					if (quantity >= tierLowBound && quantity <= tierHighBound) {
						return obj.getInt("price");
					}
				} else { // Extra quantity price, tierHighBound == -1
					obj.getInt("price");
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Quantity beyond the initial tier, for example high 5 and quantity 8 give 3; the result is
	 * negative when quantity is below the bound.
	 */
	private static int subtractInitTier(int initTierHigh, int quantity) {

		return quantity - initTierHigh;

	}

	// Used to find range
	private static int getTierRange(JSONArray priceTiers, int quantity)
			throws JSONException {

		// Returns the index of the first tier meeting the bound test below, or 0 when none does,
		// so 0 covers both the first tier and no match.
		for (int i = 0; i < priceTiers.length(); i++) {
			JSONObject obj = priceTiers.getJSONObject(i);

			int tierHighBound = obj.getInt("high");
			int tierLowBound = obj.getInt("low");

			if (tierLowBound >= quantity && tierHighBound <= quantity) {
				return i;
			}

		}
		return 0;
	}

	static class PriceTier {

		int m_unitsPerBracket;
		int m_lowAmount;
		int m_highAmount;
		int m_bracketPrice;


		/**
		 * Builds a new tier rather than filling this one, and any key missing from the JSON leaves
		 * its field at 0. For example, {"low":1,"price":500} gives high 0 and units 0.
		 */
		PriceTier newFromJson(JSONObject tagValuePrice) throws JSONException {

			PriceTier pt = new PriceTier();
			if (tagValuePrice.has("high")) {
				pt.m_highAmount = tagValuePrice.getInt("high");
			}
			if (tagValuePrice.has("low")) {
				pt.m_lowAmount = tagValuePrice.getInt("low");
			}
			if (tagValuePrice.has("price")) {
				pt.m_bracketPrice = tagValuePrice.getInt("price");
			}
			if (tagValuePrice.has("units")) {
				pt.m_unitsPerBracket = tagValuePrice.getInt("units");
			}

			return pt;
		}

		int getHighBracketAmount() {
			return m_highAmount;
		}

		int getLowBracketAmount() {

			return m_lowAmount;
		}

		int getBracketPrice() {

			return m_bracketPrice;
		}

		int getUnitsPerBracket() {
			return m_unitsPerBracket;
		}
	}

}
