/*
 * Drives small boards built by Phone.game(rows) to check how the hero moves, how bombs are placed,
 * how their fuse runs and what their blast reaches, and how items, keys and the portal respond.
 * Layer 0 of cells holds 0 for floor, 1 for the hero, 2 for wall and 3 for brick. Layer 1 holds
 * 100 plus n while bombs[n] holds that bomb's Enemy2, as the 100, 101 and 105 set beside slots 0,
 * 1 and 5 show. Keys go through Phone.press, so each press costs four ticks: one with the key down
 * and three after it is released.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Moving the hero, its bombs and what they break. */
public class BombTest {

    @Test
    public void heroSlidesOneCellAStep() {
        BombCanvas game = Phone.game("H.", "..");
        // 56, the 8 key, moves the hero down: cursorY goes from 0 to 1, and the hero's 1 moves
        // from cell (0,0) to (0,1).
        Phone.press(game, 56);
        assertEquals(0, game.cursorX);
        assertEquals(1, game.cursorY);
        assertEquals(1, game.cells[0][1][0]);
        assertEquals(0, game.cells[0][0][0]);
        // -4 moves right, from (0,1) to (1,1).
        Phone.press(game, -4);
        assertEquals(1, game.cursorX);
    }

    @Test
    public void wallsBricksBombsAndTheEdgeStopTheHero() {
        BombCanvas game = Phone.game("H+", ".#");
        // The 105 in layer 1, paired with bombs[5], puts a bomb at (0,1). The hero is then boxed
        // in by that bomb below, the brick at (1,0) and the board's edge above and to the left.
        game.cells[0][1][1] = 105;
        game.bombs[5] = new Enemy2(5, game, game.state, 0, 1, 1, 0);
        // 52, 50, 54 and 56 are the 4, 2, 6 and 8 keys, which try left, up, right and down; none
        // of them may move the hero off (0,0).
        for (int key : new int[] {52, 50, 54, 56}) {
            Phone.press(game, key);
            assertEquals(0, game.cursorX);
            assertEquals(0, game.cursorY);
        }
        // With the bomb gone, the 8 key opens the way down. From (0,1), the 6 key still meets the
        // wall at (1,1).
        game.cells[0][1][1] = 0;
        game.bombs[5] = null;
        Phone.press(game, 56);
        Phone.press(game, 54);
        assertEquals(0, game.cursorX);
        assertEquals(1, game.cursorY);
    }

    @Test
    public void bombExplodesAfterItsFuseAndBreaksABrick() {
        BombCanvas game = Phone.game("H.+", "..");
        // A range of 2 lets the blast from (0,0) reach the brick at (2,0). The hero then steps
        // down and right to (1,1), which lies on neither of the blast's lines.
        game.state.blastRange = 2;
        // 53 is the 5 key. It places the bomb under the hero without any tick, in slot 0, so layer
        // 1 at (0,0) becomes 100.
        game.keyPressed(53);
        assertEquals(100, game.cells[0][0][1]);
        assertEquals(1, game.bombsPlaced);
        Phone.press(game, 56);
        Phone.press(game, 54);
        assertEquals(3, game.cells[2][0][0]);
        // Eight ticks have already run in the two presses, and the fuse ends within these 45. The
        // brick becomes floor, the bomb's mark clears and bombsPlaced falls back to 0.
        Phone.tick(game, 45);
        assertEquals(0, game.cells[2][0][0]);
        assertEquals(0, game.cells[0][0][1]);
        assertEquals(0, game.bombsPlaced);
    }

    @Test
    public void bombsAreCappedByTheBombsFigure() {
        BombCanvas game = Phone.game("H..");
        game.keyPressed(53);
        Phone.press(game, 54);
        // This second bomb, from (1,0), is refused while bombsPlaced equals bombLimit, which
        // starts at 1. After the limit is raised to 2, the same key places it in slot 1.
        game.keyPressed(53);
        assertEquals(0, game.cells[1][0][1]);
        game.state.bombLimit = 2;
        game.keyPressed(53);
        assertEquals(101, game.cells[1][0][1]);
        assertEquals(2, game.bombsPlaced);
    }

    /** The blast stops at a wall, breaks only the first brick each way and sets off other bombs. */
    @Test
    public void blastStopsAtWallsAndFirstBricksAndChainsBombs() {
        BombCanvas game = Phone.game("H.....", "......", "++.#+.", "......", "......", "..+...");
        game.cells[2][4][1] = 101;
        game.bombs[1] = new Enemy2(1, game, game.state, 2, 4, 1, 0);
        game.cells[2][2][1] = 100;
        game.bombs[0] = new Enemy2(0, game, game.state, 2, 2, 3, 0);
        // Calling moveTowardPlayer on bombs[0] sets off its range-3 blast from (2,2) at once, with
        // no tick. To the left it breaks (1,2) but not the brick behind it at (0,2). To the right
        // it stops at the wall (3,2), so the brick at (4,2) survives. Downward it passes over
        // bombs[1] at (2,4), leaving that bomb's stunTimer at 2, the value Phone.blast uses to
        // prime a bomb, and it still breaks the brick at (2,5), three cells away.
        game.bombs[0].moveTowardPlayer();
        assertEquals(0, game.cells[1][2][0]);
        assertEquals(3, game.cells[0][2][0]);
        assertEquals(2, game.cells[3][2][0]);
        assertEquals(3, game.cells[4][2][0]);
        assertEquals(2, game.bombs[1].stunTimer);
        assertEquals(0, game.cells[2][5][0]);
    }

    @Test
    public void brokenBrickLeavesAnItemThatTheHeroTakes() throws Exception {
        BombCanvas game = Phone.game("H+.");
        // With itemOdds[0] at 100, the brick broken at (1,0) leaves an item, shown as a layer-0
        // value of 200 or more. Stepping onto it raises heroLives from 3 to 4 and plays hitTune.
        game.state.itemOdds[0] = 100;
        Phone.blast(game, 2, 0, 1);
        assertTrue(game.cells[1][0][0] >= 200);
        Phone.press(game, 54);
        assertEquals(4, game.state.heroLives);
        assertSame(SoundPlayer.hitTune, Phone.tune());
    }

    @Test
    public void itemsRaiseTheirFigureUpToNine() {
        BombCanvas game = Phone.game("H");
        Level state = game.state;
        // heroLives starts at 9, which is the cap. The four act() calls leave it at 9, lift
        // bombLimit and blastRange from 1 to 2, and leave shield at 180.
        state.heroLives = 9;
        new Minion(game, state, 2, 0, 0, 200).act();
        new Minion(game, state, 3, 0, 0, 200).act();
        new Minion(game, state, 4, 0, 0, 200).act();
        new Minion(game, state, 6, 0, 0, 200).act();
        assertEquals(9, state.heroLives);
        assertEquals(2, state.bombLimit);
        assertEquals(2, state.blastRange);
        assertEquals(180, state.shield);
    }

    @Test
    public void takenKeysOpenThePortalAndTheHeroLeavesThroughIt() {
        BombCanvas game = Phone.game("H+..");
        // Key cell 1 is x + 11y for (1,0), the cell under the brick that the range-2 blast from
        // (3,0) breaks. Because layout sets keyCount to 1, taking that one key opens the portal.
        game.state.keyCells[0] = 1;
        Phone.blast(game, 3, 0, 2);
        Phone.press(game, 54);
        assertEquals(1, game.state.keysTaken);
        assertTrue(Level.portalOpen);
        int portal = Level.portalCell[0];
        assertEquals(8, game.cells[portal][0][1]);
        // The portal's column is read from portalCell, so this loop walks the hero to it from
        // either side.
        while (game.cursorX != portal) {
            Phone.press(game, game.cursorX < portal ? 54 : 52);
        }
        // Twenty-five ticks on the portal run exitAnim up to 25 and start endCounter, which
        // GameTest follows on to the next board.
        Phone.tick(game, 25);
        assertEquals(25, game.exitAnim);
        assertTrue(game.endCounter > 0);
    }
}
