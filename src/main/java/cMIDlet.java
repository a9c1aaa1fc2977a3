/*
 * Entry point for the application lifecycle, forwarding start, pause and destroy to the shared
 * GameScreen.
 */
import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {
	public static cMIDlet instance;
	public static GameScreen gameScreen;
	public static boolean unlocked;

	public cMIDlet() {
		instance = this;
		gameScreen = new GameScreen();
	}

	public void startApp() {
		// Uses show while gameOver is false and showNotify once it is set.
		if (!GameScreen.gameOver) {
			gameScreen.show();
		} else {
			gameScreen.showNotify();
		}
	}

	public void pauseApp() {
		gameScreen.hideNotify();
	}

	public void destroyApp(boolean flag) {
		GameScreen.hide();
		notifyDestroyed();
	}

	/**
	 * Makes a platform request only while unlocked is false, then always destroys the application
	 * and clears instance.
	 */
	public final void openStorePage() {
		if (!unlocked) {
			try {
				instance
						.platformRequest("http://portal.example/gamecms/go/jpgd");
			} catch (Exception exception) {
			}
		}
		destroyApp(true);
		instance = null;
	}
}
