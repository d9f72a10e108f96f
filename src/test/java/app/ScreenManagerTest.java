/*
 * Tests ScreenManager's static helpers against the running emulator. It covers switching screens
 * and going back, the platform check for full screen, opening a URL (seen through the emulator's
 * message listener), error alerts, a bounded input stream with skipFully, and the base64 tables.
 * Screen changes are checked only after Phone.waitFor lets the event thread handle them.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.EOFException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;

import unnamed.Phone;
import unnamed.iqb;

public class ScreenManagerTest
{
    private Display display;

    @Before
    public void start() throws Exception
    {
        // Only the first call launches the MIDlet, so every test shares one emulator and one
        // Display.
        Phone.start();
        display = iqb.display;
    }

    // display changes are made on the event thread: waits for it to get past them
    private void assertShown(Displayable displayable) throws Exception
    {
        Phone.waitFor(() -> true);
        assertSame(displayable, display.getCurrent());
    }

    @Test
    public void showScreenShowsAtOnceAndGoBackWithNothingBelowStaysAtTheFirstLevel() throws Exception
    {
        Form first = new Form("first");
        Form next = new Form("next");
        // With the stack reset and a single screen shown, goBack has nothing below first and must
        // leave it current.
        ScreenManager.reset();
        ScreenManager.showScreen(display, first);
        assertShown(first);

        ScreenManager.goBack();
        assertShown(first);
        ScreenManager.showScreen(display, next);
        assertShown(next);

        // Ends with the game canvas current again, which StartTest asserts when it runs in the
        // same JVM.
        ScreenManager.reset();
        ScreenManager.showScreen(display, iqb.canvas);
        assertShown(iqb.canvas);
    }

    @Test
    public void platformCalls() throws Exception
    {
        String platform = System.getProperty("microedition.platform");
        // The Nokia6600 platform string must make enableFullScreen report false; the emulator's
        // own value, restored next, must make it true.
        System.setProperty("microedition.platform", "Nokia6600");
        assertFalse(ScreenManager.enableFullScreen(iqb.canvas));
        System.setProperty("microedition.platform", platform);
        assertTrue(ScreenManager.enableFullScreen(iqb.canvas));

        // offer, not add, so a second message is dropped rather than throwing on the emulator's
        // thread.
        final BlockingQueue<String> messages = new ArrayBlockingQueue<String>(1);
        Message.addListener((level, title, text, t) -> messages.offer(text));
        assertTrue(ScreenManager.openUrl("http://localhost/iqb"));
        // poll returns null after 10 seconds, so a missing message fails here with an exception.
        assertTrue(messages.poll(10, TimeUnit.SECONDS).endsWith("http://localhost/iqb"));

        ScreenManager.showError("no data", new Exception());
        Phone.waitFor(() -> true);
        // The alert must be current, modal (FOREVER) and of type ERROR, carrying the given text.
        Alert alert = (Alert)display.getCurrent();
        assertEquals("no data", alert.getString());
        assertSame(AlertType.ERROR, alert.getType());
        assertEquals(Alert.FOREVER, alert.getTimeout());
    }

    @Test
    public void streamsSkipInStepsAndBase64TablesAreInverse() throws Exception
    {
        byte[] bytes = new byte[100];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte)i;
        // The stream covers bytes 10 to 89; after skipping 70 the next byte is 80, leaving 9, so
        // skipping 10 more must throw EOFException.
        DataInputStream in = ScreenManager.createInputStream(bytes, 10, 80);
        ScreenManager.skipFully(in, 70);
        assertEquals(80, in.readByte());
        try
        {
            ScreenManager.skipFully(in, 10);
            throw new AssertionError("no EOFException");
        }
        catch (EOFException e)
        {
        }

        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/", new String(ScreenManager.encodeTable));
        for (int c = 0; c < 128; c++)
        {
            int i = ScreenManager.decodeTable[c];
            // Each non-negative decode entry must point back at the same character in encodeTable;
            // negative entries are skipped.
            assertEquals(i >= 0, i >= 0 && ScreenManager.encodeTable[i] == c);
        }
    }
}
