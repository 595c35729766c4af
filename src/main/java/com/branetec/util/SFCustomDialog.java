/*
 * Shows a single-choice list in a dialog and hands the picked row back to the hosting screen. The
 * arguments bundle supplies the title, layout, tablet size and a dialog type. onCreateDialog reads
 * that bundle and builds the dialog and list, and the type decides both what loadArray puts in the
 * rows and where updateActivity sends the choice. Province and city pickers write straight into
 * TextViews given to the constructors. The quantity picker reports a count to the order review
 * screen, and the payment-method picker reports the chosen label. The host must be an
 * SFBaseActivity, since onCreateDialog casts to it.
 */
package com.branetec.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.internal.datamodel.SFProvinceAndCity;
import com.branetec.ui.SFBaseActivity;
import com.branetec.ui.SFBillingInfoActivity;
import com.branetec.ui.SFOrderReviewActivity;
import com.branetec.ui.SFShippingAddressActivity;

import java.util.ArrayList;
import java.util.List;

public class SFCustomDialog extends DialogFragment
{
	/**
	 * Row count for the quantity picker, whose rows show 1 to 1000 without any data array.
	 */
	private static final int MAX_PICKER_VALUE = 1000;

	protected static final SFLogger sLogger = SFLogger
			.getInstance(SFCustomDialog.class.getName());

	private SFBaseActivity activity = null;

	private int titleResourceId = 0;

	private int dialogLayoutResourceId = 0;

	/**
	 * Labels for every type except quantity. loadArray fills them, and row views and
	 * updateActivity read them by position.
	 */
	private String[] data;

	private ListView listView = null;

	/**
	 * The dialog actually shown, kept so the click listener can dismiss it.
	 */
	private Dialog ret = null;

	private View dialogView = null;

	private LayoutInflater inflater = null;

	private int tabletDialogWidthResourceId = 0;

	private int tabletDialogHeightResourceId = 0;

	private String dialogType = null;

	private int dividerHeight = 1;
	private ColorDrawable dividerDrawable;

	/**
	 * These views come only from constructors, so an instance rebuilt through the no-argument
	 * constructor has them null, which onCreate checks.
	 */
	private TextView m_tvProvince;
	private TextView m_tvCity;
	private String[] citys;
	private String[] provinces;
	private List<SFProvinceAndCity> provinceAndCities;
	
	/**
	 * When this is null, empty or the text "null", the COD entry is dropped from the
	 * payment-method list.
	 */
	private String cod;
	
	public SFCustomDialog(){
		
	}
	
	public SFCustomDialog(TextView tv){
		this.m_tvProvince = tv;
		this.m_tvCity = tv;
	}
	
	public SFCustomDialog(TextView provinceView,TextView cityView){
		this.m_tvProvince = provinceView;
		this.m_tvCity = cityView;
	}
	
	public SFCustomDialog(String cod){
		this.cod = cod;
	}
	
	public SFCustomDialog(String[] citys,TextView m_tvCity){
		this.citys = citys;
		this.m_tvCity = m_tvCity;
	}
	
	public SFCustomDialog(String[] provinces, TextView m_tvProvince, TextView m_tvCity,
			List<SFProvinceAndCity> provinceAndCities) {
		this.provinces = provinces;
		this.m_tvProvince = m_tvProvince;
		this.m_tvCity = m_tvCity;
		this.provinceAndCities = provinceAndCities;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Recreated after rotation, a province or city picker has lost the views it fills, which
		// were the old screen's: it closes, and the new screen's row opens it again.
		String type = getArguments().getString(getString(R.string.dialogType));
		// The arguments bundle must be set before showing, since getArguments() is dereferenced
		// here and in initFromBundle.
		if ((getString(R.string.dialog_type_value_province).equals(type) && m_tvProvince == null)
				|| (getString(R.string.dialog_type_value_city).equals(type) && m_tvCity == null))
		{
			// setShowsDialog(false) keeps the fragment from building a dialog for a picker that
			// has nothing to write into.
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Must run first, because the title, layout and tablet-size ids used below, and the
		// dialogType that setAdapter needs, are read here.
		initFromBundle();

		activity = (SFBaseActivity) getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// Get the layout inflater
		inflater = activity.getLayoutInflater();
		// set title
		builder.setTitle(titleResourceId);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		dialogView = inflater.inflate(dialogLayoutResourceId, null);

		builder.setView(dialogView);

		dividerDrawable = new ColorDrawable(activity.getResources().getColor(
				R.color.sf_dim_foreground_color));

		// tablets get a dialog with a fixed size
		if (getResources().getBoolean(R.bool.isTablet))
		{
			// Tablets skip the builder and use a plain Dialog, so the window size can come from
			// integer dp resources.
			ret = new Dialog(activity, R.style.custom_dialog_title);
			ret.setTitle(titleResourceId);
			ret.setContentView(dialogView);

			// make sure all of the calculations are done in pixels, not dpi
			int widthInPixels = SFUiUtils.dpToPixel(getResources().getInteger(
					tabletDialogWidthResourceId));
			int heightInPixels = SFUiUtils
					.dpToPixel(getResources().getInteger(
							tabletDialogHeightResourceId));
			ViewGroup.LayoutParams params = ret.getWindow().getAttributes();
			params.width = widthInPixels;
			params.height = heightInPixels;
		} else {
			ret = builder.create();
		}
		// Order matters: setAdapter needs dialogView and dividerDrawable from above and sets
		// listView, which setClickListener then uses.
		setAdapter();
		setClickListener();
		return ret;

	}

	private void initFromBundle()
	{

		titleResourceId = getArguments().getInt(
				getString(R.string.titleResourceId));
		dialogLayoutResourceId = getArguments().getInt(
				getString(R.string.dialogLayoutResourceId));
		tabletDialogWidthResourceId = getArguments().getInt(
				getString(R.string.tabletDialogWidthResourceId));
		tabletDialogHeightResourceId = getArguments().getInt(
				getString(R.string.tabletDialogHeightResourceId));

		dialogType = getArguments().getString(getString(R.string.dialogType));
	}

	// load data array based on dialogType
	private void loadArray()
	{
		// dialogType must be non-null here. The quantity type matches no branch and loads nothing,
		// since its rows are numbered in the adapter.
		if (dialogType.equals("country"))
		 {
			String[] countryArrayWithCode = getResources().getStringArray(
					R.array.sf_country_array_with_code);
			int arrCount = countryArrayWithCode.length;
			String[] m_countryCodeArray = new String[arrCount];
			data = new String[arrCount];
			for (int i = 0; i < arrCount; i++) {
				// Each entry is split at its first "@" into a code and a display name, and only
				// the name is kept for display. The limit of 2 keeps any later "@" inside the
				// name.
				String[] countryWithCode = countryArrayWithCode[i].split("@", 2);
				m_countryCodeArray[i] = countryWithCode[0];
				data[i] = countryWithCode[1];
			}
		}
		else if (dialogType.equals("province"))
		 {
			data = getResources().getStringArray(R.array.sf_province);
		}
		else if(dialogType.equals("month"))
		{
			data = getResources().getStringArray(R.array.sf_display_months);
		} else if (dialogType.equals(
				getString(R.string.dialog_type_value_province))) {
			if(provinces != null){
				data = provinces;
			} else {
				data = getResources().getStringArray(
						R.array.sf_province_zh);
			}
		} else if (dialogType.equals(
				getString(R.string.dialog_type_value_city))) {
			// With no city array given, data keeps what it held before, which is null on a fresh
			// instance.
			if(citys != null){
				data = citys;
			} 
		} else if (dialogType.equals(
				getString(R.string.dialog_type_value_payment_method))) {
			data = getResources().getStringArray(R.array.sf_payment_method);
			//如果COD为空，则默认数据集合中不包括cod
			if(cod == null || "null".equals(cod) || TextUtils.isEmpty(cod)){
				data = validateCod();
			}
		}

	}

	/*
	 * pass the selected item to the activity: quantity or payment method for
	 * the order review, province or city for the shipping address
	 */
	void updateActivity(int position)
	{
		// Routing depends on the host class first and the dialog type second. On the order review
		// screen, any type other than "paymentMethod" is a quantity, and position + 1 gives the
		// count because row 0 shows 1.
		if (activity instanceof SFBillingInfoActivity
				|| activity instanceof SFShippingAddressActivity)
		{
			if (activity instanceof SFShippingAddressActivity && getString(R.string.dialog_type_value_province).equals(
					dialogType)) {
				String province = data[position];	
				sLogger.info("province:" + province);
				// The province text is set before the city lookup, so it changes even when no city
				// data exists.
				m_tvProvince.setText(province);
				List<String> cityList = new ArrayList<String>();
				if (provinceAndCities == null || provinceAndCities.isEmpty()) {
					return;
				} else {
					for (int i = 0; i < provinceAndCities.size(); i++) {						
						if (province.equals(provinceAndCities.get(i).getProvince())) {
							cityList.add(provinceAndCities.get(i).getCity());
						}
					}
					citys = new String[cityList.size()];
					for(int j = 0; j < cityList.size(); j ++) {
						// The first matching city replaces the city text. With no match the city
						// view keeps its text and citys becomes empty.
						if(m_tvCity != null)
							m_tvCity.setText(cityList.get(0));
						citys[j] = cityList.get(j);
					}				
				}

			} else if (activity instanceof SFShippingAddressActivity
					&& getString(R.string.dialog_type_value_city).equals(
							dialogType)) {
				String city = data[position];
				sLogger.info("city:" + city);
				m_tvCity.setText(city);
			}

		}
		else if (activity instanceof SFOrderReviewActivity
				&& !"paymentMethod".equals(dialogType))
		{

			((SFOrderReviewActivity) activity)
					.onUpdateQuantity(position + 1);

		}
		else if (activity instanceof SFOrderReviewActivity
				&& "paymentMethod".equals(dialogType))
		{
			((SFOrderReviewActivity) activity).onUpdatePaymentMethod(data[position]);
		}
	}

	void setClickListener()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
				// The choice is applied before the dialog closes.
				updateActivity(position);
				ret.dismiss();
			}
		});
	}

	void setAdapter()
	{
		// Must run before the adapter is set, since getCount and getView read data.
		loadArray();
		listView = (ListView) dialogView.findViewById(R.id.sf_lv_quantity_select);
		listView.setDivider(dividerDrawable);
		listView.setDividerHeight(dividerHeight);
		ListAdapter listViewADT = new BaseAdapter()
		{
			@Override
			public int getCount()
			{

				// Other types need data to be non-null, or this throws.
				return (dialogType.equals("quantity") ? MAX_PICKER_VALUE : data.length);

			}

			@Override
			public boolean hasStableIds()
			{
				return true;
			}

			@Override
			public Object getItem(int position)
			{
				return position;
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int pos, View convert, ViewGroup parent)
			{
				// the row layout is a single TextView, reuse it when possible
				TextView tv = (TextView) convert;
				// Recycled rows keep earlier settings, so gravity, padding and text are set on
				// every call.
				if (tv == null)
				{
					tv = (TextView) inflater.inflate(
							R.layout.sf_view_quantity_select_row, parent, false);
				}

				tv.setGravity(Gravity.LEFT
						| Gravity.CENTER_VERTICAL);
				// The padding is in raw pixels, not dp.
				tv.setPadding(30, 0, 0, 0);

				if (dialogType.equals("quantity"))
				{
					// Example: position 4 shows "5".
					tv.setText(String.valueOf((pos + 1)));
				}
				else
				{
					tv.setText(data[pos]);
				}

				return tv;

			}
		};

		listView.setAdapter(listViewADT);
	}
	
	private String[] validateCod() {
		List<String> payList = new ArrayList<String>();
		for(int i = 0; i < data.length; i++) {
			if(!data[i].equals(getString(R.string.sf_order_review_select_payment_method_cod))) {
				payList.add(data[i]);
			}
		}
		// If every entry was the COD label, data stays unchanged rather than emptied. Example:
		// three entries with one COD become a two-entry array.
		if(payList != null && !payList.isEmpty()) {			
			data = new String[payList.size()];
			for(int i = 0; i < payList.size(); i++) {
				data[i] = payList.get(i);				
			}
		}
		sLogger.info("data length:" + data.length);
		return data;
	}
}
