/*
 * Backs a ListView of backups, one row per BackupInfo, showing its file name, creation date and a
 * size text built by formatSize. Rows are recycled through the ViewHolder kept in each view's tag,
 * so findViewById runs only when a row is first inflated. Items and ids come straight from the
 * list the adapter was given.
 */
package com.dornemex.youshang.android.scm.ui.backup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.backup.BackupInfo;

import java.util.ArrayList;
import java.util.List;

public class BackupListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<BackupInfo> backupInfos;

	@Override
	public Object getItem(int position) {
		return getBackupInfo(position);
	}

	public BackupListAdapter(Context context, List<BackupInfo> backupInfos) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// A null or empty list is replaced by a new empty one so getCount never meets null; a
		// non-empty list is kept by reference, so later changes to it change what the adapter
		// returns.
		if (backupInfos == null || backupInfos.isEmpty()) {
			this.backupInfos = new ArrayList<BackupInfo>();
		} else {
			this.backupInfos = backupInfos;
		}
	}

	@Override
	public int getCount() {
		return backupInfos.size();
	}

	public BackupInfo getBackupInfo(int position) {
		return backupInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the backup's own id rather than its position.
		return backupInfos.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.backup_list_item, null);
			viewHolder.fileNameTxv = (TextView) convertView
					.findViewById(R.id.tv_filename);
			viewHolder.createDateTxv = (TextView) convertView
					.findViewById(R.id.tv_create_date);
			viewHolder.sizeTxv = (TextView) convertView.findViewById(R.id.tv_size);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BackupInfo backupInfo = getBackupInfo(position);
		viewHolder.fileNameTxv.setText(backupInfo.getFilename());
		if (backupInfo.getCreateDate() != null) {
		    viewHolder.createDateTxv.setText(DateUtils.formatDate(backupInfo.getCreateDate()));
		} else {
		    viewHolder.createDateTxv.setText("");
		}
		viewHolder.sizeTxv.setText(formatSize(backupInfo.getSize()));
		return convertView;
	}
	
	/**
	 * Picks the largest unit the size reaches and divides as float: 512 gives 512 B, 1536 gives
	 * 1.50 KB, 5242880 gives 5.00 MB. String.format uses the default locale, so the decimal mark
	 * may differ.
	 */
	private String formatSize(long size) {
		long MB = 1 * 1024 * 1024;
		long GB = 1 * MB * 1024;
		if (size < 1024) {
			return String.format("%d B", (int)size);
		} else if (size < MB) {
			return String.format("%.2f KB", ((float)size / 1024));
		} else if (size < GB) {
			return String.format("%.2f MB", ((float)size / MB));
		} else {
			return String.format("%.2f GB", ((float)size / GB));
		}
	}

	class ViewHolder {
		TextView fileNameTxv;
		TextView sizeTxv;
		TextView createDateTxv;
	}
}
