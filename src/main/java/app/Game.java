package app;

// Game life cycle, called by ScreenManager
public class Game
{
    public static void pause()
    {
    }

    /**
     * Starts the game; initGame keeps a second call from building it again.
     */
    public static void resume()
    {
        ScreenManager.instance.startGame();
    }

    public static void exit()
    {
        ScreenManager.midlet.notifyDestroyed();
    }
}
