/*
 * Places each child one view-width apart and pages between them by scrolling the group sideways.
 * On touch-down it records the start point and cuts short any settle animation. Once the finger
 * passes the touch slop, moves drag the content and tell the page-move listener once per gesture.
 * Up or cancel picks a target screen from velocity and drag distance and starts a Scroller
 * animation, which computeScroll advances on each redraw before reporting the settled screen to
 * the switch listener.
 */
package dordalor.whoppingfiretrucks.SD;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one screen each, and moves between them with a sideways swipe.
 */
public class RealViewSwitcher extends ViewGroup {

	public static interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	public static interface OnPageMoveListener {
		void onPageMove(boolean xMoved);
	}

	/**
	 * Fling threshold in pixels per second, because velocity is computed in 1000 ms units; beyond
	 * it the fling direction alone picks the page.
	 */
	private static final int FLING_VELOCITY = 1000;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	/**
	 * Set on release before the animation runs, so while settling it already holds the target
	 * screen.
	 */
	private int currentScreen = 0;
	private float downX;
	private int downScrollX;
	private boolean xMoved = false;
	/**
	 * True from a release that dragged until computeScroll sees the Scroller finish, so the switch
	 * listener fires once per such release, even when the drag snapped back to the same screen.
	 */
	private boolean settling = false;
	private OnScreenSwitchListener onScreenSwitchListener;
	private OnPageMoveListener onPageMoveListener;

	public RealViewSwitcher(Context context) {
		super(context);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		this.onScreenSwitchListener = onScreenSwitchListener;
	}

	public void setOnPageMoveListener(OnPageMoveListener onPageMoveListener) {
		this.onPageMoveListener = onPageMoveListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(
				MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		// Re-aligns to the current screen at the new width, e.g. screen 2 at width 480 scrolls to
		// 960.
		if (changed)
			scrollTo(currentScreen * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
		float x = ev.getX();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch mid-settle jumps to the animation's end point; settling stays set, so the
			// next computeScroll still reports the screen.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
				scrollTo(scroller.getFinalX(), 0);
			}
			downX = x;
			downScrollX = getScrollX();
			xMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!xMoved && Math.abs(x - downX) > touchSlop) {
				xMoved = true;
				if (onPageMoveListener != null)
					onPageMoveListener.onPageMove(true);
			}
			if (xMoved)
				scrollTo(downScrollX + (int) (downX - x), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// Recycled here so the next gesture obtains a fresh tracker.
			velocityTracker.recycle();
			velocityTracker = null;
			// A tap that never passed the slop leaves scroll, screen and listeners untouched.
			if (!xMoved)
				break;
			// A fling or a drag past half a screen goes to the neighbour, anything else back.
			int width = getWidth();
			int dragged = getScrollX() - currentScreen * width;
			int screen = currentScreen;
			// Width 480 on screen 1 scrolled to 200 gives dragged -280, under -240, so velocity
			// 300 goes to screen 0, while velocity -1500 still goes to screen 2.
			if (velocity > FLING_VELOCITY || (velocity >= -FLING_VELOCITY && dragged < -width / 2))
				screen--;
			else if (velocity < -FLING_VELOCITY || dragged > width / 2)
				screen++;
			// Clamps at both ends, so dragging right on screen 0 snaps back to 0.
			currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
			int dx = currentScreen * width - getScrollX();
			scroller.startScroll(getScrollX(), 0, dx, 0);
			settling = true;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// While the animation runs, postInvalidate requests another draw, which calls
		// computeScroll again.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		} else if (settling) {
			settling = false;
			if (onScreenSwitchListener != null)
				onScreenSwitchListener.onScreenSwitched(currentScreen);
		}
	}
}
