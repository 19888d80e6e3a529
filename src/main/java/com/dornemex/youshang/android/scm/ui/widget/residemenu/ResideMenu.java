package com.dornemex.youshang.android.scm.ui.widget.residemenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dornemex.youshang.android.scm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Side menu that lives behind an activity's content. Attached to an activity it takes the
 * content into itself; opening the menu shrinks the content towards the right and shows the
 * menu on the left. A swipe to the right opens it, a swipe to the left or a tap on the shrunk
 * content closes it. Direction 0 is the left menu, the only one this menu has; 1 is the right.
 */
public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	private static final long ANIMATION_DURATION = 250;

	private final ImageView imageViewBackground;
	private final View leftMenuView;
	private final LinearLayout layoutLeftMenu;
	private final List<Integer> disabledSwipeDirection = new ArrayList<Integer>();

	private View viewActivity;
	private ResideMenuListener menuListener;
	/** How much of its size the content loses while the menu is open: 0.3 leaves it at 70%. */
	private float scaleValue = 0.5f;
	private boolean use3D;
	private boolean isOpened;

	private float downX;
	private float downY;
	private boolean pressedOnContent;

	public ResideMenu(Context context) {
		super(context);
		imageViewBackground = new ImageView(context);
		imageViewBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageViewBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		leftMenuView = LayoutInflater.from(context).inflate(R.layout.residemenu_left, this, false);
		layoutLeftMenu = (LinearLayout) leftMenuView.findViewById(R.id.layout_left_menu);
		leftMenuView.setVisibility(View.GONE);
		addView(leftMenuView);
	}

	/**
	 * Moves the activity's content into this menu and puts the menu in its place.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();
		viewActivity = viewDecor.getChildAt(0);
		viewDecor.removeViewAt(0);
		addView(viewActivity, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		viewDecor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBackground(int imageResource) {
		imageViewBackground.setImageResource(imageResource);
	}

	public void setUse3D(boolean use3D) {
		this.use3D = use3D;
	}

	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	public void setMenuListener(ResideMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void addMenuItem(ResideMenuItem menuItem, int direction) {
		if (direction == DIRECTION_LEFT) {
			layoutLeftMenu.addView(menuItem);
		}
	}

	public View getLeftMenuView() {
		return leftMenuView;
	}

	public void setSwipeDirectionDisable(int direction) {
		if (!disabledSwipeDirection.contains(direction)) {
			disabledSwipeDirection.add(direction);
		}
	}

	public void setSwipeDirectionEnable(int direction) {
		disabledSwipeDirection.remove(Integer.valueOf(direction));
	}

	public boolean isOpened() {
		return isOpened;
	}

	/** Same as isOpened(). */
	public boolean isMenuOpened() {
		return isOpened;
	}

	public void openMenu(int direction) {
		if (viewActivity == null || direction != DIRECTION_LEFT) {
			return;
		}
		isOpened = true;
		leftMenuView.setVisibility(View.VISIBLE);
		leftMenuView.setAlpha(0f);
		leftMenuView.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
		float scale = 1f - scaleValue;
		viewActivity.setPivotX(getWidth() * 1.5f);
		viewActivity.setPivotY(getHeight() / 2f);
		viewActivity.animate().scaleX(scale).scaleY(scale).rotationY(use3D ? -10f : 0f)
				.setDuration(ANIMATION_DURATION).start();
		if (menuListener != null) {
			menuListener.onMenuOpened();
		}
	}

	public void closeMenu() {
		if (viewActivity == null || !isOpened) {
			return;
		}
		isOpened = false;
		viewActivity.animate().scaleX(1f).scaleY(1f).rotationY(0f).setDuration(ANIMATION_DURATION).start();
		leftMenuView.animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!isOpened) {
					leftMenuView.setVisibility(View.GONE);
				}
			}
		}).start();
		if (menuListener != null) {
			menuListener.onMenuClosed();
		}
	}

	/**
	 * Left edge of the shrunk content; left of it lies the menu.
	 */
	private float contentLeft() {
		return viewActivity.getPivotX() * (1f - viewActivity.getScaleX());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			pressedOnContent = isOpened && x >= contentLeft();
			if (pressedOnContent) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedOnContent) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressedOnContent) {
				pressedOnContent = false;
				closeMenu();
				return true;
			}
			float dx = x - downX;
			float dy = Math.abs(y - downY);
			float distance = getWidth() / 4f;
			if (!isOpened && dx > distance && dy < dx / 2
					&& !disabledSwipeDirection.contains(DIRECTION_LEFT)) {
				openMenu(DIRECTION_LEFT);
			} else if (isOpened && -dx > distance && dy < -dx / 2) {
				closeMenu();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Told when the menu opens and closes.
	 */
	public interface ResideMenuListener {

		void onMenuOpened();

		void onMenuClosed();
	}
}
