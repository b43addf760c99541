/*
 * Abstract MIDlet base whose constructor stores this instance and its Display in static fields,
 * then creates the splash screen, which later calls init and STARTAPP on it.
 */
package brinetor.tgjm.cn;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class BaseMidlet extends MIDlet {
	
	public static BaseMidlet midlet;
	public static Display display;
	
	public BaseMidlet() {
		midlet = this;
		display = Display.getDisplay(this);
		new SplashCanvas();
	}
	
	protected void startApp() {
	}

	protected abstract void STARTAPP();
	
	protected abstract void init();
	
	private final int delayFor(final String string, final int n) {
        return 3000;
    }
}
