/*
 * Builds and runs one grid stage on a shared BombCanvas. loadLevel resets the counters and the
 * board's object slots and cell layers. It then reads a ten-byte header from the stream and lays
 * out walls, random blocks (code 3), enemies (code 400 and up) and keys hidden under blocks. It
 * also places one to three Player objects depending on levelIndex. After loading, render is called
 * each frame and steps bombs, enemies, active traps and monsters in that order. getTile reads cell
 * layer 0, while openPortal writes its marker into layer 1. The static fields are shared by every
 * Level instance.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Level {
    /**
     * One generator, shared by every Level, supplies the block, enemy, key and portal rolls.
     */
    static Random random = new Random();
    public static final int SPRITE_SLOTS = 4;
    public int levelIndex;
    public boolean loaded = false;
    public int[] keyCells;
    public int[] itemOdds;
    public int[] visitLog;
    public int timeLimit;
    public int width;
    public int height;
    public int blastRange = 1;
    public int bombLimit = 1;
    public int moveCount = 0;
    public int shield = 0;
    public int heroLives = 3;
    /**
     * Static, so every Level writes to one table; loadLevel zeroes only its first 20 x 20 entries.
     */
    public static int[][] blasted = new int[22][22];
    public int position;
    public BombCanvas board;
    public int lives;
    public int score;
    public int stepCount;
    public int phase;
    public static final int TILE_EMPTY = 0;
    public static final int TILE_WALL = 2;
    public static final int TILE_START = 1;
    public static final int TILE_GOAL = 3;
    public static final byte KIND_NONE = 0;
    public static final byte KIND_GUARD = 1;
    public static final byte KIND_DOOR = 2;
    public static final byte KIND_KEY = 3;
    public static final byte KIND_COIN = 4;
    public static final byte KIND_TRAP = 5;
    public static final byte KIND_BOMB = 6;
    public static final byte KIND_ITEM = 7;
    public static final byte KIND_EXIT = 8;
    /**
     * Static flag that limits openPortal to one portal until loadLevel clears it.
     */
    public static boolean portalOpen = false;
    public static int[] portalCell = new int[2];
    public static final byte TILE_SIZE = 64;
    public static final byte TILE_HALF = 64;
    public int enemyCount = 0;
    public int movesDone = 0;
    public int spawnCount = 0;
    public int keyCount;
    public int keysTaken = 0;
    public int invincibleTicks;

    /**
     * Advances one frame of world objects and draws any bomb blasts into g; nothing moves while
     * BombCanvas.paused is set.
     */
    public void render(Graphics g) {
        if (BombCanvas.paused) return;
        int i = 0;
        while (i < 12) {
            if (board.bombs[i] != null) {
                // frameCount counts down each frame, and takeHit runs on each value divisible by 5
                // while alive is positive.
                board.bombs[i].frameCount--;
                if (board.bombs[i].frameCount % 5 == 0 && board.bombs[i].alive > 0) {
                    board.bombs[i].takeHit();
                }
                // A blast is drawn while stunTimer is 1 and drawSize is 0 or more, shrinking by
                // one each frame; drawSize 2 draws at sizes 2, 1 and 0 over three frames.
                if (board.bombs[i] != null && board.bombs[i].stunTimer == 1 && board.bombs[i].alive > 0) {
                    if (board.bombs[i].drawSize > -1) {
                        board.drawBlast(board.bombs[i].minX, board.bombs[i].maxX, 
                            board.bombs[i].minY, board.bombs[i].maxY,
                            board.bombs[i].currentX, board.bombs[i].currentY, g, board.bombs[i].drawSize);
                        board.bombs[i].drawSize--;
                    }
                }
            }
            i++;
        }
        i = 0;
        while (i < 8) {
            // Enemies put back the tile under them before move, and move runs only once the
            // current step has finished (moving is 0).
            if (board.enemies[i] != null && board.enemies[i].ready > 0) {
                board.enemies[i].restoreTile();
                if (board.enemies[i].moving == 0) {
                    board.enemies[i].move();
                }
            }
            i++;
        }
        i = 0;
        while (i < 16) {
            if (board.traps[i] != null && board.traps[i].active == 1) {
                // Active traps rewrite their cellCode into layer 0 every frame, so anything else
                // written to that cell is replaced.
                board.cells[board.traps[i].column][board.traps[i].row][0] = board.traps[i].cellCode;
            }
            i++;
        }
        i = 0;
        while (i < 4) {
            // Monster slots follow the same restore-then-update pattern as enemies, keyed on
            // active being 1.
            if (board.monsters[i] != null && board.monsters[i].active == 1) {
                board.monsters[i].restoreTile();
                if (board.monsters[i].moving == 0) {
                    board.monsters[i].update();
                }
            }
            i++;
        }
    }

    /**
     * Keeps the canvas that owns the cells and object slots, then sets starting values without
     * reading a level.
     */
    public Level(BombCanvas board) {
        this.board = board;
        resetState();
    }

    /**
     * Gives fresh arrays and base stats; keyCount here is 1, which loadLevel replaces with the
     * value from the stream.
     */
    void resetState() {
        itemOdds = new int[5];
        keyCells = new int[10];
        visitLog = new int[32];
        blastRange = 1;
        bombLimit = 1;
        moveCount = 0;
        shield = 0;
        heroLives = 3;
        enemyCount = 0;
        movesDone = 0;
        spawnCount = 0;
        keyCount = 1;
        keysTaken = 0;
    }

    /**
     * Returns true whenever every key has been taken, even if the portal is already open, so
     * callers can keep testing it.
     */
    public boolean openPortal() {
        // Keys (kind 1 pickups) count keysTaken up. The portal opens when it reaches keyCount, once
        // per load, because portalOpen is static and shared.
        boolean ready = keysTaken == keyCount;
        if (ready && !portalOpen) {
            int rx = 0;
            int ry = 0;
            do {
                int r = random.nextInt();
                // Coordinates are drawn from 0 to 8, so the portal lands in the top-left 9 x 9
                // area on a cell whose layers are both 0.
                rx = (r > 0 ? r : -r) % 9;
                r = random.nextInt();
                ry = (r > 0 ? r : -r) % 9;
            } while (board.cells[rx][ry][1] != 0 || board.cells[rx][ry][0] != 0);
            System.out.println("Portal: " + rx + " " + ry);
            portalCell[0] = rx;
            portalCell[1] = ry;
            board.cells[rx][ry][1] = 8;
            portalOpen = true;
        }
        return ready;
    }

    /**
     * Off-grid reads return 2, the wall code, so edge checks treat the outside as solid.
     */
    public byte getTileOrBlocked(int x, int y) {
        int idx = cellIndex(x, y);
        if (idx == -1) return 2;
        return (byte)board.cells[x][y][0];
    }

    public byte getTile(int x, int y) {
        int idx = cellIndex(x, y);
        // Off-grid reads return 127.
        if (idx == -1) return Byte.MAX_VALUE;
        return (byte)board.cells[x][y][0];
    }

    /**
     * Flattens a grid coordinate row by row; with width 9, (3, 2) gives 2 * 9 + 3 = 21, and
     * off-grid gives -1.
     */
    public int cellIndex(int x, int y) {
        if (x < 0 || x >= width || y < 0 || y >= height) return -1;
        return y * width + x;
    }

    // Row in the upper 16 bits, column in the lower ones.
    public int currentCoords() {
        int x = position % width;
        return (position / width << 16) + x;
    }

    /**
     * Only the low two bits count: 0 is left, 1 up, 2 right, 3 down, as flat-index steps;
     * direction 5 acts like 1 and gives -width.
     */
    public int directionOffset(int direction) {
        switch (direction & 3) {
            case 0: return -1;
            case 1: return -width;
            case 2: return 1;
            case 3: return width;
        }
        return 0;
    }

    /**
     * Each call starts the stage from scratch, and loaded is false until the end. An exception
     * while reading is printed, and loaded still ends up true.
     */
    public void loadLevel(InputStream in, int levelIndex) {
        loaded = false;
        blastRange = 1;
        bombLimit = 1;
        moveCount = 0;
        shield = 0;
        heroLives = 3;
        enemyCount = 0;
        movesDone = 0;
        spawnCount = 0;
        keyCount = 3;
        keysTaken = 0;
        portalOpen = false;
        board.gameOverCounter = 0;
        board.endCounter = 0;
        portalOpen = false;
        width = 0;
        height = 0;

        // Every object slot is emptied so that objects from the previous stage cannot act in
        // render.
        for (int i = 0; i < 24; i++) {
            if (board.bombs[i] != null) {
                board.bombs[i] = null;
            }
        }

        for (int i = 0; i < 32; i++) {
            if (board.traps[i] != null) {
                board.traps[i] = null;
            }
        }

        for (int i = 0; i < 8; i++) {
            if (board.enemies[i] != null) {
                board.enemies[i] = null;
            }
        }

        for (int i = 0; i < 4; i++) {
            if (board.monsters[i] != null) {
                board.monsters[i] = null;
            }
        }

        int x = 0;
        int y = 0;
        while (x < 20) {
            y = 0;
            while (y < 20) {
                board.cells[x][y][0] = 0;
                board.cells[x][y][1] = 0;
                blasted[x][y] = 0;
                y++;
            }
            x++;
        }

        System.gc();
        int enemyTotal = 0;
        int enemiesLeft = 0;
        int[][] keyPositions = new int[32][2];
        // spawnChance and keyChance are running totals. Each eligible cell adds 0 to 99 until the
        // total passes a threshold set by grid size.
        int spawnChance = 1100;
        int keyChance = 100;
        try {
            heroLives = 3;
            // Bomb count and reach grow every three levels: levelIndex 7 gives 1 + 7 / 3 = 3.
            blastRange = 1 + levelIndex / 3;
            bombLimit = 1 + levelIndex / 3;
            // Level header bytes are stored with an offset of 64.
            width = in.read() - 64;
            height = in.read() - 64;
            enemyTotal = in.read() - 64;
            timeLimit = in.read() - 64;
            // The stored time is in hundreds; a header byte of 94 gives 30, then 3000.
            timeLimit *= 100;
            keyCount = in.read() - 64;
            int n = 0;
            while (n < 5) {
                itemOdds[n] = in.read() - 64;
                n++;
            }

            System.out.println(width + " " + height + " " + enemyTotal + " " + keyCount);
            enemyCount = enemyTotal;
            spawnCount = 0;
            movesDone = 0;
            keysTaken = 0;
            board.bombsPlaced = 0;
            int[] jumperCounts = new int[levelIndex + 1];
            int keysLeft = keyCount;
            enemiesLeft = enemyTotal;
            y = 0;
            // First pass puts fixed walls wherever x and y are both odd, including the row and
            // column just past the grid.
            while (y < height + 1) {
                x = 0;
                while (x < width + 1) {
                    if (y % 2 != 0 && x % 2 == 1) {
                        board.cells[x][y][0] = 2;
                    }
                    x++;
                }
                y++;
            }

            y = 0;
            while (y < height + 1) {
                x = 0;
                while (x < width + 1) {
                    // The border row and column also fill up to seven cells beyond the grid with
                    // walls, and the corner fills a 7 x 7 block.
                    if (x == width && y == height) {
                        for (int dy = 1; dy < 8; dy++) {
                            for (int dx = 1; dx < 8; dx++) {
                                board.cells[x + dx][y + dy][0] = 2;
                            }
                        }
                    } else if (y == height) {
                        for (int dx = 1; dx < 8; dx++) {
                            board.cells[x + dx][y][0] = 2;
                        }
                    } else if (x == width) {
                        for (int dy = 1; dy < 8; dy++) {
                            board.cells[x][y + dy][0] = 2;
                        }
                    } else {
                        int roll = random.nextInt();
                        roll = roll > 0 ? roll : -roll;
                        if (y % 2 != 0 && x % 2 == 1) {
                            board.cells[x][y][0] = 2;
                        } else {
                            // Keeps cells (0,0) to (2,0) and (0,1) to (0,3) open so the start
                            // corner is never boxed in.
                            if (x < 3 && y == 0 || x == 0 && y < 4) {
                                board.cells[x][y][0] = 0;
                            } else {
                                // roll % 100 from 31 to 99 makes a block, so about 69 in 100
                                // eligible cells get one.
                                board.cells[x][y][0] = roll % 100 > 30 ? 3 : 0;
                            }

                            // Enemies may spawn only at least three cells from the top and left
                            // and more than two from the right and bottom; with width 9, x runs 3
                            // to 6.
                            int inner = (x > 2 ? 1 : 0) & (y > 2 ? 1 : 0) & (x < width - 2 ? 1 : 0) & (y < height - 2 ? 1 : 0);
                            if (enemiesLeft > 0 && inner != 0) {
                                roll = random.nextInt() % 100;
                                spawnChance += roll > 0 ? roll : -roll;
                                // enemiesLeft > 0 is tested first, so 0 enemies never reach this
                                // division. For example a 9 x 9 grid with 4 gives 25 * 81 / 4 =
                                // 506. The starting 1100 exceeds that, so the first qualifying
                                // cell takes an enemy.
                                if (spawnChance > 25 * height * width / enemyCount && board.cells[x][y][0] != 2) {
                                    board.cells[x][y][0] = enemiesLeft + 400;
                                    int lane = 0;
                                    // Chooses the least-used of up to four lanes, the lowest index
                                    // on a tie; counts 2, 1, 1 with three lanes give lane 1.
                                    int laneCount = levelIndex + 1 < 4 ? levelIndex + 1 : 4;

                                    for (int j = 0; j < laneCount; j++) {
                                        if (jumperCounts[lane] > jumperCounts[j]) {
                                            lane = j;
                                        }
                                    }

                                    // It runs from enemyTotal down to 1, so board.enemies needs
                                    // more than enemyTotal slots.
                                    board.enemies[enemiesLeft] = new Enemy(enemiesLeft, board, this, x, y, lane);
                                    jumperCounts[lane]++;
                                    enemiesLeft--;
                                    // Dropping the total to 400 spaces enemies apart, because it
                                    // must climb again before the next one.
                                    spawnChance = 400;
                                    // The continue skips the x++ at the bottom, so x is stepped
                                    // here, and an enemy cell never rolls for a key.
                                    x++;
                                    continue;
                                }
                            }

                            if (keysLeft > 0) {
                                roll = random.nextInt() % 100;
                                keyChance += roll > 0 ? roll : -roll;
                                // keysLeft > 0 means keyCount is positive, so this never divides by
                                // zero. keyCells has room for 10.
                                if (keyChance > 35 * height * width / keyCount) {
                                    // Keys go only under blocks. If the cell is not a block,
                                    // keyChance is not reset, so the next block qualifies at once.
                                    if (board.cells[x][y][0] == 3) {
                                        // keyCells fills from index 0 upward as a flat index,
                                        // while keyPositions fills from the top slot down.
                                        keyCells[keyCount - keysLeft] = y * width + x;
                                        keyPositions[keysLeft - 1][0] = x;
                                        keyPositions[keysLeft - 1][1] = y;
                                        keysLeft--;
                                        keyChance = 400;
                                    }
                                }
                            }
                        }
                    }
                    x++;
                }
                y++;
            }

            // This is the number of enemies actually placed, and keyCount drops by the ones that
            // found no cell.
            enemyCount = enemyTotal - enemiesLeft;
            // movesDone starts equal to the placed enemy count.
            movesDone = enemyCount;
            keyCount -= keysLeft;
            System.out.println("T:" + (enemyCount) + " C:" + keyCount);
            x = 0;
            // Removes blocks directly beside each enemy so it has room to move; the bounds keep x
            // + 1 and y + 1 inside the grid.
            while (x < width - 1) {
                y = 0;
                while (y < height - 1) {
                    if (board.cells[x][y][0] >= 400) {
                        if (x > 0 && board.cells[x - 1][y][0] == 3) {
                            board.cells[x - 1][y][0] = 0;
                        }
                        if (y > 0 && board.cells[x][y - 1][0] == 3) {
                            board.cells[x][y - 1][0] = 0;
                        }
                        if (board.cells[x + 1][y][0] == 3) {
                            board.cells[x + 1][y][0] = 0;
                        }
                        if (board.cells[x][y + 1][0] == 3) {
                            board.cells[x][y + 1][0] = 0;
                        }
                    }
                    y++;
                }
                x++;
            }

            // Marks the start tile at the top-left and moves the cursor there.
            board.cells[0][0][0] = 1;
            board.cursorX = 0;
            board.cursorY = 0;
            // The first Player always starts at (10,10) with code 4, with two cells cleared to its
            // left and above it.
            board.cells[10][10][0] = 4;
            board.cells[10][9][0] = 0;
            board.cells[10][8][0] = 0;
            board.cells[9][10][0] = 0;
            board.cells[8][10][0] = 0;
            board.monsters[0] = new Player(0, board, this, 10, 10, 0);
            // From levelIndex 3 a second Player is added at (0,10) with code 5, and from 6 a third
            // at (10,0) with code 6.
            if (levelIndex / 3 >= 1) {
                board.cells[0][10][0] = 5;
                board.cells[1][10][0] = 0;
                board.cells[2][10][0] = 0;
                board.cells[0][9][0] = 0;
                board.cells[0][8][0] = 0;
                board.monsters[1] = new Player(1, board, this, 0, 10, 0);
            }

            if (levelIndex / 6 >= 1) {
                board.cells[10][0][0] = 6;
                board.cells[9][0][0] = 0;
                board.cells[8][0][0] = 0;
                board.cells[10][1][0] = 0;
                board.cells[10][2][0] = 0;
                board.monsters[2] = new Player(2, board, this, 10, 0, 0);
            }

            // Key cells are set back to blocks, because the enemy-neighbour pass may have cleared
            // them; each flat index is split back into x and y by width.
            for (int k = 0; k < keyCount; k++) {
                board.cells[keyCells[k] % width][keyCells[k] / width][0] = 3;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.levelIndex = levelIndex;
        // Asks the canvas to redraw the whole board and resets its exit animation for the new
        // stage.
        board.redrawAll = true;
        board.exitAnim = 0;
        loaded = true;    
    }
}
