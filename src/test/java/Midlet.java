import org.microemu.app.Headless;

// Starts the MIDlet once, as MicroEmulator starts it, and holds or frees its game loop.
final class Midlet
{
	static MainCanvas canvas() throws Exception
	{
		// Starts the emulator only once; later calls reuse its canvas.
		if (GloftRG09.current == null)
		{
			Headless.main(new String[] {"--usesystemclassloader", "GloftRG09"});
		}
		return GloftRG09.current;
	}
	
	// Stops the game loop so that a test steps the ball itself.
	static MainCanvas paused() throws Exception
	{
		MainCanvas canvas = canvas();
		MainCanvas.paused = true;
		// Lets the running loop see the flag first.
		Thread.sleep(200);
		return canvas;
	}
	
	static void resume()
	{
		MainCanvas.paused = false;
	}
}
