package dordalor.whoppingfiretrucks.SD;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Shared state of the slideshow: the slides in show order, the content URI of the expansion
 * file and the two players.
 */
public class SlideBase {

	public static final String AUTHORITY = "dordalor.whoppingfiretrucks.SD.ZipProvider";
	public static String apikey = "FLURRY_API_KEY";
	public static MediaPlayer mp;
	public static MediaPlayer bgmusic_mp;
	private static ArrayList<Slide> slides = new ArrayList<Slide>();
	private static boolean gcMode = false;

	public static Uri getCONTENT_URI() {
		return Uri.parse("content://" + AUTHORITY);
	}

	public static ArrayList<Slide> getSlides() {
		return slides;
	}

	public static boolean getGcMode() {
		return gcMode;
	}

	public static void initialize(Activity activity, RealViewSwitcher switcher) {

		slides = new ArrayList<Slide>();
		mp = new MediaPlayer();
		bgmusic_mp = MediaPlayer.create(activity, Uri.parse(getCONTENT_URI() + "/music/bgmusic.mp3"));
		bgmusic_mp.setLooping(true);

		// Each constructor adds its slide to the list, so this order is the show order.
		new VideoSlide(activity, "firetruck_siren", "firetruck_siren", 1);
		new VideoSlide(activity, "firetruck_ladder", "firetruck_ladder", 0);
		new VideoSlide(activity, "firetruck_hose", "firetruck_hose", 0);
		new VideoSlide(activity, "firetruck_horn", "firetruck_horn", 1);
		new VideoSlide(activity, "firetruck_station", "firetruck_station", 0);

		for (int i = 0; i < slides.size(); i++)
			switcher.addView(slides.get(i).getSlide());

		// onScreenSwitched keeps the neighbours initialised from the first switch on.
		slides.get(0).initSlide();
		slides.get(1).initSlide();
	}

	public static void playBgMusic() {
		if (!bgmusic_mp.isPlaying()) {
			// A player that onStop stopped must be prepared again; a paused one throws here.
			try {
				bgmusic_mp.prepare();
			} catch (Exception e) { }
			bgmusic_mp.start();
		}
	}

	public static void pauseBgMusic() {
		if (bgmusic_mp.isPlaying())
			bgmusic_mp.pause();
	}
}
