/*
 * This test starts the MIDlet fresh by class name and follows it from the intro, through the
 * ImageScaler home screen and a key press, to the main menu with ScreenNo going from 0 to 1. The
 * Exit row then shows the intro again before the emulator's current MIDlet changes.
 */
package tordalia;

import static org.junit.Assert.*;
import static tordalia.Emulator.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void introLeadsHomeAKeyOpensTheMenuAndExitEnds() throws Exception {
        TordaLia midlet = (TordaLia) start("tordalia.TordaLia");
        assertTrue(waitFor(() -> current() instanceof IntroScreen));
        assertTrue(waitFor(() -> current() instanceof ImageScaler));
        assertEquals(0, TordaLia.ScreenNo);
        ((ImageScaler) current()).keyPressed(-5);
        assertTrue(waitFor(() -> current() instanceof MenuCanvas));
        MenuCanvas menu = (MenuCanvas) current();
        assertEquals(menu.MAIN_MENU, menu.state);
        assertEquals(1, TordaLia.ScreenNo);

        // Exit: the intro again, then the MIDlet ends.
        MenuCanvas.selectedItem = 5;
        menu.keyPressed(-5);
        assertTrue(waitFor(() -> current() instanceof IntroScreen));
        assertTrue(waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet));
    }
}
