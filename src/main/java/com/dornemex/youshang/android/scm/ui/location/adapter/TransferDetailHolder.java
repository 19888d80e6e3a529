/*
 * Caches the views of one read-only transfer card so TransferDetailAdapter finds them once per
 * inflated card and reaches them through package-private fields. chooseProductListLayout is the
 * container the adapter clears and fills with product rows on each bind.
 */
package com.dornemex.youshang.android.scm.ui.location.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;

public class TransferDetailHolder {
	
	TextView inLocationTxv;
	TextView outLocationTxv;
	TextView chooseProductTxv;
	View chooseProductLayout;
    ViewGroup chooseProductListLayout ;
    
    public TransferDetailHolder(View convertView){
    	inLocationTxv = (TextView) convertView.findViewById(R.id.transfer_detail_inlocation_txv);
    	outLocationTxv = (TextView) convertView.findViewById(R.id.transfer_detail_outlocation_txv);
		chooseProductTxv = (TextView) convertView.findViewById(R.id.transfer_detail_chooseproduct_txv);
		chooseProductLayout = convertView.findViewById(R.id.transfer_detail_chooseproduct_lnlyt);
		chooseProductListLayout = (ViewGroup) convertView.findViewById(R.id.transfer_detail_chooseproduct_list_lnlyt) ;
    }
}
