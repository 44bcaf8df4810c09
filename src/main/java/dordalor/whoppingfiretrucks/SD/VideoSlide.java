/*
 * Shows one slide that holds a poster image until it is played, then swaps a VideoView for an mp4
 * under SlideBase's content URI into the same centred LinearLayout. Each constructor adds the
 * instance to SlideBase's shared slide list. initSlide and stopSlide load the poster from the
 * image URI. playSlide replaces the poster with the video and pauses or resumes background music.
 * releaseFromMemory recycles the bitmap and clears isInit, so the slide is initialised again
 * before reuse.
 */
package dordalor.whoppingfiretrucks.SD;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.io.FileNotFoundException;
import java.io.IOException;

public class VideoSlide implements Slide {

	private Context context;
	private LinearLayout ll;
	private VideoView vv;
	private Uri videoUri;
	private Uri videoImageUri;
	private ImageView iv;
	private LinearLayout.LayoutParams imageParams;
	private Bitmap bm;
	private boolean playing = false;
	/**
	 * Set by initSlide and cleared by releaseFromMemory; the activity checks it to decide whether
	 * initSlide is needed.
	 */
	private boolean isInit = false;
	/**
	 * A value of 1 pauses SlideBase background music while the video plays; any other value starts
	 * or resumes it.
	 */
	private int hassound = 0;

	public VideoSlide(Context context, String videoname, String videoimage, int hassound) {

		this.hassound = hassound;

		this.context = context;
		ll = new LinearLayout(context);
		vv = new VideoView(context);

		vv.setVideoURI(videoUri);
		imageParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

		// Both URIs are built from the shared content URI, e.g. videoname "intro" gives
		// CONTENT_URI + "/videos/intro.mp4".
		videoUri = Uri.parse(SlideBase.getCONTENT_URI() + "/videos/" + videoname + ".mp4");
		videoImageUri = Uri.parse(SlideBase.getCONTENT_URI() + "/images/" + videoimage + ".jpg");

		ll.setGravity(Gravity.CENTER);
		SlideBase.getSlides().add(this);
	}

	public VideoSlide(Context context, String videoname, int hassound) {

		this.hassound = hassound;

		this.context = context;
		ll = new LinearLayout(context);
		vv = new VideoView(context);

		vv.setVideoURI(videoUri);
		imageParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

		videoUri = Uri.parse(SlideBase.getCONTENT_URI() + "/videos/" + videoname + ".mp4");
		String imagename = "t\u2030h\u2030n default imagen nimi";
		videoImageUri = Uri.parse(SlideBase.getCONTENT_URI() + "/images/" + imagename + ".jpg");

		ll.setGravity(Gravity.CENTER);
		SlideBase.getSlides().add(this);
	}

	@Override
	public View getSlide() {
		return ll;
	}

	@Override
	public void playSlide() {

		if (this.hassound == 1)
			SlideBase.pauseBgMusic();
		else
			SlideBase.playBgMusic();

		try {
			// Clears the poster first so the layout holds only the VideoView; the URI is set again
			// each time playback starts.
			ll.removeAllViews();
			ll.addView(vv);
			vv.setVideoURI(videoUri);
			ll.setGravity(Gravity.CENTER);
			vv.start();
			playing = true;
		} catch (Exception e) { }
    }

	@Override
	public void stopSlide() {
		
		// Swaps the video out for a freshly built ImageView showing the poster, so a stopped slide
		// looks the same as an initialised one.
		vv.destroyDrawingCache();
		ll.removeAllViews();
		
		iv = new ImageView(context);
		iv.setLayoutParams(imageParams);

		try {
			// If loading throws, bm keeps its earlier value, which is null before any successful
			// load, and the ImageView is given that value.
			bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), videoImageUri);
		} catch (FileNotFoundException e1) {
			Log.d("videoImageUri", "File not found");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		iv.setImageBitmap(bm);
		
		ll.addView(iv);
		playing = false;
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	@Override
	public void releaseFromMemory() {

		try {
			// Each release step has its own try, so one failure, such as a null drawing cache or a
			// null iv before initSlide, does not skip the remaining steps.
			iv.getDrawingCache().recycle();
		} catch (Exception e) { Log.d("iv.getDrawingCache().recycle()","failed (videoslide)"); }
		
		try {
			vv.getDrawingCache().recycle();
		} catch (Exception e) { Log.d("vv.getDrawingCache().recycle()","failed (videoslide)"); }	

		try {
			vv.destroyDrawingCache();
		} catch (Exception e) { Log.d("vv.destroyDrawingCache()","failed (videoslide)"); }	
		
		try {
			bm.recycle();
		} catch (Exception e) { Log.d("bm.recycle()","failed (videoslide)"); }


		try {
			ll.removeAllViews();
		} catch (Exception e) { Log.d("ll.removeAllViews()","failed (videoslide)"); }


		// Clearing isInit makes the activity call initSlide again when this slide becomes current.
		isInit = false;
		playing = false;

	}

	@Override
	public void initSlide() {

		ll.removeAllViews();

		iv = new ImageView(context);
		iv.setLayoutParams(imageParams);

		try {
			bm = MediaStore.Images.Media.getBitmap(context.getContentResolver(), videoImageUri);
		} catch (FileNotFoundException e1) {
			Log.d("videoImageUri", "File not found");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		iv.setImageBitmap(bm);

		ll.addView(iv);
		playing = false;
		isInit = true;	

	}

	@Override
	public boolean isInit() {
		return isInit;
	}

	@Override
	public void destroySlide() {

		ll.removeAllViews();
		// The drawing caches are null unless enabled, and iv is null before initSlide.
		if (iv != null && iv.getDrawingCache() != null)
			iv.getDrawingCache().recycle();
		if (vv.getDrawingCache() != null)
			vv.getDrawingCache().recycle();

	}

	@Override
	public void setIsPlaying(boolean isPlaying) {

		this.playing = isPlaying;

	}


}
