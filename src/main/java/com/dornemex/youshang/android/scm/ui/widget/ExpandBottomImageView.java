/*
 * ImageView that always drops its padding, uses the expand-bottom selector as background and is
 * clickable, because the two shorter constructors chain into the three-argument one, which calls
 * initView.
 */
package com.dornemex.youshang.android.scm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dornemex.youshang.android.scm.R;

/**
 * 使用展开背景、可点击的自定义ImageView
 * 
 */
public class ExpandBottomImageView extends ImageView{

	public ExpandBottomImageView(Context context) {
		this(context, null);
	}

	public ExpandBottomImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExpandBottomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		//初始化属性以及View
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs){
		// Runs after super, so padding given in XML attributes is overwritten with zero.
		setPadding(0, 0, 0, 0);
		setBackgroundResource(R.drawable.bg_expand_bottom_selector);
		setClickable(true);
	}
	
}
