/*
 * Static handlers for the user popup menu and the order form. Each one checks for an activity,
 * closes the popup where there is one, and then either starts an activity for a result or shows a
 * dialog fragment. Dialogs are set up through a Bundle with the same title, layout, tablet width,
 * tablet height and dialog-type keys that SFUserInfoDialog reads. The fragment tag is the title
 * string, so each dialog can be found in the FragmentManager by that text.
 */
package com.branetec.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.PublisherOrderAddress;
import com.branetec.internal.core.data.SFPromoDetail;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.datamodel.SFProvinceAndCity;
import com.branetec.ui.SFLoginActivity;
import com.branetec.ui.SFOrderHistoryActivity;
import com.branetec.ui.SFUpgradeAcctDialog;
import com.branetec.view.SFUserPopupWindow;

import java.util.List;

public class SFUserPopupWindowUtils {
    
    public static String SF_ORDER_HIST = "sf_order_hist";
   
    /**
     * A null session counts as a dummy account in isDummyAccount, so it gets the menu for users
     * without a session.
     */
    public static void createOptionsMenu(SFCSession session, Menu menu, Activity mActivity) {
        if (SFUserUtil.isDummyAccount(session)) {
            mActivity.getMenuInflater().inflate(R.menu.sf_menu_user_without_session, menu);
        } else { 
            mActivity.getMenuInflater().inflate(R.menu.sf_menu_user_with_session, menu);
        }
    }
    
    /**
     * The session is passed to the constructor, and everything else the dialog needs travels in
     * the arguments Bundle. The dialog reads the Bundle when it builds its view.
     */
    public static void myAccount(SFUserPopupWindow m_popupWindow, View m_view, SFCSession m_session, Activity m_activity, FragmentManager m_fragmentManager) {
        if (m_activity != null) {
            dismissPopupWindow(m_popupWindow, m_view);
            
            SFUserInfoDialog myAccountDialog = new SFUserInfoDialog(m_session);
            Bundle args = new Bundle();
            args.putInt(m_activity.getString(R.string.titleResourceId), R.string.sf_menu_my_account);
            args.putInt(m_activity.getString(R.string.dialogLayoutResourceId), R.layout.sf_dialog_my_account);
            // These are ids of dp integer resources, and the dialog converts them to pixels only
            // on tablets.
            args.putInt(m_activity.getString(R.string.tabletDialogWidthResourceId), R.integer.dialog_my_account_width_in_dp);
            args.putInt(m_activity.getString(R.string.tabletDialogHeightResourceId), R.integer.dialog_my_account_height_in_dp);
            args.putString(m_activity.getString(R.string.dialogType), m_activity.getString(R.string.sf_dialog_type_value_my_account));
            myAccountDialog.setArguments(args);
            myAccountDialog.show(m_fragmentManager, m_activity.getString(R.string.sf_menu_my_account));
        }
    }

    public static void login(SFUserPopupWindow m_popupWindow, View m_view, Activity m_activity) {
        if (m_activity != null) {
            dismissPopupWindow(m_popupWindow, m_view);
            Intent intent = new Intent(m_activity, SFLoginActivity.class);
            // The request code 211 comes back in the activity's onActivityResult, where it tells
            // this result apart from the 207 order-history and 208 promotion requests.
            m_activity.startActivityForResult(intent, 211);
        }
    }
    
    public static void myOrder(SFUserPopupWindow m_popupWindow, View m_view, Activity m_activity) {
        if (m_activity != null) {
            dismissPopupWindow(m_popupWindow, m_view);
            
            Intent intent = new Intent(m_activity, SFOrderHistoryActivity.class);
            m_activity.startActivityForResult(intent, 207);
        }
    }
    
    /**
     * Does nothing for a null popup. Otherwise the popup is anchored to m_view and then dismissed.
     */
    public static void dismissPopupWindow(SFUserPopupWindow m_popupWindow, View m_view) {
        if (m_popupWindow != null) {
            m_popupWindow.showAsDropDown(m_view);
            m_popupWindow.dismiss();
        }
    }
    
    /**
     * select province
     */
    public static void provinceSelected(String[] provinces, TextView m_tvProvince, TextView m_tvCity, List<SFProvinceAndCity> provinceAndCities, 
            Activity mActivity, FragmentManager mFragmentManager) {
        
        // Both text views go to the dialog along with the province list and the province-city
        // data.
        if (mActivity  != null) {
            SFCustomDialog provinceCustomDialog = new SFCustomDialog(provinces, m_tvProvince, m_tvCity, provinceAndCities);
            Bundle args = new Bundle();
            args.putInt(mActivity.getString(R.string.titleResourceId), R.string.sf_order_shipping_address_select_province_txt);
            // All four picker dialogs share the quantity-select layout and its tablet size. They
            // differ only in title, dialog type and constructor arguments.
            args.putInt(mActivity.getString(R.string.dialogLayoutResourceId), R.layout.sf_dialog_quantity_select);
            args.putInt(mActivity.getString(R.string.tabletDialogWidthResourceId), R.integer.dialog_select_quantity_width_in_dp);
            args.putInt(mActivity.getString(R.string.tabletDialogHeightResourceId), R.integer.dialog_select_quantity_height_in_dp);
            args.putString(mActivity.getString(R.string.dialogType), mActivity.getString(R.string.dialog_type_value_province));
            provinceCustomDialog.setArguments(args);
            provinceCustomDialog.show(mFragmentManager, mActivity.getString(R.string.sf_order_shipping_address_select_province_txt));
        }
    }
    
    
    /**
     * select city
     */
    public static void citySelected(String[] cityData, TextView m_tvCity, Activity mActivity, FragmentManager mFragmentManager) {
        
        if (mActivity  != null) {
            // Only the city text view is passed here, unlike the province picker, which receives
            // both views and the province-city data.
            SFCustomDialog selectCityCCustomDialog = new SFCustomDialog(cityData, m_tvCity);
            Bundle args = new Bundle();
            args.putInt(mActivity.getString(R.string.titleResourceId), R.string.sf_order_shipping_address_select_city_txt);
            args.putInt(mActivity.getString(R.string.dialogLayoutResourceId), R.layout.sf_dialog_quantity_select);
            args.putInt(mActivity.getString(R.string.tabletDialogWidthResourceId), R.integer.dialog_select_quantity_width_in_dp);
            args.putInt(mActivity.getString(R.string.tabletDialogHeightResourceId), R.integer.dialog_select_quantity_height_in_dp);
            args.putString(mActivity.getString(R.string.dialogType), mActivity.getString(R.string.dialog_type_value_city));
            selectCityCCustomDialog.setArguments(args);
            selectCityCCustomDialog.show(mFragmentManager, mActivity.getString(R.string.sf_order_shipping_address_select_city_txt));
        }
    }
    
    
    /**select quantity
     * 
     */
    public static void quantitySelected(Activity mActivity, FragmentManager mFragmentManager) {
        
        if (mActivity  != null) {
            // Uses the no-argument constructor, so everything this picker gets comes from the
            // Bundle.
            SFCustomDialog quantitySelectedCustomDialog = new SFCustomDialog();
            Bundle args = new Bundle();
            args.putInt(mActivity.getString(R.string.titleResourceId), R.string.sf_order_select_quantity_txt);
            args.putInt(mActivity.getString(R.string.dialogLayoutResourceId), R.layout.sf_dialog_quantity_select);
            args.putInt(mActivity.getString(R.string.tabletDialogWidthResourceId), R.integer.dialog_select_quantity_width_in_dp);
            args.putInt(mActivity.getString(R.string.tabletDialogHeightResourceId), R.integer.dialog_select_quantity_height_in_dp);
            args.putString(mActivity.getString(R.string.dialogType), mActivity.getString(R.string.dialog_type_value_quantity));
            quantitySelectedCustomDialog.setArguments(args);
            quantitySelectedCustomDialog.show(mFragmentManager, mActivity.getString(R.string.sf_order_select_quantity_txt));
        }
    }
    
    
    /**
     * select payment
     */
    public static void paymentSelected(Activity mActivity, FragmentManager mFragmentManager, String cod) {
        
        if (mActivity  != null) {
            // The cod value goes only to the constructor and is not placed in the Bundle.
            SFCustomDialog paymentSelectedCustomDialog = new SFCustomDialog(cod);
            Bundle args = new Bundle();
            args.putInt(mActivity.getString(R.string.titleResourceId), R.string.sf_order_review_select_payment_method);
            args.putInt(mActivity.getString(R.string.dialogLayoutResourceId), R.layout.sf_dialog_quantity_select);
            args.putInt(mActivity.getString(R.string.tabletDialogWidthResourceId), R.integer.dialog_select_quantity_width_in_dp);
            args.putInt(mActivity.getString(R.string.tabletDialogHeightResourceId), R.integer.dialog_select_quantity_height_in_dp);
            args.putString(mActivity.getString(R.string.dialogType), mActivity.getString(R.string.dialog_type_value_payment_method));
            paymentSelectedCustomDialog.setArguments(args);
            paymentSelectedCustomDialog.show(mFragmentManager, mActivity.getString(R.string.sf_order_review_select_payment_method));
        }
    }
    
    
    /**
     * Unlike the other handlers, this one does not check context for null and does not close a
     * popup. It builds the upgrade dialog directly with the session, promotion and address.
     */
    public static void userUpgrade(Context context, SFCSession session, SFPromoDetail promoDetail, 
            PublisherOrderAddress address, FragmentManager fragmentManager) {
        
        SFUpgradeAcctDialog userUpgradeAcctDialog = new SFUpgradeAcctDialog(context, session, promoDetail, address);
        userUpgradeAcctDialog.show(fragmentManager, context.getString(R.string.sf_acct_upgrade_dialog_title));
    }
    
}
