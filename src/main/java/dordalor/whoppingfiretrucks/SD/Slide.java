package dordalor.whoppingfiretrucks.SD;

import android.view.View;

/**
 * One screen of the slideshow, as the activity drives it.
 */
public interface Slide {

	public View getSlide();

	public void playSlide();

	public void stopSlide();

	public boolean isPlaying();

	public void releaseFromMemory();

	public void initSlide();

	public boolean isInit();

	public void destroySlide();

	public void setIsPlaying(boolean isPlaying);

}
