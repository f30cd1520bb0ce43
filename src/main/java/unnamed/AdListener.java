package unnamed;

import java.util.Vector;

/**
 * Receives the result of AdLoader.loadAds: the ad's image, click URL, beacon URL and text, or an
 * error code.
 */
public interface AdListener
{
	/**
	 * Element 0 is the image and element 1 the click URL, as AdSource reads them.
	 */
	public void adsReceived(Vector result);

	public void adsReceivedError(int code);
}
