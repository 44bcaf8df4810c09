/*
 * Robolectric tests for the slideshow activity, run against a small expansion zip written before
 * each test. Each test launches the activity through a full create-to-resume cycle. It then drives
 * the activity by touch drags, direct onScreenSwitched calls or lifecycle steps, and checks which
 * slide views exist, what URIs they load and what state SlideBase's two players are in. The drag
 * helper sends synthetic touches, then advances the main looper while drawing, so the settle
 * animation ends and the screen-switch callback fires before the assertions.
 */
package dordalor.whoppingfiretrucks.SD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WhoppingTrainsActivityTest {

	/**
	 * Same string as SlideBase.getCONTENT_URI(), so expected URIs can be built by concatenation.
	 */
	private static final String ROOT = "content://" + SlideBase.AUTHORITY;
	/**
	 * Written as the video entry and compared byte for byte in the provider test.
	 */
	private static final byte[] CLIP = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
	private byte[] image;

	@Before
	public void writeExpansionFile() throws Exception {
		// Registers an external storage directory with the shadowed environment before getObbDir
		// is asked for a path.
		ShadowEnvironment.addExternalDir("sdcard");
		Context context = RuntimeEnvironment.getApplication();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A real 2x2 JPEG encoding, kept in image so the provider's output can be compared with
		// it.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "jpg", out);
		image = out.toByteArray();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
			new File(context.getObbDir(), "main.1." + context.getPackageName() + ".obb")));
		zip.putNextEntry(new ZipEntry("images/firetruck_siren.jpg"));
		zip.write(image);
		zip.putNextEntry(new ZipEntry("videos/firetruck_siren.mp4"));
		zip.write(CLIP);
		zip.close();
		// Gives the shadow player media info for the background music URI, 5000 ms long with no
		// preparation delay, so MediaPlayer.create in SlideBase.initialize can load it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(ROOT + "/music/bgmusic.mp3")),
			new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	private static ActivityController<WhoppingTrainsActivity> launch() {
		return Robolectric.buildActivity(WhoppingTrainsActivity.class).setup();
	}

	private static Slide slide(int i) {
		return SlideBase.getSlides().get(i);
	}

	private static View shown(int i) {
		// The first child of a slide's view is what it currently shows: a VideoView while playing,
		// an ImageView for a loaded neighbour, and null once destroyed, as the tests assert.
		return ((ViewGroup) slide(i).getSlide()).getChildAt(0);
	}

	private static String imageOf(int i) {
		Bitmap bm = ((BitmapDrawable) ((ImageView) shown(i)).getDrawable()).getBitmap();
		// The tests compare this shadow description against "Bitmap for " plus the image URI.
		return ((ShadowBitmap) Shadow.extract(bm)).getDescription();
	}

	private static ViewGroup switcher(WhoppingTrainsActivity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Ten evenly spaced moves over ms, so the velocity is about (to - from) * 1000 / ms px/s: 200
	 * px over 1000 ms gives 200 px/s, below the fling threshold, while -100 px over 50 ms gives
	 * -2000 px/s.
	 */
	private static void drag(WhoppingTrainsActivity activity, float from, float to, int ms) {
		View switcher = switcher(activity);
		long t = SystemClock.uptimeMillis();
		switcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		for (int i = 1; i <= 10; i++)
			switcher.dispatchTouchEvent(MotionEvent.obtain(t, t + i * ms / 10, MotionEvent.ACTION_MOVE,
				from + (to - from) * i / 10, 100, 0));
		switcher.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, to, 100, 0));
		Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		// Thirty 20 ms looper steps, each followed by a draw of the decor view so computeScroll
		// runs until the Scroller finishes.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			activity.getWindow().getDecorView().draw(new Canvas(frame));
		}
	}

	@Test
	public void launchShowsSlidesFullScreenAndPlaysTheFirst() {
		WhoppingTrainsActivity activity = launch().get();

		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(switcher(activity) instanceof RealViewSwitcher);
		assertEquals(SlideBase.getSlides().size(), switcher(activity).getChildCount());
		for (int i = 0; i < SlideBase.getSlides().size(); i++)
			assertSame(slide(i).getSlide(), switcher(activity).getChildAt(i));
		VideoView vv = (VideoView) shown(0);
		assertEquals(ROOT + "/videos/firetruck_siren.mp4", shadowOf(vv).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());

		// Destroying a slide removes its shown view; slide 2 was never initialised.
		slide(1).destroySlide();
		slide(2).destroySlide();
		assertNull(shown(1));
	}

	@Test
	public void swipeMovesOneScreenAndKeepsOnlyNeighboursLoaded() {
		WhoppingTrainsActivity activity = launch().get();

		// A right drag on the first screen can only clamp back to screen 0, so slide 1 never
		// starts.
		drag(activity, 50, 250, 1000);
		assertTrue(shown(0) instanceof VideoView);
		assertFalse(slide(1).isPlaying());

		// Moving to screen 1 starts its video while slide 0 falls back to its still image.
		drag(activity, 250, 50, 1000);
		VideoView vv = (VideoView) shown(1);
		assertEquals(ROOT + "/videos/firetruck_ladder.mp4", shadowOf(vv).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(vv).getCurrentVideoState());
		assertEquals("Bitmap for " + ROOT + "/images/firetruck_siren.jpg", imageOf(0));

		// Too short to switch, so it snaps back and slide 1 keeps the same VideoView instance.
		drag(activity, 250, 200, 1000);
		assertSame(vv, shown(1));

		// A short fast drag is a fling.
		drag(activity, 250, 150, 50);
		assertTrue(shown(2) instanceof VideoView);
		// Moving to screen 2 unloads slide 0, two screens away.
		assertFalse(slide(0).isInit());
		assertNull(shown(0));

		drag(activity, 50, 250, 1000);
		assertEquals("Bitmap for " + ROOT + "/images/firetruck_siren.jpg", imageOf(0));
	}

	@Test
	public void neighbourShowsItsStillImage() {
		launch();

		// After launch, slide 1 is loaded but not playing, so it shows its image.
		assertEquals("Bitmap for " + ROOT + "/images/firetruck_ladder.jpg", imageOf(1));
	}

	@Test
	public void providerServesEntriesOfTheExpansionFile() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

		assertArrayEquals(image, resolver.openInputStream(Uri.parse(ROOT + "/images/firetruck_siren.jpg")).readAllBytes());
		assertArrayEquals(CLIP, resolver.openInputStream(Uri.parse(ROOT + "/videos/firetruck_siren.mp4")).readAllBytes());
		assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(Uri.parse(ROOT + "/videos/none.mp4")));
	}

	@Test
	public void musicPausesForSlidesWithTheirOwnSound() {
		WhoppingTrainsActivity activity = launch().get();

		// Slide 0, built with a final argument of 1, leaves the music paused; slide 1, built with
		// 0, plays it.
		assertFalse(SlideBase.bgmusic_mp.isPlaying());
		activity.onScreenSwitched(1);
		assertTrue(SlideBase.bgmusic_mp.isPlaying());
		activity.onScreenSwitched(0);
		assertFalse(SlideBase.bgmusic_mp.isPlaying());
	}

	@Test
	public void leavingStopsThePlayersAndComingBackPlaysAgain() {
		ActivityController<WhoppingTrainsActivity> controller = launch();
		controller.get().onScreenSwitched(1);
		// With EMULATE, restarting a stopped player only ends up playing if playBgMusic prepares
		// it before start.
		shadowOf(SlideBase.bgmusic_mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

		controller.pause().stop();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(SlideBase.bgmusic_mp).getState());

		controller.restart().start().resume();
		assertTrue(SlideBase.bgmusic_mp.isPlaying());
		assertTrue(slide(1).isPlaying());

		// Destroy must release both players, leaving each in END.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(SlideBase.bgmusic_mp).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(SlideBase.mp).getState());
	}
}
