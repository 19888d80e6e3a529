/*
 * Draws a vertical column of letters, maps touches on it to an entry, and reports each newly
 * touched entry to a listener and an optional TextView. selectedIndex links drawing and touch
 * handling: it marks the highlighted entry and is -1 while nothing is pressed. In shadow mode the
 * bar is hidden by animation when idle, fades in on touch down and fades out on release. The
 * attribute constructor keeps a counter in the default SharedPreferences, so show() runs
 * automatically on only the first eight constructions.
 */
package com.dornemex.youshang.view.sortview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dornemex.sdk.Resources;

public class SideBar extends View {
	/* 排序字母表 */
	public String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
								"J", "K", "L", "M", "N", "O", "P", "Q", "R",
								"S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private TextView textView; // 显示具体字母按下时的文本

    private OnTouchingLetterChangedListener listener;
    private int selectedIndex = -1; // 当前选项的位置
    private boolean shadowMode = true; // 是否为阴影模式，即在无操作时是否隐藏该侧边栏
    private Paint paint = new Paint(); // 画笔

    public SideBar(Context context) {
        super(context);
        // This constructor reads no attributes and no counter; shadowMode is already true because
        // field initializers run before the constructor body.
        if(shadowMode)
        	fadeDisappear(); // 直接进入View时此控件无可见状态
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 自动显示SideBar
     */
    public void show() {
    	fadeIn();
    	setBackgroundResource(Resources.Drawable2.sidebar_background);
        // The check runs 1800 ms later on the main thread; if a letter is being pressed then,
        // selectedIndex is not -1 and this check does not fade the bar out.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(selectedIndex == -1) {
                	fadeOut();
                }
            }
        }, 1800);
    }

    private void setLetterList(boolean startArrow) {
        if(startArrow) {
        	// Prepends an arrow entry, so the list grows from 27 to 28 entries and every letter's
        	// index shifts by one.
        	letters = new String[] { "↑", "A", "B", "C", "D", "E", "F", "G", "H", "I",
    				"J", "K", "L", "M", "N", "O", "P", "Q", "R",
    				"S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
        }
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Resources.Styleable.SideBar, 0, 0);
        boolean startArrow = false;
        try {
			startArrow = a.getBoolean(Resources.Styleable.SideBar_isStartArrow, false);
		} finally {
			a.recycle();
		}
        setLetterList(startArrow);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The counter is shared by every SideBar through the default preferences: values 0 to 7
        // are incremented and trigger show(), so the ninth and later constructions only run the
        // disappear animation.
        int showTimes = sp.getInt("sidebar_showtimes", 0);
        if(showTimes < 8) {
            sp.edit().putInt("sidebar_showtimes", ++showTimes).commit();
            show();
        } else if(shadowMode) {
        	fadeDisappear();
        }
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight(); // 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Integer division: for height 540 and 27 entries each row is 20 px; for 550 it is still
        // 20, leaving the remainder blank at the bottom.
        float singleHeight = height / letters.length;// 获取每一个字母的高度

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.rgb(100, 100, 100));// 这是字的颜色
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(20);
            // 选中的状态
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(letters[i]) / 2; // x坐标
            // yPos is the text baseline at the bottom of row i; with 20 px rows, entry 0 sits at
            // 20 and entry 26 at 540.
            float yPos = singleHeight * i + singleHeight; // y坐标
            canvas.drawText(letters[i], xPos, yPos, paint);
            paint.reset();// 重置画笔
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false while GONE leaves the touch for other views; otherwise the event is
        // always consumed.
        if(getVisibility() == View.GONE) {
        	return false;
        }
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelected = selectedIndex;
        final OnTouchingLetterChangedListener listener = SideBar.this.listener;
        // Maps the touch to a row by proportion: with height 540 and 27 entries, y = 100 gives
        // (int) 5.0 = 5, which is F; y at or below the bottom gives 27 or more, which the range
        // check rejects.
        final int c = (int) (y / getHeight() * letters.length);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if(shadowMode)
            	fadeIn();
        // ACTION_DOWN falls through into this branch, so the first touch both fades the bar in and
        // selects an entry; move events are handled here too.
        default:
        	setBackgroundResource(Resources.Drawable2.sidebar_background);
            // The listener and TextView fire only when the row changes, so a finger held on one
            // letter reports it once.
            if (oldSelected != c && c >= 0 && c < letters.length) {
                if (listener != null) {
                    listener.onTouchingLetterChanged(letters[c]);
                }
                if (textView != null) {
                    textView.setText(letters[c]);
                    textView.setVisibility(View.VISIBLE);
                }

                selectedIndex = c;
                invalidate();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        	// Outside shadow mode the bar is not faded out, so its background is cleared to
        	// transparent instead.
        	if(!shadowMode) {
        		setBackgroundDrawable(new ColorDrawable(0x00000000));
        	}
            // Resetting to -1 removes the highlight on redraw and lets a pending show() check fade
            // the bar out.
            selectedIndex = -1;
            invalidate();
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            if(shadowMode)
            	fadeOut();
            break;
        }
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        listener = onTouchingLetterChangedListener;
    }
    
    public void setShadowMode(boolean shadowMode) {
    	this.shadowMode = shadowMode;
    }

    /**
     * 触摸的字母变化时的回调
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
    
    //-------------------------------animation------------------------------------------------------
    public void fadeIn() {
        Animation fade_in_animation = AnimationUtils.loadAnimation(getContext(), Resources.Anim.fade_in_sidebar);
        startAnimation(fade_in_animation);
    }

    public void fadeOut() {
    	Animation fade_out_animation = AnimationUtils.loadAnimation(getContext(), Resources.Anim.fade_out_sidebar);
        startAnimation(fade_out_animation);
    }
    
    public void fadeDisappear() {
    	Animation fade_disappear_animation = AnimationUtils.loadAnimation(getContext(), Resources.Anim.fade_disappear_sidebar);
        startAnimation(fade_disappear_animation);
    }
}
