/*
 * Runs the bowling game on a phone: the constructor shows a splash canvas, loads configuration,
 * reads the version and builds the server URL, then starts the game thread. That thread keeps
 * calling the game canvas's loop until the static running flag turns false, then saves the sound
 * setting and exits.
 */
package z.playw.bowling;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import app.sync.BowlingCanvas;
import app.sync.SyncTask;

public class GameMIDlet extends MIDlet implements Runnable {

    public Display display = Display.getDisplay(this);
    public Thread gameThread;
    public static BowlingCanvas gameCanvas;
    public static boolean soundOn = false;
    public static int mode = 0;
    public static String version = "1.1.";
    public static boolean running = true;
    public static int unlockedLevel = 0;

    public GameMIDlet() {
        
        
    	Canvas splash = new BowlingCanvas(this,true);
    	BowlingCanvas.running = false;
        display.setCurrent(splash);
        
        splash.repaint();
        
        display.setCurrent(gameCanvas);
        
        
        
        SyncTask.loadConfig(this);
        
        version = getAppProperty("MIDlet-Version");
        SyncTask.serverUrl = SyncTask.buildUrl(0);
        gameThread = new Thread(this);
        gameThread.start();
    }

    public void startApp() {
    	
    	
    	// The canvas is created on the game thread, so it may still be null when the platform
    	// calls this.
    	if(gameCanvas!=null) {
    		display.setCurrent(gameCanvas);
    	}
    }

    public void pauseApp() {
    	
    	if(gameCanvas!=null)
    	{
    		gameCanvas.hideNotify();
    	}
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public final void exitApp() {
        try {
            // persist the sound setting before shutting down
            String snd = (soundOn ? "1" : "0");
            // Stores "1" for sound on and "0" for off.
            BowlingCanvas.writeRecord("son", snd.getBytes(), 0);
            destroyApp(true);
            notifyDestroyed();
        } catch (MIDletStateChangeException ex) {
            ex.printStackTrace();
        }
    }

    public void run() {
        while (running) {
            // Creates the canvas on the first pass, and again whenever gameCanvas is set back to
            // null.
            if (gameCanvas == null) {
                gameCanvas = new BowlingCanvas(this);
                display.setCurrent(gameCanvas);
            }
            gameCanvas.runLoop();
        }
        // Runs on the game thread once the loop ends.
        exitApp();
    }
}
