package unnamed;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import app.ScreenManager;

// Test helper: the real MIDlet, started once per test JVM in MicroEmulator's headless launcher
public class Phone
{
    public static iqb midlet;

    public static synchronized iqb start() throws Exception
    {
        if (midlet == null)
        {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.iqb" });
            // startApp, and with it setup, runs on this thread before main returns
            midlet = (iqb)ScreenManager.midlet;
            // up once the canvas is shown and the game thread has built the first board
            waitFor(() -> iqb.display.getCurrent() == iqb.canvas && midlet.timeLeft > 0);
        }
        return midlet;
    }

    public static DisplayAccess access()
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static void key(int keyCode)
    {
        access().keyPressed(keyCode);
    }

    /**
     * Polls the condition on the emulator's event thread, where keys and paints are handled, so
     * it never sees a half-done paint; the key events sent before it are handled first.
     */
    public static void waitFor(final BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 30000;
        while (true)
        {
            final BlockingQueue<Boolean> result = new ArrayBlockingQueue<Boolean>(1);
            iqb.display.callSerially(() -> result.add(condition.getAsBoolean()));
            if (Boolean.TRUE.equals(result.poll(5, TimeUnit.SECONDS)))
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }
}
