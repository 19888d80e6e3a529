/*
 * Title bar view with a back button on the left, a title and two right-side buttons, configured
 * from the custom_action_bar XML attributes. The constructor inflates the layout and applies the
 * attributes in initAttributes, then bindClickListeners forwards back and first-right taps to the
 * registered OnActionBarClickListener. That order matters because the button fields are found
 * during inflation. The second right button gets no listener here and is reached through
 * getTxtRight1, while the setters change visibility and text after creation.
 */
package com.dornemex.youshang.android.sale.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;

public class CustomActionBar extends LinearLayout {

    /**
     * onBackClick fires for the back button and onRightClick for the first right button only.
     */
    public interface OnActionBarClickListener {
        void onBackClick();

        void onRightClick();
    }

    private TextView backButton;
    private TextView titleText;
    private TextView rightButton;
    private TextView rightButton1;

    /**
     * May stay null; taps are then ignored.
     */
    private OnActionBarClickListener clickListener;

    public CustomActionBar(Context context) {
        this(context, null);
    }

    public CustomActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 初始化UI
        initAttributes(context, attrs);

        // 设置监听
        bindClickListeners();
    }

    /**
     * Can be set or replaced at any time, since the click handlers read the field on each tap.
     */
    public void setOnCustomActionBarClickListener(
            OnActionBarClickListener listener) {
        clickListener = listener;
    }

    /*
     * 初始化自定义属性列表
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Defaults: the back and first right buttons are shown, and the second right button is
        // hidden.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.custom_action_bar);
        // Attribute indices come from the scm module's R, while the layout and view ids come from
        // the sale module's R.
        boolean showRightBtn = array.getBoolean(R.styleable.custom_action_bar_cab2_show_right, true);
        boolean showLeftBtn = array.getBoolean(R.styleable.custom_action_bar_cab1_show_left, true);
        boolean showRight1Btn = array.getBoolean(R.styleable.custom_action_bar_cab3_show_right1, false);
        CharSequence backString = array.getText(R.styleable.custom_action_bar_cab7_back_text);
        CharSequence rightText = array.getText(R.styleable.custom_action_bar_cab4_right_text);
        CharSequence right1Text = array.getText(R.styleable.custom_action_bar_cab5_right1_text);
        CharSequence titleString = array.getText(R.styleable.custom_action_bar_cab0_title);
        Drawable leftIconDrawable = array.getDrawable(R.styleable.custom_action_bar_cab8_left_icon);
        Drawable rightIconDrawable = array.getDrawable(R.styleable.custom_action_bar_cab6_right_icon);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(com.dornemex.youshang.android.sale.R.layout.sale_custom_actionbar, this);

        backButton = (TextView) findViewById(com.dornemex.youshang.android.sale.R.id.txt_back);
        titleText = (TextView) findViewById(com.dornemex.youshang.android.sale.R.id.txt_title);
        rightButton = (TextView) findViewById(com.dornemex.youshang.android.sale.R.id.txt_right);
        rightButton1 = (TextView) findViewById(com.dornemex.youshang.android.sale.R.id.txt_right1);

        titleText.setText(titleString);

        // Back button: an icon or text from the attributes replaces the layout's own only when
        // given; otherwise the inflated defaults stay.
        if (showLeftBtn) {
            if (leftIconDrawable != null) {
                backButton.setCompoundDrawablesWithIntrinsicBounds(
                        leftIconDrawable, null, null, null);
            }

            if (!TextUtils.isEmpty(backString)) {
                backButton.setText(backString);
            }

            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }

        // Unlike the back button, the right button is always reset: missing text becomes an empty
        // string and a missing icon clears all compound drawables. A given icon goes on the left
        // side of the text.
        if (showRightBtn) {
            if (!TextUtils.isEmpty(rightText)) {
                rightButton.setText(rightText);
            } else {
                rightButton.setText("");
            }

            if (rightIconDrawable != null) {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(
                        rightIconDrawable, null, null, null);
            } else {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
            }

            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        // The second right button takes text only; it has no icon attribute.
        if (showRight1Btn) {
            if (!TextUtils.isEmpty(right1Text)) {
                rightButton1.setText(right1Text);
            } else {
                rightButton1.setText("");
            }

            rightButton1.setVisibility(View.VISIBLE);
        } else {
            rightButton1.setVisibility(View.GONE);
        }

        // The TypedArray is recycled only after every attribute has been read, as the framework
        // requires.
        array.recycle();
    }

    public void setTxtTitle(String text) {
        titleText.setText(text);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden button gives up its space in the layout.
     */
    public void setLeftBtnVisible(boolean show) {
        if (show) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    public void setRightBtnVisible(boolean visible) {
        if (visible) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    public void setLeftBtnText(String text) {
        backButton.setText(text);
    }

    public void setRightBtnText(String text) {
        rightButton.setText(text);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onBackClick();
            }

        });

        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRightClick();
                }
            }

        });
    }

    public TextView getTxtTitle() {
        return titleText;
    }

    /**
     * Exposes the second right button so the host can attach its own click listener and set its
     * text, since this class binds none to it.
     */
    public TextView getTxtRight1() {
        return rightButton1;
    }
}
