/*
 * Drives the game for tests: start() serves the provider files through a local HTTP server used as
 * the proxy, runs the MIDlet in MicroEmulator's headless runner, and keeps it in the static game
 * field that every other helper reads. waitFor polls a condition for a bounded time, dialog waits
 * for an overlay of one kind, and answer combines dialog with press to step to an option with one
 * key and confirm with another. start() or startAccepted() must run before any other helper, since
 * they all dereference game.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;

import pl.calmetix.diament2.BoardGameCanvas;
import provider.ProviderServer;

/** Starts the game in MicroEmulator's window-less phone, with the provider stand-in, and presses its keys. */
final class Phone {
    static BoardGameCanvas game;

    static BoardGameCanvas start() throws Exception {
        // Port 0 lets the system pick a free port, and the actual port is read back below for the
        // proxy setting.
        com.sun.net.httpserver.HttpServer server = ProviderServer.start(0, new File("stubs/www"));
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", "DiamentyAtlantydy.jad",
                "pl.calmetix.diament2.BoardGameCanvas"});
        game = waitFor(() -> (BoardGameCanvas) MIDletBridge.getCurrentMIDlet());
        // Returns only once the game's phase field reaches 3, or fails through waitFor's time
        // limit.
        waitFor(() -> game.phase == 3 ? game : null);
        return game;
    }

    // Past the licence and the service reminder, at the main menu
    static BoardGameCanvas startAccepted() throws Exception {
        start();
        answer(1, 0);
        answer(6, 1);
        return game;
    }

    /**
     * Polls up to 300 times with 50 ms sleeps, so about 15 s plus the time spent in the calls;
     * null and Boolean.FALSE mean not yet, and any other value is returned at once. An exception
     * thrown by the condition ends the wait immediately.
     */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static ChoiceDialog dialog(int kind) throws Exception {
        try {
            return waitFor(() -> game.canvas.overlay != null && game.canvas.overlay.kind == kind ? game.canvas.overlay : null);
        } catch (AssertionError e) {
            // Names the kind actually on screen, or none, so a wrong dialog is easy to tell from a
            // missing one.
            throw new AssertionError("no dialog " + kind + ", shown: " + (game.canvas.overlay == null ? "none" : "" + game.canvas.overlay.kind));
        }
    }

    // A key pressed and released; the event thread delivers it
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            game.handleKey(0, key);
            game.handleKey(1, key);
            Thread.sleep(150);
        }
    }

    static void answer(int kind, int choice) throws Exception {
        dialog(kind);
        for (int i = 0; i < choice; i++) {
            // Key -4 is pressed once per step, so choice 0 confirms with -5 without moving.
            press(-4);
            Thread.sleep(200);
        }
        Thread.sleep(300);
        press(-5);
    }
}
