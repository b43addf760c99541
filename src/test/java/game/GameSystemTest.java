/*
 * Starts GameSystem in Headless and checks, through its display, the splash drawing and timing,
 * the handset request a key press triggers, the redraw after a pause, and both ways of shutting
 * down. GameProcess statics are read by reflection through the MIDlet's class loader. await polls
 * a condition every 20 ms and fails after 6 seconds. gameThreadRunning finds the game thread by
 * its stack.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Drives GameSystem as the handset does, in MicroEmulator's Headless, which loads the MIDlet's
 * classes with its own class loader: their statics are read through it.
 */
public class GameSystemTest {
    private MIDlet midlet;
    private MIDletAccess access;

    private Displayable start() throws Exception {
        Headless.main(new String[] {"game.GameSystem"});
        midlet = MIDletBridge.getCurrentMIDlet();
        access = MIDletBridge.getMIDletAccess(midlet);
        // Waits until the MIDlet has made a Displayable current, so callers get its first screen
        // and not null.
        await(() -> current() != null);
        return current();
    }

    private Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    private Displayable startGame() throws Exception {
        start();
        // The canvas counts as ready once it is current and iDrawInitialize reads 0, so later
        // reads of the flag start from a known value.
        await(() -> current().getClass().getName().equals("game.GameProcess"));
        await(() -> (Integer) game("iDrawInitialize") == 0);
        return current();
    }

    private Object game(String name) throws Exception {
        // Loading through the MIDlet's loader gives the class whose statics the running game
        // changes; get(null) reads a static field.
        Field f = midlet.getClass().getClassLoader().loadClass("game.GameProcess").getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each 20 ms sleep, and the 6000 ms deadline is asserted
        // after each failed check; a condition that throws fails the test at once.
        for (long end = System.currentTimeMillis() + 6000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static boolean gameThreadRunning() {
        // The game thread is any live thread whose stack still contains GameProcess.run, so it
        // drops out once run returns.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals("game.GameProcess") && e.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startShowsCentredLogoOnWhiteSplashForThreeSecondsThenGameCanvas() throws Exception {
        long started = System.currentTimeMillis();
        Displayable splash = start();
        assertEquals("brinetor.tgjm.cn.SplashCanvas", splash.getClass().getName());
        // A 64 by 32 logo is expected centred: on a 240 by 320 screen left is 88 and top is 144.
        int w = splash.getWidth(), h = splash.getHeight(), left = (w - 64) / 2, top = (h - 32) / 2;
        Image screen = Image.createImage(w, h);
        access.getDisplayAccess().paint(screen.getGraphics());
        int[] pixel = new int[1];
        // Each row is x, y and expected RGB, with alpha masked off: white in the corner, grey at
        // the logo's top-left pixel, and white just left of and above it, which pins down the
        // position.
        int[][] expected = {{0, 0, 0xFFFFFF}, {left, top, 0x808080}, {left - 1, top, 0xFFFFFF},
                {left, top - 1, 0xFFFFFF}};
        for (int[] p : expected) {
            screen.getRGB(pixel, 0, 1, p[0], p[1], 1, 1);
            assertEquals(p[0] + "," + p[1], p[2], pixel[0] & 0xFFFFFF);
        }
        Displayable canvas = startGame();
        // Timed from before start, so the splash lasted at least 3000 ms before the canvas
        // appeared.
        assertTrue(System.currentTimeMillis() - started >= 3000);
        assertTrue((Boolean) game("bThreadActive"));
        await(GameSystemTest::gameThreadRunning);
        assertEquals("Exit", exit(canvas).getLabel());
    }

    private static Command exit(Displayable canvas) throws Exception {
        // getCommands is reached by reflection with setAccessible, and the canvas must carry
        // exactly one command.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector<?> list = (Vector<?>) commands.invoke(canvas);
        assertEquals(1, list.size());
        return (Command) list.get(0);
    }

    @Test
    public void keyOnSplashAsksHandsetToOpenUrlFromResource() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<String>();
        // A thread-safe list, since the emulator may report messages off the test thread.
        Message.addListener((level, title, text, t) -> messages.add(text));
        start();
        access.getDisplayAccess().keyPressed(Canvas.KEY_NUM5);
        await(() -> messages.contains(
                "MIDlet requests that the device handle the following URL: http://3g.portal.example"));
    }

    @Test
    public void pauseHasRunningCanvasRedrawWholeScreen() throws Exception {
        startGame();
        // On the event thread, which also paints: no paint comes between pauseApp and the read.
        FutureTask<Object> pause = new FutureTask<Object>(() -> {
            access.pauseApp();
            return game("iDrawInitialize");
        });
        Display.getDisplay(midlet).callSerially(pause);
        // pauseApp must have set iDrawInitialize to 1, and the await then shows that the running
        // canvas's next paint put it back to 0.
        assertEquals(1, pause.get());
        await(() -> (Integer) game("iDrawInitialize") == 0);
    }

    @Test
    public void destroyAppAndExitStopGameThreadAndEndMidlet() throws Exception {
        // Each path runs on a fresh MIDlet: destroyApp directly first, then the Exit command sent
        // to the canvas.
        for (boolean byExit : new boolean[] {false, true}) {
            Displayable canvas = startGame();
            if (byExit) {
                access.getDisplayAccess().commandAction(exit(canvas), canvas);
            } else {
                access.destroyApp(true);
            }
            // The flag must already be false when the call returns, while the thread may need up
            // to one 50 ms sleep to leave run, hence the await.
            assertFalse((Boolean) game("bThreadActive"));
            await(() -> !gameThreadRunning());
            // The MIDlet has ended once the bridge no longer reports it as current.
            await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        }
    }
}
