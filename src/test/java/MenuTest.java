/*
 * Checks the screens that come before a game. LogoCanvas shows two pictures in turn and then hands
 * over to MainMenu by itself. The tests also cover the menu's rows and its Load Game slot, and
 * HelpCanvas's pages. Phone.press paints the menu into the test image after each key, while the
 * splash is timed against the wall clock.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The splash, the start menu, Load Game and the help. */
public class MenuTest {

    @Test
    public void splashShowsLogo1ThenLogo2ThenTheMenuOnItsOwn() {
        LogoCanvas splash = new LogoCanvas(Phone.midlet);
        // The splash is set on the MIDlet before startApp, so the test can watch this instance's
        // frame count.
        Phone.midlet.splash = splash;
        Phone.after(Phone.midlet::startApp);
        long start = System.currentTimeMillis();
        Phone.waitFor(() -> splash.frame >= 2);
        // Between frames 2 and 8, the phone's centre pixel changes from the first picture's colour
        // to the second's.
        assertEquals(0x203080, Phone.shownPixel(64, 64));
        Phone.waitFor(() -> splash.frame >= 8);
        assertEquals(0x802030, Phone.shownPixel(64, 64));
        assertTrue(Phone.after(() -> { }) instanceof MainMenu);
        long shown = System.currentTimeMillis() - start;
        // The menu must appear between 2.5 and 6 seconds after startApp.
        assertTrue(shown > 2500 && shown < 6000);
    }

    @Test
    public void menuRowsMoveUpAndDownAndStopAtTheEnds() {
        MainMenu menu = new MainMenu(Phone.midlet);
        // A fresh menu's top row is 1, since -1 cannot rise above it. Five 8 presses stop at the
        // last row, 4, and one 2 press moves back up to 3.
        assertEquals(1, menu.menuIndex);
        Phone.press(menu, -1);
        assertEquals(1, menu.menuIndex);
        for (int i = 0; i < 5; i++) {
            Phone.press(menu, 56);
        }
        assertEquals(4, menu.menuIndex);
        Phone.press(menu, 50);
        assertEquals(3, menu.menuIndex);
    }

    @Test
    public void loadGameChoosesAmongUnlockedBoardsOnly() throws Exception {
        Phone.unlock(4);
        MainMenu menu = new MainMenu(Phone.midlet);
        // With four boards unlocked, the slot starts on the last one, index 3, and -4 cannot move
        // it past that. 52, the 4 key, moves it back to 2, and fire loads that board.
        assertEquals(3, menu.selectedSlot);
        Phone.press(menu, -2);
        Phone.press(menu, -4);
        assertEquals(3, menu.selectedSlot);
        Phone.press(menu, 52);
        assertEquals(2, menu.selectedSlot);
        BombCanvas game = (BombCanvas) Phone.after(() -> Phone.press(menu, -5));
        Phone.shown(game);
        assertEquals(2, game.state.levelIndex);
    }

    @Test
    public void helpHasThreePagesAndStartsAgainAtPageOne() {
        MainMenu menu = new MainMenu(Phone.midlet);
        Phone.press(menu, -2);
        Phone.press(menu, -2);
        HelpCanvas help = (HelpCanvas) Phone.after(() -> Phone.press(menu, -5));
        // The keys 3, -7 and 3 leave help on page 3. Pressing 1 returns to the same menu, sets
        // page back to 1 and clears helpOpen, and reopening help still shows page 1.
        help.keyPressed(51);
        help.keyPressed(-7);
        help.keyPressed(51);
        assertEquals(3, help.page);
        assertSame(menu, Phone.after(() -> help.keyPressed(49)));
        assertEquals(1, help.page);
        assertEquals(0, menu.helpOpen);
        Phone.after(() -> Phone.press(menu, -5));
        assertEquals(1, help.page);
    }
}
