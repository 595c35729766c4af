/*
 * Fills four text views inside a given view group from a shipping address bean: the receiver name,
 * the phone, one combined address line and the postal code. getInstance builds a helper for the
 * group, which looks up the views and gives the name a muted color. setAddressDisplay then writes
 * labeled text into the views and hides the phone, address or zip view when its value is empty.
 * The country code is turned into a display name by matching it against a string array resource
 * whose entries hold the name after an "@". A null address leaves every view as it was.
 */
package com.branetec.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.PublisherOrderAddress;

public class SFShippingAddressHelper {

	/**
	 * Kept so the label strings and colors can be read from its resources after construction.
	 */
	private ViewGroup m_viewGroup;
	private TextView m_tvName;
	private TextView m_tvPhone;
	private TextView m_tvShippingAddress;
	private TextView m_tvZip;
	
	public static SFShippingAddressHelper getInstance(ViewGroup vg){

		return new SFShippingAddressHelper(vg);
	}
	
	private SFShippingAddressHelper(ViewGroup vg){
		m_viewGroup = vg;
		m_tvName = (TextView)vg.findViewById(R.id.sf_tv_shipping_address_name);
		// The name starts in the low-importance color and only switches to another color when
		// showNameTextView runs, so an empty name keeps the muted look and whatever text the
		// layout holds.
		m_tvName.setTextColor(m_viewGroup.getResources().getColor(R.color.sf_low_importance_info_font));
		m_tvPhone = (TextView)vg.findViewById(R.id.sf_tv_shipping_address_phone);
		m_tvShippingAddress = (TextView)vg.findViewById(R.id.sf_tv_shipping_address_detail);
		m_tvZip = (TextView)vg.findViewById(R.id.sf_tv_shipping_address_zip);
	}
	
	
	public void setAddressDisplay(PublisherOrderAddress shippingAddress){		
		// Each part is set or hidden on its own; the name view is never hidden here, unlike phone,
		// address and zip.
		if (shippingAddress != null){
			//Name
			if (!TextUtils.isEmpty(shippingAddress.getName())){
				showNameTextView(shippingAddress.getName());
			}
			//Phone
			if(!TextUtils.isEmpty(shippingAddress.getPhone())){
				String label = m_viewGroup.getResources().getString(R.string.sf_order_review_phone);
				m_tvPhone.setText(label + shippingAddress.getPhone());
				m_tvPhone.setVisibility(View.VISIBLE);
			}else{
				m_tvPhone.setVisibility(View.GONE);
			}
			//Address			
			StringBuilder sb = new StringBuilder();
			// Parts are appended with no separator, in the order country, province, city, streets;
			// e.g. country "X", province "P" and city "C" give "XPC".
			if(!TextUtils.isEmpty(shippingAddress.getCountry())){
				String country = getCountry(shippingAddress.getCountry()); 
				if(!TextUtils.isEmpty(country)){
					sb.append(country);
				}				
			}
			if(!TextUtils.isEmpty(shippingAddress.getProvince())){
				sb.append(shippingAddress.getProvince());
			}
			if(!TextUtils.isEmpty(shippingAddress.getCity())){
				sb.append(shippingAddress.getCity());
			}
			// Street2 is added only when Street1 is present, and Street3 only when Street2 is too,
			// so an empty street ends the chain.
			if(!TextUtils.isEmpty(shippingAddress.getStreet1())){
				sb.append(shippingAddress.getStreet1());			
				if(!TextUtils.isEmpty(shippingAddress.getStreet2())){
					sb.append(shippingAddress.getStreet2());
					if(!TextUtils.isEmpty(shippingAddress.getStreet3())){
						sb.append(shippingAddress.getStreet3());
					}
				}
			}	
			
			String address = sb.toString();
			// When every part was empty the whole line is hidden rather than showing a bare label.
			if(!TextUtils.isEmpty(address)){
				String label = m_viewGroup.getResources().getString(R.string.sf_order_review_shipping_addrss);
				m_tvShippingAddress.setText(label + address);
				m_tvShippingAddress.setVisibility(View.VISIBLE);
			}else{
				m_tvShippingAddress.setVisibility(View.GONE);
			}
			
			//ZipCode
			if(!TextUtils.isEmpty(shippingAddress.getPostalCode())){
				String label = m_viewGroup.getResources().getString(R.string.sf_order_review_zip);
				m_tvZip.setText(label + shippingAddress.getPostalCode());
				m_tvZip.setVisibility(View.VISIBLE);
			}else{
				m_tvZip.setVisibility(View.GONE);
			}			
		}
		
	}
	
	private void showNameTextView(String name){
		m_tvName.setTextColor(m_viewGroup.getResources().getColor(R.color.sf_button_normal));
		String lable = m_viewGroup.getResources().getString(R.string.sf_order_review_receiver);
		m_tvName.setText(lable + name);
	}

	/**
	 * Scans the array in order and takes the first entry that contains the code as a substring,
	 * returning the text after its first "@"; when nothing matches, the code itself is returned
	 * and shown as it is.
	 */
	private String getCountry(String countryCode){
		String[] supportedCountryArray = m_viewGroup.getResources().getStringArray(R.array.sf_country_array_with_code);
		final int size = supportedCountryArray.length;
		for(int i=0; i < size; i++){
			if(supportedCountryArray[i].contains(countryCode)){
				countryCode = supportedCountryArray[i].split("@", 2)[1];
				break;
			}
		}
		return countryCode;
	}
}
