/*
 * Holds static state and helpers shared across the MIDlet: the registered MIDlet, a start and exit
 * guard, a simple screen stack, device checks, URL launching, error alerts, stream helpers and
 * Base64 lookup tables. midlet must be set before any display call, because showScreen, goBack,
 * showError and openUrl all look up the Display through it. init acts only on its first call, and
 * exitApp acts only after init and only once. Static initializers run in source order, so
 * encodeTable is filled before the decodeTable initializer reads it.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.iqb;

// Quick access to several things
public class ScreenManager
{
    // variables
    public static MIDlet midlet;
    public static int buildId = 15018;
    public static Loader loader;
    /**
     * Holds screens that showScreen receives while depth is above zero; goBack pops them in
     * reverse order.
     */
    private static Stack screenStack = new Stack();

    // singleton
    public static ScreenManager instance = new ScreenManager();
    public static boolean started = false;
    public static boolean exiting = false;

    
    // game support
    public static void pauseGame() { Game.pause(); }
    public static void resumeGame() { Game.resume(); }
    /**
     * Synchronized, so two exit paths such as destroyApp and the Exit command cannot both pass the
     * check; exiting stays true, so later calls return at once.
     */
    public static synchronized void exitApp()
    {
        if (!started || exiting)
            return;
        exiting = true;
        Game.exit();
    }

    // screen manager support

    private static Displayable current;
    private static int depth = 0;

    /**
     * At depth zero the screen is shown at once and becomes current; otherwise it is only pushed
     * for goBack to show later. The display argument is not used, because the Display is looked up
     * from midlet.
     */
    public static void showScreen(Display display, Displayable s)
    {
        state_displayed = true;
        if (depth == 0)
        {
            current = s;
            Display.getDisplay(midlet).setCurrent( s);
        }
        else
        {
            screenStack.push(s);
        }
    }

    public static void reset()
    {
        depth = 0;
        current = null;
        screenStack.removeAllElements();
    }

    /**
     * Pops the top screen and shows it. depth drops by one, but not below the first level.
     */
    public static void goBack()
    {
        Display display = Display.getDisplay(midlet);
        current = null;
        if (!screenStack.empty())
        {
            current = (Displayable)screenStack.pop();

            // an alert is shown over the screen below it
            if (current instanceof Alert)
            {
                Alert lastAlert = (Alert)current;
                // An alert on the stack needs a screen under it; setCurrent(alert, next) shows
                // next once the alert is dismissed.
                current = (Displayable)screenStack.pop();
                display.setCurrent(lastAlert, current);
            }
            else
            {
                display.setCurrent(current);
            }
        }

        if (depth > 0)
            depth--;
    }

    // system support
    public static boolean enableFullScreen(Canvas cv)
    {
        String platform = System.getProperty("microedition.platform");
        // A platform string containing Nokia6600 gets false without the canvas being touched.
        if (platform != null && platform.indexOf("Nokia6600") != -1)
            return false;

        // Throwable is caught, so a device that rejects full-screen mode, even with an error, just
        // yields false.
        try
        {
            cv.setFullScreenMode(true);
            return true;
        }
        catch (Throwable t) { }
        return false;
    }
    private static boolean isSonyEricsson = false;
    static
    {
        String platform = System.getProperty("microedition.platform");
        if (platform != null && platform.startsWith("SonyEricsson"))
            isSonyEricsson = true;
    }
    public static boolean openUrl(String url)
    {
        try
        {
            // platformRequest returns true when the MIDlet must exit before the request can be
            // served; on Sony Ericsson platforms the MIDlet is closed either way.
            boolean exit = midlet.platformRequest(url);
            if (exit || isSonyEricsson)
            	midlet.notifyDestroyed();
            return true;
        }
        catch (Exception e) {}
        // Any exception, for example for an unsupported URL, makes the call report false.
        return false;
    }
    public static void showError(String s, Throwable t)
    {
        // Only the message s appears, and t is not shown; FOREVER keeps the alert up until the
        // user dismisses it.
        Alert alert = new Alert("error", s, null, AlertType.ERROR);
        alert.setTimeout( Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(alert);

    }
    public static DataInputStream createInputStream(byte[] bs, int offset, int length)
    {
        // The stream reads length bytes of bs starting at offset.
        return new DataInputStream(new ByteArrayInputStream(bs, offset, length));
    }

    // platform callbacks

    public void init()
    {
        if (started)
            return;
        started = true;

        pauseGame();
        resumeGame();
    }

    public void startGame()
    {
        ((iqb)midlet).initGame();
    }

    // support
    private static byte[] buffer;
    
    static
    {
        buffer = new byte[32];
    }

    /**
     * Reads into the shared 32-byte buffer in chunks, e.g. size 70 reads 32, 32, then 6 bytes. A
     * size of zero or less reads nothing, and a stream that ends early makes readFully throw.
     */
    public static final void skipFully(DataInput in, int size) throws IOException
    {
        while (size > 0)
        {
            final int step = Math.min(size, buffer.length);
            in.readFully(buffer, 0, step);
            size -= step;
        }
    }
    
    //BASE64

    public static final char[] encodeTable;

    static
    {
        // The standard Base64 alphabet: indices 0-25 are A-Z, 26-51 are a-z, 52-61 are 0-9, then
        // 62 is '+' and 63 is '/'.
        encodeTable = new char[64];
        int index = 0;
        for (char c = 'A'; c <= 'Z'; c++) encodeTable[index++] = c;
        for (char c = 'a'; c <= 'z'; c++) encodeTable[index++] = c;
        for (char c = '0'; c <= '9'; c++) encodeTable[index++] = c;
        encodeTable[index++] = '+';
        encodeTable[index++] = '/';
    }

    public static final byte[] decodeTable;    

    static
    {
        // Maps each char code below 128 back to its 6-bit value, or to -1 outside the alphabet,
        // e.g. 'a' gives 26 and '=' gives -1; callers must keep codes below 128.
        decodeTable = new byte[128];
        for (int i = 0; i < decodeTable.length; i++)
            decodeTable[i] = (byte)-1;
        for (int i = 0; i < 64; i++)
            decodeTable[ encodeTable[i] ] = (byte)i;
    }

    // true once a displayable has been shown
    private static boolean state_displayed;

}
