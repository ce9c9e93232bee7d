/*
 * Boots Inroad once per JVM and provides the helpers every test uses: build and lay out boards,
 * press keys, run ticks, and read pixels, tunes and records. Games built here are painted only
 * into a 128x128 Image of the harness's own. Their Timers are cancelled after every load or paint,
 * so a tick happens only when a helper calls ticker.run. Screens that the phone does show are
 * waited on by polling rather than by callbacks.
 */
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Starts Inroad in MicroEmulator's headless 128x128 device, with an in-memory record store (each
 * test class runs in a JVM of its own), and drives its screens. A game that is not on the display
 * is painted by nobody but the test, so the test runs every tick of it.
 */
class Phone {
    /**
     * The static initialiser runs start before any helper is used, so each helper finds the MIDlet
     * already on its menu.
     */
    static final Inroad midlet = start();
    /**
     * Games and menus paint into this image, and pixel reads from it.
     */
    static final Image screen = Image.createImage(128, 128);

    /** Starts the MIDlet and waits, as a person would, for the splash to hand over to the menu. */
    private static Inroad start() {
        // The arguments give an in-memory record store, a resizable device set to 128 by 128, and
        // the system class loader, so the MIDlet's classes and static fields are the ones the
        // tests touch. The last argument names the MIDlet class, Inroad.
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "128", "128", "--appclassloader", "system", "Inroad"});
        Inroad midlet = (Inroad) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> midlet.display.getCurrent() instanceof MainMenu);
        return midlet;
    }

    static Displayable current() {
        return midlet.display.getCurrent();
    }

    static void waitFor(BooleanSupplier done) {
        // Polls every 20 ms up to 500 times, about 10 seconds. On timeout it returns without
        // failing, leaving it to the caller's asserts to notice.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the action and waits for the phone to show the screen that it sets. */
    static Displayable after(Runnable action) {
        // before is read ahead of the action, so a screen set during the action counts. If no new
        // screen comes, this waits the full 10 seconds and returns the old one.
        Displayable before = current();
        action.run();
        waitFor(() -> current() != before);
        return current();
    }

    /** Waits for the phone to load a game that it shows, then stops its timers and lets its paint end. */
    static void shown(BombCanvas game) throws InterruptedException {
        waitFor(() -> game.state.loaded);
        stopTimers(game);
        Thread.sleep(100);
    }

    /** Marks boards 1 to n unlocked in record 1 of store "level", as playing through them does. */
    static void unlock(int n) throws Exception {
        RecordStore store = RecordStore.openRecordStore("level", true);
        // Ten bytes hold one flag per board. For n = 4 they read 1,1,1,1,0,0,0,0,0,0.
        byte[] levels = new byte[10];
        Arrays.fill(levels, 0, n, (byte) 1);
        store.setRecord(1, levels, 0, 10);
        store.closeRecordStore();
    }

    /** One paint; the timers that a board load or the watchdog start are stopped again. */
    static void frame(BombCanvas game) {
        game.paint(screen.getGraphics());
        stopTimers(game);
    }

    private static void stopTimers(BombCanvas game) {
        game.timer.cancel();
        game.watchdogTimer.cancel();
    }

    /** Up to n game ticks, each followed by the frame that it asks for, while the game is shown. */
    static void tick(BombCanvas game, int n) {
        // Stops once exiting turns non-zero, and the tick that set it gets no frame.
        for (int i = 0; i < n && game.exiting == 0; i++) {
            game.ticker.run();
            if (game.exiting == 0) {
                frame(game);
            }
        }
    }

    /** A key held for one tick, then the slide it starts. */
    static void press(BombCanvas game, int key) {
        // Four ticks in all, which is what BombTest counts on when it times a fuse.
        game.keyPressed(key);
        tick(game, 1);
        game.keyReleased(key);
        tick(game, 3);
    }

    static void press(MainMenu menu, int key) {
        menu.keyPressed(key);
        menu.paint(screen.getGraphics());
    }

    /** A new game off the display on board index, loaded. */
    static BombCanvas game(int index) {
        // restartLevel loads the board with this index, and the frame then cancels the timers that
        // the load started.
        BombCanvas game = new BombCanvas(midlet);
        game.restartLevel(index);
        frame(game);
        return game;
    }

    static BombCanvas game(String... rows) {
        return layout(game(0), rows);
    }

    /**
     * Lays the board out by rows: '.' floor, '#' wall, '+' brick, 'H' the hero; every cell not
     * given is wall. No enemies, fighters or items, and one key under no brick, so no portal opens.
     */
    static BombCanvas layout(BombCanvas game, String... rows) {
        game.state.keyCount = 1;
        Arrays.fill(game.enemies, null);
        Arrays.fill(game.monsters, null);
        Arrays.fill(game.state.keyCells, -1);
        Arrays.fill(game.state.itemOdds, 0);
        for (int x = 0; x < 11; x++) {
            for (int y = 0; y < 11; y++) {
                char c = y < rows.length && x < rows[y].length() ? rows[y].charAt(x) : '#';
                // '.' gives 0, 'H' gives 1, '#' gives 2 and '+' gives 3, the layer-0 codes that
                // the tests check against.
                game.cells[x][y][0] = ".H#+".indexOf(c);
                // Layer 1, which holds bomb marks and the portal, is cleared on every cell.
                game.cells[x][y][1] = 0;
                if (c == 'H') {
                    game.cursorX = x;
                    game.cursorY = y;
                }
            }
        }
        game.redrawAll = true;
        return game;
    }

    /** A bomb at (x, y), set off as a blast sets off a bomb that it reaches; then 10 ticks. */
    static void blast(BombCanvas game, int x, int y, int range) {
        // Marks bomb slot 0 in layer 1 and primes its Enemy2 with stunTimer 2, so it goes off
        // within the 10 ticks that follow.
        game.cells[x][y][1] = 100;
        game.bombs[0] = new Enemy2(0, game, game.state, x, y, range, 2);
        game.bombs[0].stunTimer = 2;
        tick(game, 10);
    }

    /** Ends the board: with no key left the portal opens on the one free cell, and the hero walks in. */
    static void finish(BombCanvas game) {
        // With keyCount at 0, no key holds the portal back. On "H." the only free cell is (1,0),
        // so the step right walks into it, and the 25 ticks match the exit that BombTest checks.
        layout(game, "H.").state.keyCount = 0;
        press(game, 54);
        tick(game, 25);
    }

    /** The tune the stand-in Sound holds, or null when it does not play. */
    static byte[] tune() throws Exception {
        // Reads SoundPlayer's private static player, then the package-private fields of the Sound
        // it holds, both by reflection.
        Field player = SoundPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        Object sound = player.get(null);
        Field playing = sound.getClass().getDeclaredField("playing");
        Field tune = sound.getClass().getDeclaredField("tune");
        playing.setAccessible(true);
        tune.setAccessible(true);
        // Returns null whenever playing is false, even if a tune was set.
        return playing.getBoolean(sound) ? (byte[]) tune.get(sound) : null;
    }

    /** The colour that the phone's screen shows at (x, y). */
    static int shownPixel(int x, int y) {
        // Reads MicroEmulator's display image, which is what the phone itself shows, unlike the
        // harness's own screen.
        return pixel(DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage(), x, y);
    }

    /** The colour on the test's screen image at (x, y). */
    static int pixel(int x, int y) {
        return pixel(screen, x, y);
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off, leaving 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }
}
