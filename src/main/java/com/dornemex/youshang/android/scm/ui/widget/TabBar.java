/*
 * A horizontal RadioGroup whose children are added in order by addTab (radio buttons) and
 * addImageTab (clickable images), each taking an equal weighted slot. Every child gets id 1000
 * plus its position, so the checked-change callback can turn an id back into a position. That
 * callback forwards both the id and the position to an optional OnTabChangeListener, which also
 * receives image clicks. A radio button added first is checked at once.
 */
package com.dornemex.youshang.android.scm.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dornemex.youshang.android.scm.R;

/**
 * 自定义RadioGroup，可添加RadioButton和ImageView
 * 
 */
public class TabBar extends RadioGroup {

	private Context context;
	private int tabCount = 0;
	private OnTabChangeListener listener;

	private int checkedIndex = 0;

	public TabBar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Relies on ids being 1000 plus position: checking the third child (id 1002) gives
				// index 2.
				checkedIndex = checkedId - 1000;
				if (listener != null) {
					listener.onTabChanged(group, checkedId, checkedIndex);
				}
			}
		});

	}

	public TabBar addTab(int iconId, int resId) {
		RadioButton button = (RadioButton) LayoutInflater.from(context)
				.inflate(R.layout.home_tab_item_view, null);
		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		button.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(iconId), null, null);
		button.setText(resId);
		// The id encodes the position, and image tabs use positions too, so indexes count both
		// kinds of child.
		button.setId(1000 + tabCount);
		addView(button, tabCount, layoutParams);

		if (tabCount == 0) {
			checkedIndex = 0;
			button.setChecked(true);
		}

		tabCount++;

		return this;
	}

	// 可添加一个ImageView
	public TabBar addImageTab(int iconId) {
		ImageView image = new ImageView(this.getContext());
		image.setImageResource(iconId);
		image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewClick(v);
                }
            }

        });
		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		layoutParams.topMargin = 15;
		layoutParams.bottomMargin = 15;
		image.setId(1000 + tabCount);
		addView(image, tabCount, layoutParams);
		if (tabCount == 0) {
			checkedIndex = 0;
		}
		tabCount++;

		return this;
	}

	public void selectTab(int index) {
		if (checkedIndex != index) {
			// The index is a child position. An image tab at that position throws
			// ClassCastException, and nothing happens when the index is already checked.
			View view = getChildAt(index);
			if (view instanceof RadioButton) {
				RadioButton radioButton = (RadioButton) view;
				radioButton.setChecked(true);
			} else {
				throw new ClassCastException("Only support RadioButton.");
			}
		}
	}

	public int getCount() {
		return tabCount;
	}

	public interface OnTabChangeListener {
		void onTabChanged(RadioGroup group, int checkedId, int checkedIndex);
		void onViewClick(View view);
	}

	public void setOnCheckedChangeListenerExt(OnTabChangeListener listener) {
		this.listener = listener;
	}
}
