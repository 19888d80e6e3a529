package com.dornemex.youshang.android.scm.ui.base;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;

/**
 * A BaseFragment that holds the shared DatabaseHelper, taken on first use and released when the
 * fragment is destroyed.
 */
public abstract class OrmLiteSupportFragment extends BaseFragment {

	private DatabaseHelper mHelper;

	protected DatabaseHelper getDatabaseHelper() {
		if (mHelper == null) {
			mHelper = DatabaseHelper.getDatabaseHelper(getActivity().getApplicationContext());
		}
		return mHelper;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			OpenHelperManager.releaseHelper();
			mHelper = null;
		}
	}
}
