package com.dornemex.youshang.android.scm.ui.bill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dornemex.youshang.android.scm.ui.base.LazyFragment;

/**
 * Placeholder page behind the home screen's scan tab. The tab opens the scan screen instead of
 * showing this page, so it has no content and nothing to load.
 */
public class EmptyFragment extends LazyFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void lazyLoad() {
	}
}
