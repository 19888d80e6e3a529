/*
 * On-screen numeric keypad that builds an amount as text and reports each change. Digit,
 * double-zero, point and clear keys edit inputBuffer, then refreshAmount normalizes it and sends
 * the result to NumberClickListener.onAmountChanged; the settle key only calls onSettle.
 * Normalization drops leading zero strings, keeps at most two characters after the point, and caps
 * an amount without a point at six characters. The key characters come from string resources, so
 * the buffer is compared with the same resources it was built from.
 */
package com.dornemex.youshang.android.sale.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;

import java.math.BigDecimal;

public class SaleKeyboardLayout extends FrameLayout implements View.OnClickListener {

    private TextView textOne, textTwo, textThree, textFour, textFive, textSix,
            textSeven, textEight, textNine, textZero, textZeroZero, textPoint;

    private ImageView clearButton;

    private TextView settleButton;

    /**
     * The amount as typed; getAmount parses it on demand through DecimalUtils.
     */
    private StringBuffer inputBuffer;

    private Context context;

    private NumberClickListener listener;

    public SaleKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_sale_keyboard, this);
        initBuffer();

        bindViews();
    }

    private void initBuffer() {
        inputBuffer = new StringBuffer();
    }

    /**
     * Replaces the buffer as is: no normalization runs and onAmountChanged is not called, so the
     * listener hears nothing until the next key press.
     */
    public void setAmount(String amount) {
        inputBuffer.delete(0, inputBuffer.length());
        inputBuffer.append(amount);
    }

    /**
     * Parses the current buffer on each call; what an empty or partial entry becomes is decided by
     * DecimalUtils.toBigDecimal.
     */
    public BigDecimal getAmount() {
        return DecimalUtils.toBigDecimal(inputBuffer.toString());
    }

    private void bindViews() {
        textOne = (TextView) findViewById(R.id.text_one);
        textTwo = (TextView) findViewById(R.id.text_two);
        textThree = (TextView) findViewById(R.id.text_three);
        textFour = (TextView) findViewById(R.id.text_four);
        textFive = (TextView) findViewById(R.id.text_five);
        textSix = (TextView) findViewById(R.id.text_six);
        textSeven = (TextView) findViewById(R.id.text_seven);
        textEight = (TextView) findViewById(R.id.text_eight);
        textNine = (TextView) findViewById(R.id.text_nine);
        textZero = (TextView) findViewById(R.id.text_zero);
        textZeroZero = (TextView) findViewById(R.id.text_zero_zero);
        textPoint = (TextView) findViewById(R.id.text_point);
        clearButton = (ImageView) findViewById(R.id.text_c);
        settleButton = (TextView) findViewById(R.id.text_sett_acct);

        textOne.setOnClickListener(this);
        textTwo.setOnClickListener(this);
        textThree.setOnClickListener(this);
        textFour.setOnClickListener(this);
        textFive.setOnClickListener(this);
        textSix.setOnClickListener(this);
        textSeven.setOnClickListener(this);
        textEight.setOnClickListener(this);
        textNine.setOnClickListener(this);
        textZero.setOnClickListener(this);
        textZeroZero.setOnClickListener(this);
        textPoint.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        settleButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_point:
                // A second point is refused and nothing is reported. On an empty buffer the
                // zero_point string is appended instead of the bare point, so pressing the point
                // first never leaves the point at the start.
                if (!inputBuffer.toString().contains(
                        context.getString(R.string.point))) {
                    if (inputBuffer.toString().equals("")) {
                        inputBuffer.append(context
                                .getString(R.string.zero_point));
                    } else {
                        inputBuffer.append(context.getString(R.string.point));
                    }
                    refreshAmount();
                }
                break;

            case R.id.text_c:
                // Deletes the last character. Emptying the buffer puts the zero string back, so
                // the display never goes blank after a clear; a clear on an already empty buffer
                // does nothing and reports nothing.
                if (inputBuffer.toString().length() > 0) {
                    inputBuffer.delete(inputBuffer.length() - 1,
                            inputBuffer.length());
                    if (inputBuffer.toString().length() == 0) {
                        inputBuffer.append(context.getString(R.string.zero));
                    }

                    refreshAmount();
                }
                break;


            // Settle does not touch the buffer; the host reads the amount itself, for example
            // through getAmount.
            case R.id.text_sett_acct:
                if (listener != null) {
                    listener.onSettle();
                }
                break;

            // Every key appends first and refreshAmount trims afterwards, so a press beyond the
            // limits is appended and then cut, and the reported amount stays the same.
            case R.id.text_zero_zero:
                inputBuffer.append(context.getString(R.string.zero_zero));
                refreshAmount();
                break;
            case R.id.text_one:
                inputBuffer.append(context.getString(R.string.one));
                refreshAmount();
                break;
            case R.id.text_two:
                inputBuffer.append(context.getString(R.string.two));
                refreshAmount();
                break;
            case R.id.text_three:
                inputBuffer.append(context.getString(R.string.three));
                refreshAmount();
                break;
            case R.id.text_four:
                inputBuffer.append(context.getString(R.string.four));
                refreshAmount();
                break;
            case R.id.text_five:
                inputBuffer.append(context.getString(R.string.five));
                refreshAmount();
                break;
            case R.id.text_six:
                inputBuffer.append(context.getString(R.string.six));
                refreshAmount();
                break;
            case R.id.text_seven:
                inputBuffer.append(context.getString(R.string.seven));
                refreshAmount();
                break;
            case R.id.text_eight:
                inputBuffer.append(context.getString(R.string.eight));
                refreshAmount();
                break;
            case R.id.text_nine:
                inputBuffer.append(context.getString(R.string.nine));
                refreshAmount();
                break;
            case R.id.text_zero:
                inputBuffer.append(context.getString(R.string.zero));
                refreshAmount();
                break;
        }
    }

    private void refreshAmount() {
        // Strips the first character while the buffer starts with the zero string, unless the
        // buffer is exactly the zero string or starts with zero_point; this drops leading zeros
        // but keeps a lone zero and a zero before the point.
        while (!inputBuffer.toString().equals(context.getString(R.string.zero))
                && inputBuffer.toString().startsWith(
                context.getString(R.string.zero))
                && !inputBuffer.toString().startsWith(
                context.getString(R.string.zero_point))) {
            inputBuffer.delete(0, 1);
        }

        if (inputBuffer.toString().contains(context.getString(R.string.point))) {
            int point = inputBuffer.toString().indexOf(
                    context.getString(R.string.point));
            // Truncation keeps the characters up to index point + 2: with the point at index 3 in
            // a 7-character buffer, index 6 onward is removed, leaving 6 characters. A point at
            // index 0 is left untrimmed.
            if (point > 0) {
                if (point + 3 < inputBuffer.toString().length()) {
                    inputBuffer.delete(point + 3, inputBuffer.toString()
                            .length());
                }
            }
        } else {
            // Without a point the buffer is capped at six characters: a seventh digit is appended
            // and then removed again.
            if (inputBuffer.toString().length() > 6) {
                inputBuffer.delete(6, inputBuffer.toString().length());
            }
        }

        // The listener receives the normalized text, even when trimming left it the same as
        // before.
        if (listener != null) {
            listener.onAmountChanged(inputBuffer.toString());
        }
    }

    /**
     * Toggles both clickable and enabled on all digit, point and clear keys; the settle key is not
     * changed, so onSettle can still fire while input is locked.
     */
    public void setClickEnable(boolean enable) {
        if (enable) {
            textOne.setClickable(true);
            textTwo.setClickable(true);
            textThree.setClickable(true);
            textFour.setClickable(true);
            textFive.setClickable(true);
            textSix.setClickable(true);
            textSeven.setClickable(true);
            textEight.setClickable(true);
            textNine.setClickable(true);
            textZero.setClickable(true);
            textZeroZero.setClickable(true);
            textPoint.setClickable(true);
            clearButton.setClickable(true);
            textOne.setEnabled(true);
            textTwo.setEnabled(true);
            textThree.setEnabled(true);
            textFour.setEnabled(true);
            textFive.setEnabled(true);
            textSix.setEnabled(true);
            textSeven.setEnabled(true);
            textEight.setEnabled(true);
            textNine.setEnabled(true);
            textZero.setEnabled(true);
            textZeroZero.setEnabled(true);
            textPoint.setEnabled(true);
            clearButton.setEnabled(true);
        } else {
            textOne.setClickable(false);
            textTwo.setClickable(false);
            textThree.setClickable(false);
            textFour.setClickable(false);
            textFive.setClickable(false);
            textSix.setClickable(false);
            textSeven.setClickable(false);
            textEight.setClickable(false);
            textNine.setClickable(false);
            textZero.setClickable(false);
            textZeroZero.setClickable(false);
            textPoint.setClickable(false);
            clearButton.setClickable(false);
            textOne.setEnabled(false);
            textTwo.setEnabled(false);
            textThree.setEnabled(false);
            textFour.setEnabled(false);
            textFive.setEnabled(false);
            textSix.setEnabled(false);
            textSeven.setEnabled(false);
            textEight.setEnabled(false);
            textNine.setEnabled(false);
            textZero.setEnabled(false);
            textZeroZero.setEnabled(false);
            textPoint.setEnabled(false);
            clearButton.setEnabled(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Replaces any earlier listener; null turns off both amount and settle callbacks.
     */
    public void setNumberClickListener(NumberClickListener numberListener) {
        listener = numberListener;
    }

    public interface NumberClickListener {
        void onAmountChanged(String text);

        void onSettle();
    }

}
