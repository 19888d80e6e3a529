/*
 * Caches the views of one editable transfer card so TransferEditAdapter finds them once per
 * inflated card through package-private fields. The adapter animates cardLayout on delete, shows
 * titleDeleteTxv on every card but the first, and gives the three clickable layouts to
 * ItemClickListener, which tells them apart by the same ids looked up here.
 * chooseProductListLayout receives the product rows, and chooseProductTxv shows their total.
 */
package com.dornemex.youshang.android.scm.ui.location.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;

public class TransferEditHolder {
	/**
	 * The whole card, the view the delete animation runs on.
	 */
	LinearLayout cardLayout;
	TextView titleLabel;
	TextView titleDeleteTxv;
	TextView inLocationTxv;
	TextView outLocationTxv;
	
	/**
	 * Tappable areas sharing one listener per bind; their ids decide which callback fires.
	 */
	View inLocationLayout;
	View outLocationLayout;
	
	View chooseProductLayout;
	TextView chooseProductTxv;
    ViewGroup chooseProductListLayout ;
    
    public TransferEditHolder(View convertView) {
    	cardLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_card);
    	titleLabel = (TextView) convertView.findViewById(R.id.tv_title_label);
		titleDeleteTxv = (TextView) convertView.findViewById(R.id.tv_title_delete);
    	inLocationTxv = (TextView) convertView.findViewById(R.id.transfer_edit_inlocation_txv);
    	outLocationTxv = (TextView) convertView.findViewById(R.id.transfer_edit_outlocation_txv);
    	inLocationLayout = convertView.findViewById(R.id.transfer_edit_inlocation_lnlyt);
    	outLocationLayout = convertView.findViewById(R.id.transfer_edit_outlocation_lnlyt);
		chooseProductLayout = convertView.findViewById(R.id.transfer_edit_chooseproduct_lnlyt);
		chooseProductTxv = (TextView) convertView.findViewById(R.id.transfer_edit_chooseproduct_txv);
		chooseProductListLayout = (ViewGroup) convertView.findViewById(R.id.transfer_edit_chooseproduct_list_lnlyt);
	}
}
