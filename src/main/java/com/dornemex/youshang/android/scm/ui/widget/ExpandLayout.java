/*
 * Wraps its XML children in a collapsible section with an arrow below that toggles it. On the
 * first changed layout the children are moved into an inner vertical LinearLayout inside a
 * FrameLayout, and the arrow is added underneath. The content starts hidden by a negative top
 * margin equal to its height, or by GONE before Honeycomb. expand and collapse animate that margin
 * between minus the content height and 0 and report start and end to an optional ExpandListener.
 */
package com.dornemex.youshang.android.scm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dornemex.youshang.android.scm.R;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class ExpandLayout extends LinearLayout implements View.OnClickListener {

    /**
     * The FrameLayout clips its child, so content pushed above its top by a negative margin is not
     * drawn.
     */
    private FrameLayout contentContainer;
    private LinearLayout content;
    private ExpandBottomImageView arrow;

    /**
     * Guards the one-time move of the inflated children; later layouts leave the hierarchy alone.
     */
    private boolean laidOut = false;
    /**
     * Starts false, which is why the arrow starts as arrow_down and the content starts hidden.
     */
    private boolean expanded = false;
    private ExpandListener listener;
    /**
     * Both animators are kept so that starting one direction can cancel a run of the other still
     * in progress.
     */
    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;

    public ExpandLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public ExpandLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
        init(context, attrs);
    }

    /**
     * Builds the arrow and the two containers without attaching them; onLayout attaches them once
     * the XML children exist. Index 0 of the ExpandLayout styleable is read as the hide-arrow
     * flag.
     */
    private void init(Context context, AttributeSet attrs) {

        boolean hideArrow = false;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.ExpandLayout);
            hideArrow = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }
        arrow = new ExpandBottomImageView(context);
        arrow.setImageResource(expanded ? R.drawable.arrow_up
                : R.drawable.arrow_down);
        arrow.setOnClickListener(this);
        if (hideArrow) {
            arrow.setVisibility(View.GONE);
        }

        contentContainer = new FrameLayout(context);
        LinearLayout.LayoutParams frameL = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentContainer.setLayoutParams(frameL);

        content = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(params);
        content.setOrientation(LinearLayout.VERTICAL);

        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            /*
             * On the first layout all the original children are moved to the
             * internal content View.
             */
            List<View> originalViews = new ArrayList<View>();

            final int originalChildCount = super.getChildCount();
            for (int i = 0; i < originalChildCount; i++) {
                final View child = super.getChildAt(i);
                if (!laidOut) {
                    originalViews.add(child);
                }
            }
            if (!laidOut) {
                // Measured before the children are moved, so this is their combined height; a
                // layout 240 px tall gives a top margin of -240, hiding the content.
                final int initialExpansion = getMeasuredHeight();

                super.removeAllViews();
                for (View view : originalViews) {
                    content.addView(view);
                }

                // From Honeycomb on, the margin is what the animators move; older versions skip
                // animation and toggle visibility instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    p.topMargin = (initialExpansion * -1);
                    content.setLayoutParams(p);
                } else {
                    content.setVisibility(View.GONE);
                }

                contentContainer.removeAllViewsInLayout();
                contentContainer.addView(content);
                // addViewInLayout adds without requesting another layout while one is running; the
                // container goes first and the arrow below it.
                super.addViewInLayout(contentContainer, -1,
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                super.addViewInLayout(arrow, -1, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                laidOut = true;
            }

        }

    }

    /**
     * 
     * 当前LayOut扩张开的动画
     */
    public void expand() {
        // Repeated calls while already expanded do nothing.
        if (!expanded) {
            expanded = !expanded;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (collapseAnimator != null) {
                    collapseAnimator.cancel();
                }
                // The value runs from 1 to 0 and the margin is value times minus the height: at
                // 400 px the margin goes from -400 through -200 at 0.5 to 0, fully shown.
                expandAnimator = ValueAnimator.ofFloat(1, 0.0f);
                expandAnimator
                        .setInterpolator(new AccelerateDecelerateInterpolator());
                // Duration scales with content height, 1.2 ms per pixel: 400 px gives 480 ms.
                final long duration = (long) ((content.getMeasuredHeight()) * 1.2f);
                expandAnimator.setDuration(duration);
                expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        final ViewGroup.LayoutParams lp = content.getLayoutParams();
                        // Before the first layout the content still carries LinearLayout params,
                        // so a FrameLayout copy is made.
                        FrameLayout.LayoutParams p = lp instanceof FrameLayout.LayoutParams
                                ? (FrameLayout.LayoutParams) lp
                                : new FrameLayout.LayoutParams(lp);
                        final int absoluteHeight = content.getMeasuredHeight();
                        final float translation = ((Float) animation.getAnimatedValue())
                                * (absoluteHeight * -1);
                        p.topMargin = (int) translation;
                        p.gravity = Gravity.TOP;

                        content.setLayoutParams(p);

                        // onExpandEnd fires only on the frame where the value reaches 0; a run
                        // cancelled by collapse stops short and never sends it.
                        if ((Float) animation.getAnimatedValue() == 0
                                && listener != null) {
                            listener.onExpandEnd();
                        }
                    }
                });
                expandAnimator.start();
                // onExpandStart is sent after the animator has been started.
                if (listener != null) {
                    listener.onExpandStart();
                }
            } else {
                if (listener != null) {
                    listener.onExpandStart();
                }
                content.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onExpandEnd();
                }
            }

        }

    }

    /**
     * 
     * 当前LayOut收起来
     */
    public void collapse() {
        if (expanded) {
            expanded = !expanded;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (expandAnimator != null) {
                    expandAnimator.cancel();
                }
                // Runs 0 to 1, moving the margin from 0 to minus the content height; onCollapseEnd
                // fires only when it reaches 1.
                collapseAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                collapseAnimator
                        .setInterpolator(new AccelerateDecelerateInterpolator());
                final long duration = (long) ((content.getMeasuredHeight()) * 1.2f);
                collapseAnimator.setDuration(duration);
                collapseAnimator
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(
                                    ValueAnimator animation) {
                                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) content
                                        .getLayoutParams();
                                final int originalHeght = content
                                        .getMeasuredHeight();
                                final float translation = ((Float) animation.getAnimatedValue())
                                        * (originalHeght * -1);
                                p.topMargin = (int) translation;
                                p.gravity = Gravity.TOP;
                                content.setLayoutParams(p);
                                if ((Float) animation.getAnimatedValue() == 1
                                        && listener != null) {
                                    listener.onCollapseEnd();
                                }
                            }
                        });

                collapseAnimator.start();
                if (listener != null) {
                    listener.onCollapseStart();
                }

            } else {
                if (listener != null) {
                    listener.onCollapseStart();
                }
                content.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onCollapseEnd();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The icon is chosen from the state before the toggle: an expanded layout shows arrow_down
        // as it starts collapsing.
        arrow.setImageResource(expanded ? R.drawable.arrow_down
                : R.drawable.arrow_up);

        if (contentContainer != null) {
            if (expanded) {
                collapse();
            } else {
                expand();
            }
        }

    }

    /**
     * 设置是否隐藏箭头按钮
     * 
     * @param isHide
     */
    public void setHideArrowBtn(boolean isHide) {
        arrow.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    /**
     * Only one listener is kept and a later call replaces it; every call site checks for null, so
     * null turns the callbacks off. Each start callback precedes its end callback.
     */
    public void setOnExpandListener(ExpandListener listener) {
        this.listener = listener;
    }

    // 动画开始，动画结束，回调接口
    public static abstract class ExpandListener {

        public void onExpandStart() {
        }

        public void onCollapseStart() {
        }

        public void onExpandEnd() {
        }

        public void onCollapseEnd() {
        }
    }

}
