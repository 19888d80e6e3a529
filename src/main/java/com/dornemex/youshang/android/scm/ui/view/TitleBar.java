/*
 * Builds a title bar from a layout with a title and a left and a right button, each button having
 * a text view and an image view, and configures it from styled XML attributes. The constructor
 * first inflates and configures the views in applyAttributes, then wires the clicks. Clicks on
 * either left view go to the registered listener's leftClick, and clicks on either right view go
 * to rightClick. The listener is read at click time, so it may be set after construction. Setters
 * change text, images, visibility and the inner root's background.
 */
package com.dornemex.youshang.android.scm.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.display.DisplayUtil;
import com.dornemex.youshang.android.scm.R;

/**
 * type L左按钮,M中间文字,R右按钮
 */
public class TitleBar extends RelativeLayout {
	public static enum Arrow {
		L, M, R
	}

	private View rootView;

	protected TextView leftButtonText;
	protected ImageView leftButtonIcon;
	protected TextView rightButtonText;
	protected ImageView rightButtonIcon;
	protected TextView titleText;

	private int defaultWidthDp = 150;
	private int defaultHeightDp = 32;

	public TitleBar(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		// Must run before bindClickListeners, which uses the view fields assigned here.
		applyAttributes(context, attributeSet);
		bindClickListeners();
	}

	private void applyAttributes(Context context, AttributeSet attributeSet) {

        // Values are read by raw index within this styleable, so the indices below must follow the
        // attribute order declared for it.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                R.styleable.x_action_bar);

        boolean bLeftShow = typedArray.getBoolean(0, true);

        Drawable leftButtonBackground = typedArray.getDrawable(1);
        typedArray.getDrawable(2);
        Drawable rightButtonImage = typedArray.getDrawable(4);
        CharSequence rightButtonText = typedArray.getText(5);
        CharSequence title = typedArray.getText(3);
        // Falls back to the actionbar_bg color resource when index 6 is not set.
        int bgColor = typedArray.getColor(
                6,
                getResources().getColor(
                        R.color.actionbar_bg));

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root attaches the inflated layout as a child of this bar, which is
        // why the views below are found inside it.
        View view = layoutInflater.inflate(
                R.layout.view_x_titlebar, this);

        this.leftButtonText = (TextView) view
                .findViewById(R.id.title_bar_left);
        this.leftButtonIcon = (ImageView) view
                .findViewById(R.id.iv_title_bar_left);

        this.rightButtonText = (TextView) view
                .findViewById(R.id.title_bar_right);
        this.rightButtonIcon = (ImageView) view
                .findViewById(R.id.iv_title_bar_right);

        this.titleText = (TextView) view.findViewById(R.id.title_bar_title);

        this.rootView = (View) view
                .findViewById(R.id.root_view);
        this.rootView.setBackgroundColor(bgColor);
        // A shown left button gets the default selector background unless the attribute supplies
        // one. A hidden left button instead gives the title a 10 dp left padding.
        if (bLeftShow) {
            this.leftButtonText.setVisibility(View.VISIBLE);
            if (leftButtonBackground == null) {
                this.leftButtonText
                        .setBackgroundResource(R.drawable.selector_actionbar_back_btn);
            } else {
                this.leftButtonText
                        .setBackgroundDrawable(leftButtonBackground);
            }
        } else {
            this.leftButtonText.setVisibility(View.GONE);
            this.titleText.setPadding(
                    DisplayUtil.dpToPx(getContext(), 10.0F), 0, 0, 0);
        }

        // An image takes priority over text. With an image, the right text view is shown and uses
        // the image as its background. With only text, the text is set and visibility stays as the
        // layout gives it. With neither, the right text view is gone.
        if (rightButtonImage != null) {
            this.rightButtonText.setVisibility(View.VISIBLE);
            this.rightButtonText.setBackgroundDrawable(rightButtonImage);
        } else if (!TextUtils.isEmpty(rightButtonText)) {
            this.rightButtonText.setText(rightButtonText);
        } else {
            if (rightButtonImage == null && TextUtils.isEmpty(rightButtonText))
                this.rightButtonText.setVisibility(View.GONE);
        }

        titleText.setText(title);

        // Returns the TypedArray for reuse, so it must not be read after this point.
        typedArray.recycle();

    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	private void bindClickListeners() {
		// Each handler checks for null, so a click before a listener is set does nothing.
		this.leftButtonText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (titleBarClickListener != null)
					titleBarClickListener.leftClick(v);
			}
		});

		this.leftButtonIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (titleBarClickListener != null)
					titleBarClickListener.leftClick(v);
			}
		});

		this.rightButtonText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (titleBarClickListener != null)
					titleBarClickListener.rightClick(v);
			}
		});
		this.rightButtonIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (titleBarClickListener != null)
					titleBarClickListener.rightClick(v);
			}
		});
	}

	@Override
	public void setBackgroundColor(int color) {
		this.rootView.setBackgroundColor(color);
	}

	/**
	 * 设置左键的文本
	 */
	public void setLeftButtonText(int textId) {
		this.leftButtonText.setText(textId);
	}

	/**
	 * 设置右键的文本
	 */
	public void setRightButtonText(int textId) {
		this.rightButtonText.setText(textId);
	}

	/**
	 * 设置标题
	 */
	public void setTitle(int title) {
		this.titleText.setText(title);
	}

	/**
	 * 设置左键文本
	 * 
	 * @param title
	 *            文本
	 */
	public void setLeftButtonText(CharSequence title) {
		this.leftButtonText.setText(title);
	}

	/**
	 * 设置左键图片
	 */
	public void setLeftButtonBackground(int res) {
		// Shows the left image view and sets its image; the left text view is left unchanged.
		this.leftButtonIcon.setVisibility(View.VISIBLE);
		this.leftButtonIcon.setImageResource(res);
	}

	/**
	 * 设置右键文本
	 * 
	 * @param title
	 *            文本
	 */
	public void setRightButtonText(CharSequence title) {
		this.rightButtonText.setText(title);
	}

	/**
	 * 设置右键图片
	 */
	public void setRightButtonBackground(int res) {
		this.rightButtonIcon.setVisibility(View.VISIBLE);
		this.rightButtonIcon.setImageResource(res);
	}

	/**
	 * 设置标题
	 */
	public void setTitle(CharSequence title) {
		this.titleText.setText(title);
	}

	public void setLeftButtonVisible(int visible) {
		// Takes a View visibility constant and affects only the text view; the icon keeps its own
		// visibility.
		this.leftButtonText.setVisibility(visible);
	}

	public void setRightButtonVisible(int visible) {
		this.rightButtonText.setVisibility(visible);
	}

	public static interface OnTitleBarArrowClickListener {
	}

	/**
	 * titlebar点击事件
	 */
	public static interface OnTitleBarClickListener {
		public void leftClick(View view);

		public void rightClick(View view);
	}

	private OnTitleBarClickListener titleBarClickListener;

	private OnTitleBarArrowClickListener arrowClickListener;

	public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
		this.titleBarClickListener = listener;
	}

    public void setOnTitleBarArrowClickListener(OnTitleBarArrowClickListener l) {
        this.arrowClickListener = l;
    }

}
