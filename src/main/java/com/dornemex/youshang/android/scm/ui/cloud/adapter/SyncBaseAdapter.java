/*
 * Base for the sync list adapters. It provides a ViewHolder for two-text rows and requires each
 * subclass to accept replacement item lists.
 */
package com.dornemex.youshang.android.scm.ui.cloud.adapter;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;

import java.util.List;

public abstract class SyncBaseAdapter<T> extends BaseAdapter {
	
	protected class ViewHolder {
		protected TextView majorText; 
		protected TextView deputyText; 
		/**
		 * Looks up both text views once, so holders reused through view tags skip repeated
		 * lookups.
		 */
		public ViewHolder(View view) {
			majorText = (TextView)view.findViewById(R.id.major_text_txv);
			deputyText = (TextView)view.findViewById(R.id.deputy_text_txv);
		}
	}
	
	/**
	 * Fragments call this to swap in the whole data set.
	 */
	public abstract void updateItems(List<T> items);
}
