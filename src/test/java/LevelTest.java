/*
 * Checks how Level.loadLevel lays out a board from a ten-byte stream, and when openPortal
 * succeeds. Level.random is seeded so that where keys and enemies fall repeats from run to run.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Random;

import org.junit.Test;

/** How Level lays out a board from its bytes, and when its portal opens. */
public class LevelTest {

    @Test
    public void boardBytesGiveWallsAClearStartEnemiesKeysAndFighters() {
        BombCanvas game = Phone.game(0);
        Level.random = new Random(4);
        byte[] board = {75, 75, 67, 79, 66, 74, 74, 74, 69, 69};
        // The asserts below give what these bytes yield with seed 4 and board index 3: width 11,
        // timeLimit 1500, blastRange 2, and a monsters[1] but no monsters[2].
        game.state.loadLevel(new ByteArrayInputStream(board), 3);
        assertEquals(11, game.state.width);
        assertEquals(1500, game.state.timeLimit);
        assertEquals(2, game.state.blastRange);
        // Every cell with both coordinates odd is a wall, 5 × 5 = 25 cells in all.
        for (int x = 1; x < 11; x += 2) {
            for (int y = 1; y < 11; y += 2) {
                assertEquals(2, game.cells[x][y][0]);
            }
        }
        assertEquals(1, game.cells[0][0][0]);
        // The hero's cell is followed by five cells that must be floor: two to its right, out to
        // (2,0), and three below it, down to (0,3).
        for (int[] c : new int[][] {{1, 0}, {2, 0}, {0, 1}, {0, 2}, {0, 3}}) {
            assertEquals(0, game.cells[c[0]][c[1]][0]);
        }
        // (10,10) holds 4, the fighter's mark, and (0,10) holds 5.
        assertEquals(4, game.cells[10][10][0]);
        assertEquals(5, game.cells[0][10][0]);
        assertNotNull(game.monsters[1]);
        assertNull(game.monsters[2]);
        assertTrue(game.state.keyCount > 0);
        for (int k = 0; k < game.state.keyCount; k++) {
            int key = game.state.keyCells[k];
            // A key index k lies at x = k % 11 and y = k / 11. For k = 25 that is (3,2), and each
            // such cell must hold a brick, 3.
            assertEquals(3, game.cells[key % 11][key / 11][0]);
        }
        int enemies = 0;
        for (int n = 1; n < 8; n++) {
            if (game.enemies[n] != null) {
                enemies++;
                Enemy e = game.enemies[n];
                assertEquals(400 + n, game.cells[e.col][e.row][0]);
            }
        }
        // enemyCount must match the number of filled enemies slots from 1 to 7, and there must be
        // between 1 and 3 of them.
        assertEquals(game.state.enemyCount, enemies);
        assertTrue(enemies > 0 && enemies <= 3);
    }

    @Test
    public void portalOpensOnlyWhenAllKeysAreTaken() {
        BombCanvas game = Phone.game("H.");
        Level state = game.state;
        state.keyCount = 2;
        state.keysTaken = 1;
        // With 1 of 2 keys taken, openPortal returns false and leaves portalOpen false. At 2 of 2
        // it returns true and places the portal, layer-1 value 8, on (1,0), the board's only free
        // floor cell, with its column in portalCell[0].
        assertFalse(state.openPortal());
        assertFalse(Level.portalOpen);
        state.keysTaken = 2;
        assertTrue(state.openPortal());
        assertTrue(Level.portalOpen);
        assertEquals(1, Level.portalCell[0]);
        assertEquals(8, game.cells[1][0][1]);
    }
}
