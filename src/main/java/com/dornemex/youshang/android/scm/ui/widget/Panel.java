/*
 * Lays out a handle child and a content child, named by the android:handle and android:content
 * attributes, and lets the user drag or fling the content in and out. When registered as a touch
 * listener, onTouch feeds events to a GestureDetector whose PanelGestureListener moves the panel
 * through its states. A down calls prepareAnimation, which shows the content; a scroll enters
 * TRACKING and stores a clamped translation that dispatchDraw applies to the canvas; a fling
 * enters FLYING and posts the animator runnable. Sizes from the last layout bound every offset.
 */
package com.dornemex.youshang.android.scm.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 可以向上下左右各个方向滑出
 */
public class Panel extends LinearLayout implements View.OnTouchListener {

	/**
	 * Any other orientation value takes the horizontal branches in measuring, drawing and
	 * scrolling.
	 */
	private static final int ORIENTATION_VERTICAL = 1;

	/** android:handle and android:content name the ids of the handle and content children. */
	private static final int[] ATTRS = {android.R.attr.handle, android.R.attr.content};

	private int orientation;
	private int direction;

	private enum State {
		ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING
	}

	/**
	 * Starts READY; prepareAnimation moves it to ABOUT_TO_ANIMATE, onScroll to TRACKING and
	 * onFling to FLYING, while ANIMATING makes onTouch ignore events.
	 */
	private State state;

	/**
	 * Posted to the view's queue on a fling and on an up that the detector did not handle.
	 */
	Runnable animator;
	private PanelGestureListener gestureListener;
	private GestureDetector gestureDetector;

	private boolean attached;
	/**
	 * touching, offsetX and offsetY are set on a down and turned into a pixel start offset by the
	 * first event after it.
	 */
	boolean touching;
	int offsetX;
	int offsetY;
	private int handleId;
	private int contentId;
	private View handle;
	private View content;
	/**
	 * When above 0 and the content is showing, onMeasure sizes the panel to this fraction of the
	 * parent: parent height 1000 and weight 0.4 give exactly 400 vertically.
	 */
	private float weight;
	private float translateX;
	private float translateY;
	private float velocity;
	private Interpolator interpolator;

	private OnPanelListener listener;

	/**
	 * Records whether prepareAnimation found the content already showing, so dispatchDraw only
	 * shifts newly shown content.
	 */
	private boolean wasContentVisible;

	/**
	 * Refreshed on every layout; they size the start offset, the scroll clamp and the limited
	 * test.
	 */
	private int contentWidth;
	private int contentHeight;

	public void setOnPanelListener(OnPanelListener listener) {
		this.listener = listener;
	}

	public View getHandle() {
		return handle;
	}

	public View getContent() {
		return content;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	/**
	 * Listener for panel events.
	 */
	public static interface OnPanelListener {
	}

	protected Panel() {
		super(null);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Indexes 0 and 1 follow the order of ATTRS; a missing attribute gives id 0.
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		handleId = a.getResourceId(0, 0);
		contentId = a.getResourceId(1, 0);
		a.recycle();
		state = State.READY;
		gestureListener = new PanelGestureListener();
		gestureListener.panel = this;
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	/**
	 * Both the handle and the content (the ids android:handle and android:content name) must exist
	 * as children, or this throws with the id's entry name. The content starts hidden.
	 */
	@Override
	protected void onFinishInflate() {
		// Both the handle and the content must be found as children, or this throws with the id's
		// entry name.
		super.onFinishInflate();
		handle = findViewById(handleId);
		if (handle == null) {
			String name = getResources().getResourceEntryName(handleId);
			throw new RuntimeException("Your Panel must have a child View whose id attribute is 'R.id."
					+ name + "'");
		}
		content = findViewById(contentId);
		if (content == null) {
			String name = getResources().getResourceEntryName(contentId);
			throw new RuntimeException("Your Panel must have a child View whose id attribute is 'R.id."
					+ name + "'");
		}
		// Hidden until a down on the handle runs prepareAnimation.
		content.setVisibility(View.GONE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewParent parent = getParent();
		// bringToFront is used only when this is true, so the panel draws over siblings only
		// inside a FrameLayout.
		if (parent != null && (parent instanceof FrameLayout)) {
			attached = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (weight > 0 && content.getVisibility() == View.VISIBLE) {
			ViewParent vp = getParent();
			if (vp != null) {
				View parent = (View) vp;
				if (orientation == ORIENTATION_VERTICAL) {
					int height = parent.getHeight();
					heightMeasureSpec = MeasureSpec.makeMeasureSpec(
							(int) (height * weight),
							MeasureSpec.EXACTLY);
				} else {
					int width = parent.getWidth();
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(
							(int) (width * weight),
							MeasureSpec.EXACTLY);
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		contentWidth = content.getWidth();
		contentHeight = content.getHeight();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// With the content just made visible, the canvas shifts by the content's full size along
		// the axis, negated when direction is 0 or 2; contentHeight 300 and direction 0 give
		// translate(0, -300).
		if (state == State.ABOUT_TO_ANIMATE && !wasContentVisible) {

			int dx, dy;
			if (orientation == ORIENTATION_VERTICAL) {
				dy = contentHeight;
				if (direction == 2 || direction == 0) {
					dy = -dy;
				}
				dx = 0;

			} else {
				dx = contentWidth;
				if (direction == 2 || direction == 0) {
					dx = -dx;
				}
				dy = 0;

			}

			if (orientation == ORIENTATION_VERTICAL) {
				canvas.translate(0, dy);
			} else {
				canvas.translate(dx, 0);
			}
		}
		// During a drag or fling the stored scroll translation is applied instead.
		if (state == State.TRACKING
				|| state == State.FLYING) {
			canvas.translate(translateX, translateY);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * Pins value to the range min to max: clamp(-50, 0, 300) gives 0 and clamp(350, 0, 300) gives
	 * 300.
	 */
	private float clamp(float value, int min, int max) {
		float result = Math.min(Math.max(value, min), max);
		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		Log.e("Panel", "touch:" + event.getAction());

		// Every path returns false, so the touched view's own touch handling still runs after this
		// listener.
		if (state == State.ANIMATING) {
			return false;
		}

		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (attached) {
				bringToFront();
			}
			offsetX = 0;
			offsetY = 0;

			// A hidden content gets a unit offset of -1 or 1 along its axis, scaled to pixels on
			// the next event.
			if (content.getVisibility() == View.GONE) {
				if (orientation == ORIENTATION_VERTICAL) {
					offsetY = direction == 0 ? -1 : 1;
				} else {
					offsetX = direction == 2 ? -1 : 1;
				}
			}
			touching = true;
		} else {
			// Runs on the first event after the down, which the detector has already passed to
			// onDown, so the start offset set here is not reset. Vertical with contentHeight 300
			// and a unit of -1 sends -300, then later events are moved by +300.
			if (touching) {
				offsetX *= contentWidth;
				offsetY *= contentHeight;

				gestureListener.setTouchOffset(offsetX, offsetY);
				touching = false;
				offsetX = -offsetX;
				offsetY = -offsetY;
			}
			Log.e("Panel", "############" + offsetY);
			event.offsetLocation(offsetX, offsetY);
		}

		boolean handled = gestureDetector.onTouchEvent(event);

		// An up that produced no handled gesture still posts the animator, so the panel can finish
		// moving.
		if (!handled && action == MotionEvent.ACTION_UP) {
			Log.e("Panel", "bug******ACTION_UP");
			post(animator);
		}

		return false;
	}

	/**
	 * Only leaves READY; returns true when it did, and makes the content visible so it can be
	 * drawn while moving.
	 */
	public boolean prepareAnimation() {
		boolean pre = false;
		if (state == State.READY) {
			state = State.ABOUT_TO_ANIMATE;
			wasContentVisible = content.getVisibility() == View.VISIBLE;
			if (!wasContentVisible) {
				content.setVisibility(View.VISIBLE);
			}
			pre = true;
		}
		return pre;
	}

	/**
	 * Holds a back reference to the panel and writes its state and translation directly. Here
	 * offsetX accumulates vertical movement and offsetY horizontal.
	 */
	class PanelGestureListener implements GestureDetector.OnGestureListener {

		float offsetX;
		float offsetY;

		Panel panel;
		boolean limited;

		/**
		 * Stores y in offsetX and x in offsetY, matching the axes onScroll accumulates them on.
		 */
		public void setTouchOffset(int x, int y) {
			offsetY = x;
			offsetX = y;
		}

		/**
		 * Clears the accumulated offsets before prepareAnimation, so the offset onTouch sets on
		 * the next event is the drag's starting point.
		 */
		public boolean onDown(MotionEvent e) {
			offsetX = 0;
			offsetY = 0;
			panel.prepareAnimation();
			return true;
		}

		public boolean onFling(MotionEvent event1, MotionEvent event2,
				float velocityX, float velocityY) {
			boolean consumed = false;

			// A limited drag is not consumed, so onTouch sees an unhandled up and posts the
			// animator itself.
			if (limited) {
				Log.e("Panel", "bug*****isLimit");
				consumed = false;
			} else {
				panel.state = State.FLYING;
				panel.velocity = panel.orientation == ORIENTATION_VERTICAL ? velocityY
						: velocityX;
				Log.e("Panel", "bug******onFling");
				panel.post(panel.animator);
				consumed = true;
			}

			return consumed;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Log.e("Panel", "bug******onScroll");
			panel.state = State.TRACKING;
			float x = 0;
			float y = 0;
			if (panel.orientation == ORIENTATION_VERTICAL) {
				// distanceY is the previous position minus the current one, so subtracting it adds
				// up the drag. With direction 0 the result is clamped to minus the content height
				// through 0, otherwise to 0 through the content height.
				offsetX -= distanceY;
				if (panel.direction == 0) {
					y = panel.clamp(offsetX, -panel.contentHeight, 0);
				} else {
					y = panel.clamp(offsetX, 0, panel.contentHeight);
				}
			} else {
				offsetY -= distanceX;
				if (panel.direction == 2) {
					x = panel.clamp(offsetY, -panel.contentWidth, 0);
				} else {
					x = panel.clamp(offsetY, 0, panel.contentWidth);
				}
			}

			Log.e("Panel", "debug******mContentHeight" + panel.contentHeight);
			Log.e("Panel", "debug******scrollY" + offsetX);

			// True when the vertical offset is within a quarter of the content height of its full
			// size: with contentHeight 400 and offset -320, 80 is below 100.
			limited = Math.abs(panel.contentHeight
					- Math.abs(offsetX)) < (panel.contentHeight / 4);
			// Redraws only when the clamped translation actually changed.
			if (x != panel.translateX || y != panel.translateY) {
				panel.translateX = x;
				panel.translateY = y;
				panel.invalidate();
			}
			return true;
		}

		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

}
