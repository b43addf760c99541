/*
 * Game MIDlet that builds the GameProcess canvas and, once the splash hands over, shows it and
 * starts its system only once, bumping GameProcess.iDrawInitialize on each start or pause.
 */
package game;

import javax.microedition.lcdui.Display;

import brinetor.tgjm.cn.BaseMidlet;

public final class GameSystem extends BaseMidlet {
    static Display display;
    static GameProcess XCanvas;

    public GameSystem() {
        XCanvas = new GameProcess(this);
        startApp();
    }

    public void STARTAPP() {
        if (XCanvas != null) {
            // This static display shadows BaseMidlet.display and acts as a first-start flag: later
            // STARTAPP calls skip setup and only bump iDrawInitialize.
            if (display == null) {
                display = Display.getDisplay(this);
                XCanvas.setCommandListener(XCanvas);
                display.setCurrent(XCanvas);
                XCanvas.startSystem();
            }
            GameProcess.iDrawInitialize++;
        }
    }

    public void pauseApp() {
        if (XCanvas != null) {
            GameProcess.iDrawInitialize++;
        }
    }

    public void destroyApp(boolean unconditional) {
        if (XCanvas != null) {
            GameProcess.bThreadActive = false;
            XCanvas.destroy();
        }
    }

    public void init() {
        XCanvas = new GameProcess(this);
        startApp();
    }
}
