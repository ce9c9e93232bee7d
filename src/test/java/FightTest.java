/*
 * Checks enemies, the Player fighters kept in monsters, and the hero's own losses, all on boards
 * made by Phone. The enemy helper sets enemy n in two places, as 400 plus n in layer 0 of cells
 * and in enemies[n]. A fighter is set the same way, with a 4 in layer 0 beside its monsters entry.
 * Enemy.random is seeded wherever a test depends on which way an enemy wanders.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/** Enemies, the AI fighters, and the hero getting hit. */
public class FightTest {

    /** An enemy at (x, y) as loadLevel places enemy n. */
    static Enemy enemy(BombCanvas game, int n, int x, int y) {
        // The cell mark and the enemies entry are set together, matching the pairing that
        // LevelTest checks loadLevel keeps.
        game.cells[x][y][0] = 400 + n;
        return game.enemies[n] = new Enemy(n, game, game.state, x, y, 0);
    }

    @Test
    public void enemiesWanderAndCloseInOnTheHero() {
        BombCanvas game = Phone.game("H......", ".......", ".......", ".......", ".......", ".......", ".......");
        // The seed makes the walk repeat from run to run. Starting at (6,6), where col plus row is
        // 12, thirty ticks must bring the enemy nearer the hero at (0,0).
        Enemy.random = new Random(1);
        Enemy enemy = enemy(game, 1, 6, 6);
        Phone.tick(game, 30);
        assertTrue(enemy.col + enemy.row < 12);
    }

    @Test
    public void blastKillsAnEnemyAfterItsDeathPicture() {
        BombCanvas game = Phone.game("H", "", "", "", "", "", "#.#", "#.#", "#.#", "#.#", "#.#");
        Enemy enemy = enemy(game, 1, 1, 8);
        // The range-5 blast from (1,6) runs down the one-cell corridor at x = 1 and reaches the
        // enemy at (1,8). The enemy is marked dying but stays in enemies[1] until the 40 ticks
        // have passed.
        Phone.blast(game, 1, 6, 5);
        assertTrue(enemy.dying);
        assertSame(enemy, game.enemies[1]);
        Phone.tick(game, 40);
        assertNull(game.enemies[1]);
        // The second case puts the blast on the enemy's own cell, (10,10), on a board that is wall
        // everywhere else.
        enemy(Phone.layout(game, "H"), 2, 10, 10);
        Phone.blast(game, 10, 10, 1);
        Phone.tick(game, 40);
        assertNull(game.enemies[2]);
    }

    @Test
    public void blastStallsTheHeroThenALifeGoesAndItComesBackShielded() {
        BombCanvas game = Phone.game(".....", ".....", "..H..");
        // The hero stands on its own bomb, so the blast catches it and first stalls it. Thirty
        // ticks later it has lost one of its 3 lives, stands at (0,0) again, and has
        // invincibleTicks running.
        game.keyPressed(53);
        Phone.tick(game, 45);
        assertTrue(game.stalled);
        Phone.tick(game, 30);
        assertFalse(game.stalled);
        assertEquals(2, game.state.heroLives);
        assertEquals(0, game.cursorX);
        assertEquals(0, game.cursorY);
        assertTrue(game.state.invincibleTicks > 0);
    }

    @Test
    public void walkingIntoAnEnemyHitsTheHeroUnlessShielded() {
        BombCanvas game = Phone.game("H.");
        enemy(game, 1, 1, 0).ready = 0;
        // With invincibleTicks at 90, stepping into the enemy at (1,0) leaves the hero unstalled.
        // At 0, the same step stalls it, and the hero stays at x = 0.
        game.state.invincibleTicks = 90;
        Phone.press(game, 54);
        assertFalse(game.stalled);
        game.state.invincibleTicks = 0;
        Phone.press(game, 54);
        assertTrue(game.stalled);
        assertEquals(0, game.cursorX);
    }

    @Test
    public void lastLifeEndsInGameOverThenTheMenu() {
        BombCanvas game = Phone.game("H");
        game.state.heroLives = 1;
        // Losing the last life to a blast on the hero's cell leads to a game-over frame, checked
        // at pixel (60,80) of the test image. It then leads to a menu with hideReturn set, so
        // there is no game to go back to.
        Phone.blast(game, 0, 0, 1);
        MainMenu menu = (MainMenu) Phone.after(() -> Phone.tick(game, 45));
        assertEquals(0, game.state.heroLives);
        assertEquals(0x505050, Phone.pixel(60, 80));
        assertTrue(menu.hideReturn);
    }

    @Test
    public void moreFightersOnLaterBoardsAndABlastCostsOneALife() {
        // Board indexes 2 and 5 lack monsters[1] and monsters[2] respectively. Index 6 has both,
        // starting in columns 0 and 10.
        assertNull(Phone.game(2).monsters[1]);
        assertNull(Phone.game(5).monsters[2]);
        BombCanvas game = Phone.game(6);
        assertEquals(0, game.monsters[1].startCol);
        assertEquals(10, game.monsters[2].startCol);
        Phone.layout(game, "H", "", "", "", "", "##########.", "##########.", "##########.", "##########.", "##########.", "##########.");
        Player fighter = game.monsters[0] = new Player(0, game, game.state, 10, 10, 0);
        game.cells[10][10][0] = 4;
        // The range-5 blast from (10,5) runs down the open column x = 10 to the fighter at
        // (10,10), five cells away. Its lives fall to 2 and it is not left dying, so a blast costs
        // a fighter one life.
        Phone.blast(game, 10, 5, 5);
        Phone.tick(game, 40);
        assertEquals(2, fighter.lives);
        assertFalse(fighter.dying);
        Phone.layout(game, "H");
        fighter = game.monsters[0] = new Player(0, game, game.state, 10, 10, 0);
        game.cells[10][10][0] = 4;
        // The same single loss follows when the blast starts on the fighter's own cell.
        Phone.blast(game, 10, 10, 1);
        Phone.tick(game, 40);
        assertEquals(2, fighter.lives);
    }

    @Test
    public void fighterBombsABrickAndStepsAwayFromIt() {
        BombCanvas game = Phone.game("H", "", "", "", "", "", "", "##########+", "##########.", "##########.");
        Player fighter = game.monsters[0] = new Player(0, game, game.state, 10, 8, 0);
        game.cells[10][8][0] = 4;
        // One update with the brick at (10,7) just above lays a bomb on (10,8) and moves the
        // fighter down to row 9, the only open cell.
        fighter.update();
        assertTrue(game.cells[10][8][1] >= 100);
        assertEquals(9, fighter.row);
    }

    @Test
    public void fighterTakesItemsAndAvoidsBlastLinesOfBombsAboutToGoOff() {
        BombCanvas game = Phone.game("H", "", "", "", "", "", "", "##########.", "##########.", "##########.", "##########.");
        Player fighter = game.monsters[0] = new Player(0, game, game.state, 10, 10, 0);
        fighter.lives = 2;
        game.cells[10][9][0] = 200;
        game.traps[0] = new Minion(game, game.state, 2, 10, 9, 200);
        // The type-2 item at (10,9) draws the fighter one row up, and taking it raises the
        // fighter's lives from 2 to 3.
        fighter.update();
        assertEquals(9, fighter.row);
        assertEquals(3, fighter.lives);
        game.cells[10][7][1] = 100;
        game.bombs[0] = new Enemy2(0, game, game.state, 10, 7, 2, 2);
        game.bombs[0].stunTimer = 5;
        // The range-2 bomb at (10,7), with stunTimer at 5, covers (10,8) and (10,9). refreshNearby
        // marks (10,8) as 0 in the static passable grid, while (10,10), three cells off, stays 1.
        fighter.refreshNearby();
        assertEquals(0, BombCanvas.passable[10][8]);
        assertEquals(1, BombCanvas.passable[10][10]);
    }
}
