package app;

// Type of ScreenManager.loader
public class Loader
{
}
