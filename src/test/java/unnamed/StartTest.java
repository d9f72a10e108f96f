/*
 * Checks that the MIDlet starts with its canvas current on the title screen, and that the exit
 * command ends it. After exit, ScreenManager.exiting is set and the emulator's current MIDlet
 * becomes the launcher. A second exit must leave that launcher current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import app.ScreenManager;

public class StartTest
{
    @Test
    public void startsOnTheTitleScreenAndExitEndsTheMidletOnce() throws Exception
    {
        iqb midlet = Phone.start();
        assertSame(iqb.canvas, iqb.display.getCurrent());
        assertEquals(-1, midlet.screen);

        DisplayAccess phone = Phone.access();
        phone.commandAction(iqb.getExitCommand(midlet), iqb.canvas);
        // After exit, the emulator reports its launcher as the current MIDlet instead of the game.
        Object launcher = MIDletBridge.getCurrentMIDlet();
        assertTrue(ScreenManager.exiting);
        assertTrue(launcher != midlet);
        phone.commandAction(iqb.getExitCommand(midlet), iqb.canvas);
        assertSame(launcher, MIDletBridge.getCurrentMIDlet());
    }
}
