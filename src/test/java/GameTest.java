/*
 * Checks whole games through Phone: starting from the menu, finishing boards and unlocking them in
 * record store "level", the bomb clock and its bar, pause, the in-game menu, the watchdog, and the
 * tunes. Because Phone cancels the Timers, tests call run directly on GameTick and the watchdog.
 * Static flags such as BombCanvas.paused, Level.portalOpen and SoundPlayer.enabled carry over
 * between tests that share this JVM.
 */
import static org.junit.Assert.*;

import java.util.Random;
import java.util.Timer;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** A game as a whole: its start, boards, clock, pause, menu, watchdog and sound. */
public class GameTest {

    @Test
    public void newGameShowsBoardOneWithHeroFighterEnemiesAndHud() throws Exception {
        // -5 on a fresh menu, whose row starts at 1, begins a new game on the phone. Phone.shown
        // then waits for the board to load and stops its timers.
        BombCanvas game = (BombCanvas) Phone.after(() -> Phone.press(new MainMenu(Phone.midlet), -5));
        Phone.shown(game);
        assertEquals(0, game.state.levelIndex);
        // Board 0 puts the hero at (0,0) and walls on cells such as (1,1) and (9,9). Its one
        // fighter, monsters[0], starts at (10,10) with 3 lives.
        assertEquals(1, game.cells[0][0][0]);
        assertEquals(2, game.cells[1][1][0]);
        assertEquals(2, game.cells[9][9][0]);
        assertEquals(10, game.monsters[0].startCol);
        assertEquals(10, game.monsters[0].startRow);
        assertEquals(3, game.monsters[0].lives);
        assertNull(game.monsters[1]);
        assertNotNull(game.enemies[2]);
        assertEquals(3, game.state.heroLives);
        assertEquals(1, game.state.blastRange);
        assertEquals(1, game.state.bombLimit);
        // Setting redrawAll has the next paint draw the whole board, so both pixels come from this
        // one frame.
        game.redrawAll = true;
        Phone.frame(game);
        assertEquals(0xFFFFFF, Phone.pixel(8, 4));
        assertEquals(0x777777, Phone.pixel(19, 15));
    }

    @Test
    public void afterTheScoreTheNextBoardLoadsAndIsUnlocked() throws Exception {
        BombCanvas game = Phone.game(0);
        Phone.finish(game);
        assertTrue(game.endCounter > 0);
        // Seventy-two ticks of the score screen load board 1. They also set byte 1 of record 1,
        // the byte that Phone.unlock uses for the second board.
        Phone.tick(game, 72);
        assertEquals(1, game.state.levelIndex);
        RecordStore store = RecordStore.openRecordStore("level", false);
        assertEquals(1, store.getRecord(1)[1]);
        store.closeRecordStore();
    }

    @Test
    public void fireOnTheScoreGoesOnAtOnce() {
        BombCanvas game = Phone.game(4);
        Phone.finish(game);
        // The game is given a Timer of the test's own so the test can see it cancelled. Fire (-5)
        // on the score goes straight to board 5, and the old Timer then throws
        // IllegalStateException on schedule, as a cancelled java.util.Timer does.
        Timer running = game.timer = new Timer();
        Phone.press(game, -5);
        assertEquals(5, game.state.levelIndex);
        assertThrows(IllegalStateException.class, () -> running.schedule(new GameTick(game), 1000L));
    }

    @Test
    public void winningTheLastBoardShowsTheWinnerThenTheMenu() {
        BombCanvas game = Phone.game(9);
        Phone.finish(game);
        // After the last board, 80 ticks keep index 9 and leave exiting at 0 while the winner
        // shows. Fifty more ticks bring up a menu with no Return row.
        Phone.tick(game, 80);
        assertEquals(9, game.state.levelIndex);
        assertEquals(0, game.exiting);
        MainMenu menu = (MainMenu) Phone.after(() -> Phone.tick(game, 50));
        assertTrue(menu.hideReturn);
    }

    @Test
    public void bombTimeBarShrinksThenBombsFallAndItemsVanish() {
        String open = "...........";
        BombCanvas game = Phone.game("H", open, open, open, open, open, open, open, open, open, open);
        // bombTimer sets how much of row 119 the bar covers. At 750, the green part reaches x = 30
        // but not x = 80. At 200, the start of the bar has turned red.
        game.bombTimer = 750;
        Phone.frame(game);
        assertTrue((Phone.pixel(30, 119) >> 8 & 0xFF) > 100);
        assertTrue((Phone.pixel(80, 119) >> 8 & 0xFF) < 100);
        game.bombTimer = 200;
        Phone.frame(game);
        assertTrue((Phone.pixel(10, 119) >> 16) > 100);
        // With bombTimer at 1, the clock runs out on the next tick. Over the 51 ticks, the type-2
        // item vanishes while the type-1 item stays, and the seeded GameTick.rng drops bombs
        // somewhere in columns and rows 2 to 10, all of them floor on this board.
        game.bombTimer = 1;
        game.cells[5][5][0] = 200;
        game.traps[0] = new Minion(game, game.state, 2, 5, 5, 200);
        game.cells[6][6][0] = 201;
        game.traps[1] = new Minion(game, game.state, 1, 6, 6, 201);
        GameTick.rng = new Random(1);
        for (int i = 0; i < 51; i++) {
            game.ticker.run();
        }
        assertNull(game.traps[0]);
        assertNotNull(game.traps[1]);
        int bombs = 0;
        for (int x = 2; x < 11; x++) {
            for (int y = 2; y < 11; y++) {
                bombs += game.cells[x][y][1] >= 100 ? 1 : 0;
            }
        }
        assertTrue(bombs > 0);
    }

    @Test
    public void zeroPausesAndGoesOn() {
        BombCanvas game = Phone.game("H", ".");
        // 48, the 0 key, flips the static paused flag. While paused, the 8 key neither moves the
        // hero nor changes bombTimer. A second 0 lets the same key move the hero down again.
        game.keyPressed(48);
        int clock = game.bombTimer;
        Phone.press(game, 56);
        assertTrue(BombCanvas.paused);
        assertEquals(0, game.cursorY);
        assertEquals(clock, game.bombTimer);
        game.keyPressed(48);
        Phone.press(game, 56);
        assertEquals(1, game.cursorY);
    }

    @Test
    public void gameMenuReturnsToTheSameGame() throws Exception {
        BombCanvas game = Phone.game("H.");
        Phone.press(game, 54);
        // 51, the 3 key, opens the menu with Return shown and chosen at row 0. Fire on it brings
        // back this same BombCanvas, with the hero still at x = 1.
        MainMenu menu = (MainMenu) Phone.after(() -> Phone.press(game, 51));
        assertFalse(menu.hideReturn);
        assertEquals(0, menu.menuIndex);
        menu.keyPressed(-5);
        Phone.waitFor(() -> Phone.current() == game);
        assertEquals(0, game.exiting);
        assertEquals(1, game.cursorX);
    }

    @Test
    public void gameMenuStartsBoardOneOrTheChosenBoard() throws Exception {
        Phone.unlock(4);
        BombCanvas game = Phone.game(1);
        MainMenu menu = (MainMenu) Phone.after(() -> Phone.press(game, -7));
        // Starting from Return at row 0, two downs reach Load Game. Two rights then leave the slot
        // at 3, the last of the four boards that unlock(4) opened.
        menu.handleKey(-2);
        menu.handleKey(-2);
        menu.handleKey(-4);
        menu.handleKey(-4);
        assertEquals(3, menu.selectedSlot);
        menu.handleKey(-5);
        Phone.shown(game);
        assertEquals(3, game.state.levelIndex);
        assertNotNull(game.monsters[1]);
        // From Return, one down is New Game, which goes back to board 0.
        menu = (MainMenu) Phone.after(() -> game.handleKey(51));
        menu.handleKey(-2);
        menu.handleKey(-5);
        Phone.shown(game);
        assertEquals(0, game.state.levelIndex);
    }

    @Test
    public void watchdogRestartsATickThatDrawsNothing() {
        BombCanvas game = Phone.game(0);
        GameTick first = game.ticker;
        // One paint falls between the first two watchdog runs, and the GameTick stays. The third
        // run comes with nothing painted since the second, so it sets the old ticker's stopFlag to
        // 1 and puts a new GameTick on a new timer, which the test then cancels.
        game.watchdog.run();
        Phone.frame(game);
        game.watchdog.run();
        assertSame(first, game.ticker);
        game.watchdog.run();
        game.timer.cancel();
        assertNotSame(first, game.ticker);
        assertEquals(1, first.stopFlag);
        Phone.tick(game, 1);
        assertEquals(0, game.drawCounter);
    }

    @Test
    public void bombsAndItemsPlayTunesAndStarTurnsThemOffAndOn() throws Exception {
        BombCanvas game = Phone.game("H..");
        Phone.blast(game, 2, 0, 1);
        assertSame(SoundPlayer.startTune, Phone.tune());
        // 42, the * key, turns sound off, so the item after it plays nothing and startTune is
        // still the tune held. * on the menu turns sound on again, and * on the help screen turns
        // it off, all through the one static SoundPlayer.enabled.
        game.keyPressed(42);
        new Minion(game, game.state, 3, 0, 0, 200).act();
        assertSame(SoundPlayer.startTune, Phone.tune());
        MainMenu menu = new MainMenu(Phone.midlet);
        Phone.press(menu, 42);
        new Minion(game, game.state, 3, 0, 0, 200).act();
        assertSame(SoundPlayer.moveTune, Phone.tune());
        menu.helpScreen.keyPressed(42);
        assertFalse(SoundPlayer.enabled);
    }
}
