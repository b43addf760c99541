/*
 * A canvas that runs the game's repaint loop and carries its single Exit command. startSystem sets
 * the shared flag bThreadActive and starts a thread that calls repaint every 50 ms for as long as
 * the flag stays true. When iDrawInitialize is positive, paint fills the whole screen with black
 * once and sets it back to 0. Exit hands control to the MIDlet's destroyApp.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas: its own command listener, with the game thread that repaints it.
 */
public class GameProcess extends Canvas implements CommandListener, Runnable {
    static int iDrawInitialize;
    /**
     * Volatile so that a false written on another thread is seen by the loop in run.
     */
    static volatile boolean bThreadActive;

    private final GameSystem midlet;
    private final Command exit = new Command("Exit", Command.EXIT, 1);

    public GameProcess(GameSystem midlet) {
        this.midlet = midlet;
        addCommand(exit);
    }

    public void startSystem() {
        bThreadActive = true;
        new Thread(this).start();
    }

    public void run() {
        while (bThreadActive) {
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        if (iDrawInitialize > 0) {
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            iDrawInitialize = 0;
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exit) {
            midlet.destroyApp(true);
        }
    }

    public void destroy() {
        midlet.notifyDestroyed();
    }
}
