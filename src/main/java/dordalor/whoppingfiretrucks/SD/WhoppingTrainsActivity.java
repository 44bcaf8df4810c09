/*
 * Runs the slideshow as a full-screen landscape activity whose content is a RealViewSwitcher,
 * after handing that switcher to SlideBase.initialize. Swipe callbacks drive slide playback: the
 * slide at the new screen plays, its neighbours are stopped and initialised, and slides two
 * positions away release their memory. Lifecycle callbacks stop SlideBase's two shared media
 * players and restart the current slide on resume.
 */
package dordalor.whoppingfiretrucks.SD;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

public class WhoppingTrainsActivity extends Activity implements
		RealViewSwitcher.OnScreenSwitchListener, RealViewSwitcher.OnPageMoveListener {

	private RealViewSwitcher realViewSwitcher;
	/**
	 * Screen size in pixels, filled in onCreate and shared statically.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	/**
	 * Index into SlideBase.getSlides() of the slide on screen; onResume and onPageMove act on it.
	 */
	private int currentscreen = 0;

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.d("Flags", "Flag 0");

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		realViewSwitcher = new RealViewSwitcher(this.getApplicationContext());
		Log.d("Flags", "Flag 1");
		SlideBase.initialize(this, realViewSwitcher);
		Log.d("Flags", "Flag 2");
		SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		Log.d("Flags", "Flag 3");

		setContentView(realViewSwitcher);
		Log.d("Flags", "Flag 4");

		realViewSwitcher.setOnScreenSwitchListener(this);
		realViewSwitcher.setOnPageMoveListener(this);

		Log.d("Flags", "Flag 5");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(realViewSwitcher);
		// Both players are stopped and then released; after release they cannot be used again.
		SlideBase.mp.stop();
		SlideBase.mp.release();
		SlideBase.bgmusic_mp.stop();
		SlideBase.bgmusic_mp.release();
		System.gc();
	}
	@Override
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, SlideBase.apikey);
		Log.d("Flurry", "start");
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
		Log.d("Flurry", "end");
		SlideBase.mp.stop();
		SlideBase.bgmusic_mp.stop();
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();

		SlideBase.getSlides().get(currentscreen).playSlide();
	}

	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are removed only after the loop, so getChildAt indices stay valid while
			// recursing.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public void onPageMove(boolean xMoved) {

		// A horizontal drag stops a playing slide, so its video doesn't run while the page moves.
		if (xMoved) {
			if (SlideBase.getSlides().get(currentscreen).isPlaying()) {
				SlideBase.getSlides().get(currentscreen).stopSlide();
			}
		}

	}

	@Override
	public void onScreenSwitched(int screen) {

		if (SlideBase.getGcMode())
			System.gc();
		currentscreen = screen;

		if (!SlideBase.getSlides().get(screen).isInit()) {
			try {
				SlideBase.getSlides().get(screen).initSlide();
			} catch (Exception e) {
			}
		}

		// An out-of-range neighbour throws, and the exception is swallowed; e.g. on screen 0 only
		// slide 1 is stopped.
		try {
			SlideBase.getSlides().get(screen - 1).stopSlide();
			SlideBase.getSlides().get(screen - 1).setIsPlaying(false);
		} catch (Exception e) {
		}
		try {
			SlideBase.getSlides().get(screen + 1).stopSlide();
			SlideBase.getSlides().get(screen + 1).setIsPlaying(false);
		} catch (Exception e) {
		}

		// The shared SlideBase.mp player is stopped before the new slide starts, while background
		// music is left to playSlide.
		try {
			if (SlideBase.mp.isPlaying())
				SlideBase.mp.stop();
		} catch (Exception e) {
		}

		try {
			SlideBase.getSlides().get(screen).playSlide();
		} catch (Exception e) {
		}

		// Release slides two screens away and prepare the direct neighbours

		Log.d("Try Release", "-2");

		// Example: switching to screen 3 releases slides 1 and 5 and then initialises slides 2 and
		// 4.
		try {
			SlideBase.getSlides().get(screen - 2)
					.releaseFromMemory();
			Log.d("Released", "-2");
		} catch (Exception e) {
			Log.d("Release failed", "-2");
		}

		Log.d("Try Release", "+2");

		try {
			SlideBase.getSlides().get(screen + 2)
					.releaseFromMemory();
			Log.d("Released", "+2");
		} catch (Exception e) {
			Log.d("Release failed", "+2");
		}

		Log.d("Try Init", "-1");

		try {
			SlideBase.getSlides().get(screen - 1).initSlide();
			Log.d("Initialized", "-1");
		} catch (Exception e) {
			Log.d("Init failed", "-1");
		}
		Log.d("Try Init", "+1");

		try {
			SlideBase.getSlides().get(screen + 1).initSlide();
			Log.d("Initialized", "+1");
		} catch (Exception e) {
			Log.d("Init failed", "+1");
		}

		Log.d("RealViewSwitcher", "switched to screen: " + screen);
	}

}
