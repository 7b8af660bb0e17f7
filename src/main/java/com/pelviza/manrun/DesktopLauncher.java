package com.pelviza.manrun;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a desktop window of the code's 800 x 480 reference size.
 */
public class DesktopLauncher {

	public static void main(String[] arg) {
		ManRun game = new ManRun(new AdBanner());
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("ManRun");
		config.setWindowedMode(game.WC, game.HC);
		// resize is empty: the layout is computed once for this size.
		config.setResizable(false);
		// The runner moves a fixed step each frame, so the frame rate is held at the phone's 60.
		config.setForegroundFPS(60);
		new Lwjgl3Application(game, config);
	}

}
