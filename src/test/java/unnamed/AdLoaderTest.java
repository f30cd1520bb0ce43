/*
 * These tests run the ad library's demo MIDlet and AdLoader against the local HTTP server, whose
 * requests list records each call. They check the demo form, the stored user agent, the ad vectors
 * and the URLs that get opened. The demo starts once, and askedAtStart counts GetUserAgent
 * requests at that moment. Tests that change the stored deviceuseragent, AdLoader.userAgent or the
 * platform property set them back, so later tests see the encoded user agent again.
 */
package unnamed;

import static org.junit.Assert.*;
import static tordalia.Emulator.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

import src.com.moonglabs.MoonglabsAdsTest;
import stubs.AdServer;

/** The ad library, run by its demo MIDlet against the ad stand-in. */
public class AdLoaderTest {
    static final String BASE = "http://api.adserver.example/Advertisement/1.1/";
    /**
     * This is the agent the server builds for model MicroEmulator, URL-encoded: / becomes %2F, a
     * space %20 and - %2D.
     */
    static final String USER_AGENT = "MicroEmulator%2F1.0%20Profile%2FMIDP%2D2.0%20Configuration%2FCLDC%2D1.1";
    static MoonglabsAdsTest demo;
    static long askedAtStart;

    @BeforeClass
    public static void start() throws Exception {
        demo = (MoonglabsAdsTest) tordalia.Emulator.start("src.com.moonglabs.MoonglabsAdsTest");
        assertTrue(waitFor(() -> current() == demo.form));
        askedAtStart = userAgentRequests();
    }

    /** Loads one ad for the app id and returns what the listener was handed. */
    static Vector load(String appId) throws Exception {
        // A one-slot array lets the anonymous listener hand the vector back. adsReceivedError
        // leaves it null, so on an error waitFor never sees a result.
        final Vector[] result = new Vector[1];
        new AdLoader(demo, appId, 240, 320, new AdListener() {
            public void adsReceived(Vector ad) {
                result[0] = ad;
            }

            public void adsReceivedError(int code) {
            }
        }, "Other", "true").loadAds();
        assertTrue(waitFor(() -> result[0] != null));
        return result[0];
    }

    static long userAgentRequests() {
        return AdServer.requests.stream().filter(r -> r.contains("/GetUserAgent")).count();
    }

    @Test
    public void theDemoShowsANewAdAndClickOpensIt() throws Exception {
        demo.commandAction((Command) get(demo, "getAdsCommand"), demo.form);
        // The form gains three items: the banner image, the user agent text and a text giving the
        // image size.
        assertTrue(waitFor(() -> demo.form.size() == 3));
        assertEquals(240, ((ImageItem) demo.form.get(0)).getImage().getWidth());
        assertEquals(USER_AGENT, ((StringItem) demo.form.get(1)).getText());
        assertEquals("image size 50", ((StringItem) demo.form.get(2)).getText());
        demo.commandAction((Command) get(demo, "clickCommand"), demo.form);
        // The demo loads ads with the app id YOUR_APP_ID, so its click URL carries that aid.
        assertTrue(opened(BASE + "Click?aid=YOUR_APP_ID"));
    }

    @Test
    public void theFirstLoaderFetchesTheUserAgentAndStoresIt() {
        assertEquals(USER_AGENT, AdLoader.userAgent);
        assertEquals(USER_AGENT, SettingsStore.read("deviceuseragent"));
        assertEquals(1, askedAtStart);
    }

    @Test
    public void aStoredUserAgentIsUsedWithoutAsking() throws Exception {
        long asked = userAgentRequests();
        SettingsStore.write("deviceuseragent", "Stored%20UA");
        // A non-empty stored value becomes userAgent directly, with no GetUserAgent request, so
        // the request count stays the same.
        AdLoader.fetchUserAgent(new AdLoader(demo, "x", 240, 320, null, "Other", "true"));
        assertEquals("Stored%20UA", AdLoader.userAgent);
        assertEquals(asked, userAgentRequests());
        SettingsStore.write("deviceuseragent", USER_AGENT);
        AdLoader.userAgent = USER_AGENT;
    }

    @Test
    public void anUnknownModelHandsSetUserAgentToThePlatform() throws Exception {
        String model = System.getProperty("microedition.platform");
        SettingsStore.write("deviceuseragent", "");
        // With no stored agent and an empty model, the server answers "false", and the loader then
        // opens SetUserAgent with an empty model.
        System.setProperty("microedition.platform", "");
        try {
            AdLoader.fetchUserAgent(new AdLoader(demo, "x", 240, 320, null, "Other", "true"));
            assertTrue(opened(BASE + "SetUserAgent?model="));
        } finally {
            System.setProperty("microedition.platform", model);
            SettingsStore.write("deviceuseragent", USER_AGENT);
        }
    }

    @Test
    public void anAdArrivesWithItsImageUrlsAndTextAndTheBeaconIsCalled() throws Exception {
        Vector ad = load("game7");
        // The ad vector holds four items in order: the image, the click URL, the beacon URL and
        // the text.
        assertEquals(4, ad.size());
        assertEquals(240, ((Image) ad.elementAt(0)).getWidth());
        assertEquals(BASE + "Click?aid=game7", ad.elementAt(1));
        assertEquals(BASE + "Beacon?aid=game7", ad.elementAt(2));
        assertEquals("Ad for game7", ad.elementAt(3));
        // The loader calls the beacon on its own once the ad arrives, and the server records it as
        // a plain GET line with no body.
        assertTrue(AdServer.requests.contains("GET /Advertisement/1.1/Beacon?aid=game7"));
    }

    @Test
    public void anAnswerWithNoAdGivesAnEmptyVector() throws Exception {
        // An empty aid makes the server answer isAdFound false, which the loader turns into an
        // empty vector.
        assertEquals(0, load("").size());
    }
}
