/*
 * Runs a computer-controlled fighter that walks an 11 by 11 board, picks up trap items, drops
 * bombs beside breakable tiles and animates itself between cells. update chooses a heading from
 * the last drawn one plus a random turn, then tries headings in turn: it moves to the first
 * passable cell, or places a bomb and steps back when a breakable tile is in the way. Board state
 * is shared with BombCanvas: cells[x][y][0] holds tile codes, the fighter's own code or a trap
 * index plus 200, and cells[x][y][1] holds a bomb slot plus 100. passable caches which cells can
 * be entered. update sets moving and resets moveStep, and drawSprite then advances moveStep over
 * later draw calls. drawSprite also counts death frames and calls die, which either respawns the
 * fighter or removes it.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Computer-controlled fighter on the board.
// Directions: 0 left, 1 up, 2 right, 3 down.
class Player {
    /**
     * Shared by every fighter; the heading roll in update draws from it.
     */
    static Random rng = new Random();

    /**
     * Heading that update tries first and that draw passes to drawSprite as the slide direction.
     */
    int moveDirection = 1;

    /**
     * Written by drawSprite when a slide is drawn. Each acting update starts from it, and the
     * first bomb pass reverses it to choose the escape cell.
     */
    int prevMoveDirection = 1;

    /**
     * Slide animation counter: update sets it to 0, drawSprite raises it to 1 and then to 2, where
     * it drops back to 0.
     */
    int moveStep = 0;

    /**
     * Set to 1 when update moves the fighter. drawSprite clears it at the end of the slide.
     */
    int moving = 0;

    /**
     * Copied from the level; cell equals row * gridWidth + col.
     */
    int gridWidth;

    int gridHeight;

    /**
     * Starts at 3. die lowers it, and kind 2 pickups raise it.
     */
    public int lives;

    /**
     * Upper limit for maxBombs. Kind 3 pickups raise it, and die resets it to 1.
     */
    private int bombLevel = 1;

    /**
     * Passed to each new Enemy2 that the fighter places.
     */
    private int rangeLevel = 1;

    /**
     * Number of bombs the fighter can still place. Each placement takes one, and the cooldown in
     * update adds one back.
     */
    private int maxBombs = 1;

    /**
     * Starts at 10, so the first refill comes sooner than the later ones at 20.
     */
    private int cooldownTimer = 10;

    /**
     * Counted in acting update calls. While it is above 0, die does nothing and the shield sprite
     * is drawn.
     */
    private int invincibleTime = 0;

    /**
     * Toggles between 0 and 1 so update does its work on every second call.
     */
    int skipTurn = 0;

    int randBomb[] = new int[4];

    /**
     * Set by die. While it is true, drawSprite shows the death sprite and counts deathFrames.
     */
    boolean dying = false;

    private int idleTimer = 0;

    private int dieAnimTimer;

    private int moveDelay;

    Level level;

    BombCanvas board;

    /**
     * Phase added to the shield animation frame; the constructor leaves it at 0.
     */
    int randomTile;

    int col;

    int row;

    /**
     * Cell left behind by the last move. occupies uses it during the slide.
     */
    int prevCol;

    int prevRow;

    /**
     * Linear index of the current cell, for example col 3, row 2 on a width of 11 gives 25.
     */
    int cell;

    int kind;

    int stage;

    /**
     * Is 1 while the fighter is on the board. die sets it to 0 when the last life is lost.
     */
    int active = 0;

    /**
     * Code that marks the fighter's cell in cells[..][0]. Codes 4, 5 and 6 also choose the screen
     * corner for the lives counter.
     */
    int tileCode;

    /**
     * Respawn position that die uses.
     */
    int startCol;

    int startRow;

    /**
     * Copy of the canvas cursor, compared with col and row when choosing a heading.
     */
    private int targetX = 0;

    private int targetY = 0;

    /**
     * Incremented by drawSprite while dying. die finishes the death when it reaches 30.
     */
    int deathFrames = 0;

    /**
     * The start cell must already hold the fighter's code in layer 0, because tileCode is read
     * from it.
     */
    Player(int kind, BombCanvas board, Level level, int col, int row, int stage) {
        this.kind = kind;
        this.board = board;
        this.level = level;
        randomTile = rng.nextInt() % 5;
        randomTile = randomTile < 0 ? -randomTile : randomTile;
        randomTile = 0;
        gridWidth = this.level.width;
        gridHeight = this.level.height;
        this.col = col;
        this.row = row;
        // Layer 0 of the start cell gives the code this fighter writes wherever it moves.
        tileCode = this.board.cells[col][row][0];
        cell = this.row * this.level.width + this.col;
        startCol = this.col;
        startRow = this.row;
        dieAnimTimer = 0;
        // For example, stage 2 gives 50.
        moveDelay = stage * 10 + 30;
        this.stage = stage;
        lives = 3;
        active = 1;
        moving = 0;
    }

    /**
     * True only when both coordinates match. The non-short-circuit & evaluates both comparisons,
     * which gives the same result here.
     */
    public boolean isAt(int x, int y) {
        return col == x & row == y;
    }

    public boolean isAtCell(int index) {
        return cell == index;
    }

    /**
     * Writes the fighter's code back into layer 0 of its current cell in case something else
     * overwrote it.
     */
    public void restoreTile() {
        board.cells[col][row][0] = tileCode;
    }

    boolean occupies(int x, int y) {
        // The current cell holds at step 0 or above 3, the previous cell at steps 1 to 3.
        return x == col && y == row && (moveStep == 0 || moveStep > 3) ||
            x == prevCol && y == prevRow && moveStep != 0 && moveStep < 4;
    }

    /**
     * Rebuilds passable for the 5 by 5 window around the fighter. A cell counts as enterable when
     * layer 0 is empty or a trap code from 200 to 327 and layer 1 holds no bomb. It then calls
     * clearPath on each nearby bomb whose stunTimer is at most 5.
     */
    void refreshNearby() {
        randBomb[0] = 0;
        randBomb[1] = 0;
        randBomb[2] = 0;
        randBomb[3] = 0;
        // At col 0 the window spans -2 to 2, and the bounds test drops the negative columns. The
        // limits 0 and 10 are fixed and do not come from the level size.
        for (int xn = col - 2; xn < col + 3; xn++) {
            for (int yn = row - 2; yn < row + 3; yn++) {
                if (xn >= 0 && yn >= 0 && xn <= 10 && yn <= 10) {
                    board.passable[xn][yn] = 0;
                    if ((board.cells[xn][yn][0] == 0 || board.cells[xn][yn][0] >= 200 && board.cells[xn][yn][0] < 328) && board.cells[xn][yn][1] == 0) {
                        board.passable[xn][yn] = 1;
                    }
                }
            }
        }

        for (int xn = col - 2; xn < col + 3; xn++) {
            for (int yn = 0; yn < 11; yn++) {
                // Layer 1 codes 100 to 123 map to bomb slots 0 to 23. This pass covers a 5-column
                // band over every row.
                if (xn >= 0 && yn >= 0 && xn <= 10 && yn <= 10 && board.cells[xn][yn][1] >= 100 && board.cells[xn][yn][1] < 124 && board.bombs[board.cells[xn][yn][1] - 100] != null && board.bombs[board.cells[xn][yn][1] - 100].stunTimer <= 5) {
                    board.bombs[board.cells[xn][yn][1] - 100].clearPath();
                }
            }
        }

        // This pass covers a 5-row band over every column, so a bomb in both bands gets clearPath
        // twice.
        for (int xn = 0; xn < 11; xn++) {
            for (int yn = row - 2; yn < row + 3; yn++) {
                if (xn >= 0 && yn >= 0 && xn <= 10 && yn <= 10 && board.cells[xn][yn][1] >= 100 && board.cells[xn][yn][1] < 124 && board.bombs[board.cells[xn][yn][1] - 100] != null && board.bombs[board.cells[xn][yn][1] - 100].stunTimer <= 5) {
                    board.bombs[board.cells[xn][yn][1] - 100].clearPath();
                }
            }
        }

    }

    /**
     * x and y are cell coordinates, and the current heading becomes the slide direction.
     */
    public void draw(DirectGraphics dg, int x, int y, Graphics g) {
        drawSprite(dg, x, y, moveDirection, 4, g);
    }

    public void update() {
        // only acts on every second call
        if (skipTurn >= 1) {
            // The skipped call returns before any state changes.
            skipTurn = 0;
            return;
        }

        skipTurn++;
        // Starts from the heading last drawn, so the fighter keeps going straight unless the roll
        // or a blockage turns it.
        moveDirection = prevMoveDirection;
        // Marks its cell again on every acting call.
        board.cells[col][row][0] = tileCode;
        // Counts down to 0 and stops there.
        invincibleTime -= invincibleTime == 0 ? 0 : 1;
        // First growth after 10 acting calls, then every 20 (40 update calls). maxBombs grows by
        // one up to bombLevel.
        cooldownTimer--;
        if (cooldownTimer <= 0) {
            cooldownTimer = 20;
            // For example, with bombLevel 3 and maxBombs 1, the next two refills give 2 and then
            // 3, after which maxBombs stays at 3.
            maxBombs += maxBombs >= bombLevel ? 0 : 1;
        }

        // Ends any slide that is still running, so the new step starts from a whole cell.
        moving = 0;
        moveStep = 0;
        prevCol = col;
        prevRow = row;
        // passable must be current before the heading loop reads it.
        refreshNearby();
        targetX = board.cursorX;
        targetY = board.cursorY;
        int targetCell = targetX + targetY * level.width;
        int random = rng.nextInt();
        // The roll is in 0 to 99, except that Integer.MIN_VALUE stays negative after negation and
        // gives -48, which leaves the heading as it is.
        int roll = (random > 0 ? random : -random) % 100;
        // A roll above 60 turns the fighter at a right angle. A horizontal heading becomes up on
        // odd rolls and down on even ones, and a vertical heading becomes left on odd rolls and
        // right on even ones. For example, roll 73 with heading 1 gives 0.
        if (roll > 60) {
            if (roll > 50) {
                if (moveDirection != 0 && moveDirection != 2) {
                    if (roll % 2 == 1) {
                        moveDirection = 0;
                    } else {
                        moveDirection = 2;
                    }
                } else if (roll % 2 == 1) {
                    moveDirection = 1;
                } else {
                    moveDirection = 3;
                }
            } else if (roll % 2 == 0) {
                if (col > targetX) {
                    moveDirection = 0;
                } else {
                    moveDirection = 0;
                }
            } else if (row > targetY) {
                moveDirection = 1;
            } else {
                moveDirection = 3;
            }
        }

        // Tries up to four headings. After a failure the loop index becomes the next heading, so a
        // blocked 2 leads to trying 0, then 1, then 2.
        for (int i = 0; i < 4; i++) {
            // Edges are tested on cell before nextCell is used as an index.
            int nextCell = cell + level.directionOffset(moveDirection);
            if (moveDirection == 0 && cell % gridWidth == 0) {
                moveDirection = i;
            } else if (moveDirection == 2 && cell % gridWidth == gridWidth - 1) {
                moveDirection = i;
            } else if (moveDirection == 1 && cell / gridWidth == 0) {
                moveDirection = i;
            } else if (moveDirection == 3 && cell / gridWidth == gridHeight - 1) {
                moveDirection = i;
            } else if (board.cells[nextCell % gridWidth][nextCell / gridWidth][1] == 8) {
                moveDirection = i;
            } else if (board.passable[nextCell % gridWidth][nextCell / gridWidth] == 1) {
                // Layer 0 codes above 199 index board.traps at code minus 200. The trap is used up
                // unless its kind is 1.
                if (board.cells[nextCell % gridWidth][nextCell / gridWidth][0] > 199 && board.traps[board.cells[nextCell % gridWidth][nextCell / gridWidth][0] - 200] != null) {
                    switch (board.traps[board.cells[nextCell % gridWidth][nextCell / gridWidth][0] - 200].kind) {
                    case 1:
                        moveDirection = i;
                        // A kind 1 trap refuses the step: the trap stays, and the next heading is
                        // tried.
                        continue;

                    case 2:
                        lives += lives < 3 ? 1 : 0;
                        break;

                    case 3:
                        bombLevel += bombLevel < 5 ? 1 : 0;
                        break;

                    case 4:
                        rangeLevel += rangeLevel < 5 ? 1 : 0;
                        break;

                    case 6:
                        invincibleTime += 60;
                        break;

                    default:
                        break;
                    }
                    board.traps[board.cells[nextCell % gridWidth][nextCell / gridWidth][0] - 200] = null;
                }
                // The fighter moves only when its own cell does not read 2 or 3. Either way the
                // call ends, with any pickup already taken.
                if (board.cells[col][row][0] != 2 && board.cells[col][row][0] != 3) {
                    board.cells[col][row][0] = 0;
                    cell = nextCell;
                    prevCol = col;
                    prevRow = row;
                    col = cell % gridWidth;
                    row = cell / gridWidth;
                    // The old cell is cleared and the new one gets the fighter's code, so only one
                    // cell carries it.
                    board.cells[col][row][0] = tileCode;
                    moveStep = 0;
                    moving = 1;
                }
                return;
            } else {
                int tile = board.cells[nextCell % gridWidth][nextCell / gridWidth][0];
                // blocked by a breakable tile: drop a bomb if there is a free neighbour to escape to
                if ((tile == 3 || tile == 1) && board.cells[cell % gridWidth][cell / gridWidth][1] == 0 && (col > 0 && board.passable[col - 1][row] == 1 || row > 0 && board.passable[col][row - 1] == 1 || col < 10 && board.passable[col + 1][row] == 1 || row < 10 && board.passable[col][row + 1] == 1)) {
                    // With no bombs left the fighter neither moves nor tries other headings.
                    if (maxBombs <= 0) {
                        return;
                    }

                    int slot = 0;
                    while (true) {
                        // A slot is free when it is empty or its bomb has alive equal to 0. The
                        // scan takes the lowest free slot.
                        if (slot < 24 && (board.bombs[slot] == null || board.bombs[slot].alive == 0)) {
                            maxBombs--;
                            // Layer 1 now points at the bomb, so later headings in this call fail
                            // the empty-cell test and cannot drop a second bomb.
                            board.cells[col][row][1] = 100 + slot;
                            board.bombs[slot] = new Enemy2(slot, board, level, col, row, rangeLevel, 1);
                            // The bomb cell is no longer passable, so the fighter cannot choose to
                            // step back onto it.
                            board.passable[col][row] = 0;
                            // The escape heading reverses the last drawn heading rather than the
                            // blocked one, for example 1 becomes 3.
                            moveDirection = prevMoveDirection == 0 ? 2 : prevMoveDirection == 1 ? 3 : prevMoveDirection == 2 ? 0 : prevMoveDirection == 3 ? 1 : 0;
                            int escapeCell = cell + level.directionOffset(moveDirection);
                            // At a board edge the fighter stays on its bomb for this call.
                            if (moveDirection == 0 && cell % gridWidth == 0) {
                                return;
                            }

                            if (moveDirection == 2 && cell % gridWidth == gridWidth - 1) {
                                return;
                            }

                            if (moveDirection == 1 && cell / gridWidth == 0) {
                                return;
                            }

                            if (moveDirection == 3 && cell / gridWidth == gridHeight - 1) {
                                return;
                            }

                            if (board.passable[escapeCell % gridWidth][escapeCell / gridWidth] == 1) {
                                if (board.cells[col][row][0] != 2 && board.cells[col][row][0] != 3) {
                                    board.cells[col][row][0] = 0;
                                    cell = escapeCell;
                                    prevCol = col;
                                    prevRow = row;
                                    col = cell % gridWidth;
                                    row = cell / gridWidth;
                                    board.cells[col][row][0] = tileCode;
                                    moveStep = 0;
                                    moving = 1;
                                }
                                return;
                            }
                            // If the escape cell is blocked, the loop goes on to try other
                            // headings.
                            break;
                        }
                        // When all 24 slots are taken, the call ends without a bomb.
                        if (slot >= 24) {
                            return;
                        }
                        slot++;
                    }
                }
                moveDirection = i;
            }
        }

        // This is reached only when no heading worked. passable is rebuilt for all 121 cells, not
        // just the window, before a second round.
        for (int x = 0; x < 11; x++) {
            for (int y = 0; y < 11; y++) {
                board.passable[x][y] = 0;
                if ((board.cells[x][y][0] == 0 || board.cells[x][y][0] >= 200 && board.cells[x][y][0] < 328) && board.cells[x][y][1] == 0) {
                    board.passable[x][y] = 1;
                }
            }

        }

        // This second round repeats the first without the layer 1 value 8 test.
        for (int j = 0; j < 4; j++) {
            int nextCell = cell + level.directionOffset(moveDirection);
            if (moveDirection == 0 && cell % gridWidth == 0) {
                moveDirection = j;
            } else if (moveDirection == 2 && cell % gridWidth == gridWidth - 1) {
                moveDirection = j;
            } else if (moveDirection == 1 && cell / gridWidth == 0) {
                moveDirection = j;
            } else if (moveDirection == 3 && cell / gridWidth == gridHeight - 1) {
                moveDirection = j;
            } else if (board.passable[nextCell % gridWidth][nextCell / gridWidth] == 1) {
                if (board.cells[nextCell % gridWidth][nextCell / gridWidth][0] > 199 && board.traps[board.cells[nextCell % gridWidth][nextCell / gridWidth][0] - 200] != null) {
                    switch (board.traps[board.cells[nextCell % gridWidth][nextCell / gridWidth][0] - 200].kind) {
                    case 1:
                        moveDirection = j;
                        continue;

                    // In this pass lives, bombs and range are capped at 9 instead of 3, 5 and 5.
                    case 2:
                        lives += lives < 9 ? 1 : 0;
                        break;

                    case 3:
                        bombLevel += bombLevel < 9 ? 1 : 0;
                        break;

                    case 4:
                        rangeLevel += rangeLevel < 9 ? 1 : 0;
                        break;

                    case 6:
                        invincibleTime += 60;
                        break;

                    default:
                        break;
                    }
                    board.traps[board.cells[nextCell % gridWidth][nextCell / gridWidth][0] - 200] = null;
                }
                if (board.cells[col][row][0] != 2 && board.cells[col][row][0] != 3) {
                    board.cells[col][row][0] = 0;
                    cell = nextCell;
                    prevCol = col;
                    prevRow = row;
                    col = cell % gridWidth;
                    row = cell / gridWidth;
                    board.cells[col][row][0] = tileCode;
                    moveStep = 0;
                    moving = 1;
                }
                return;
            } else {
                int tile = board.cells[nextCell % gridWidth][nextCell / gridWidth][0];
                if ((tile == 3 || tile == 1) && board.cells[cell % gridWidth][cell / gridWidth][1] == 0 && (col > 0 && board.passable[col - 1][row] == 1 || row > 0 && board.passable[col][row - 1] == 1 || col < 10 && board.passable[col + 1][row] == 1 || row < 10 && board.passable[col][row + 1] == 1)) {
                    if (maxBombs <= 0) {
                        return;
                    }

                    int slot = 0;
                    while (true) {
                        if (slot < 24 && (board.bombs[slot] == null || board.bombs[slot].alive == 0)) {
                            maxBombs--;
                            board.cells[col][row][1] = 100 + slot;
                            board.bombs[slot] = new Enemy2(slot, board, level, col, row, rangeLevel, 1);
                            board.passable[col][row] = 0;
                            // Here the escape reverses the heading just tried, for example a
                            // blocked 2 escapes toward 0.
                            moveDirection = moveDirection == 0 ? 2 : moveDirection == 1 ? 3 : moveDirection == 2 ? 0 : moveDirection == 3 ? 1 : 0;
                            int escapeCell = cell + level.directionOffset(moveDirection);
                            if (moveDirection == 0 && cell % gridWidth == 0) {
                                return;
                            }

                            if (moveDirection == 2 && cell % gridWidth == gridWidth - 1) {
                                return;
                            }

                            if (moveDirection == 1 && cell / gridWidth == 0) {
                                return;
                            }

                            if (moveDirection == 3 && cell / gridWidth == gridHeight - 1) {
                                return;
                            }

                            if (board.passable[escapeCell % gridWidth][escapeCell / gridWidth] == 1) {
                                if (board.cells[col][row][0] != 2 && board.cells[col][row][0] != 3) {
                                    board.cells[col][row][0] = 0;
                                    cell = escapeCell;
                                    prevCol = col;
                                    prevRow = row;
                                    col = cell % gridWidth;
                                    row = cell / gridWidth;
                                    board.cells[col][row][0] = tileCode;
                                    moveStep = 0;
                                    moving = 1;
                                }
                                return;
                            }
                            break;
                        }
                        if (slot >= 24) {
                            return;
                        }
                        slot++;
                    }
                }
                moveDirection = j;
            }
        }

    }

    /**
     * During invincibility the hit is ignored completely and dying is not set. The first hit only
     * sets dying, and drawSprite calls die again once deathFrames reaches 30.
     */
    public void die() {
        if (invincibleTime > 0) {
            return;
        }

        dying = true;
        if (deathFrames != 30) {
            return;
        }

        // On the last life the fighter is removed: dying stays true and active drops to 0.
        if (lives == 1) {
            // The monsters index is the cell code minus 4, so code 4 is slot 0.
            board.monsters[board.cells[col][row][0] - 4] = null;
            board.cells[col][row][0] = 0;
            active = 0;
        } else {
            board.cells[col][row][0] = 0;
            // Respawn puts the fighter at its start cell with one life fewer and bomb and range
            // levels back at 1. maxBombs and invincibleTime keep their values.
            col = startCol;
            row = startRow;
            cell = row * level.width + col;
            lives--;
            dying = false;
            deathFrames = 0;
            board.cells[col][row][0] = tileCode;
            bombLevel = 1;
            rangeLevel = 1;
            moving = 0;
        }
    }

    /**
     * x and y are cell coordinates and direction the heading. The corners, the own cell and, while
     * moving, the cell left behind are marked in drawnCells.
     */
    private void drawSprite(DirectGraphics d, int x, int y, int direction, int frames, Graphics g) {
        board.drawnCells[10][0] = true;
        board.drawnCells[0][10] = true;
        board.drawnCells[10][10] = true;
        board.drawnCells[x][y] = true;
        // The cell left behind lies opposite the heading, for example heading 0 marks x + 1.
        if (moving > 0) {
            switch (direction) {
            case 0:
                board.drawnCells[x + 1][y] = true;
                break;

            case 1:
                board.drawnCells[x][y + 1] = true;
                break;

            case 2:
                board.drawnCells[x - 1][y] = true;
                break;

            case 3:
                board.drawnCells[x][y - 1] = true;
                break;

            default:
                break;
            }
        }
        if (moving == 0) {
            // An idle fighter on a blasted cell starts dying.
            if (level.blasted[col][row] == 1) {
                die();
            }
            // The clip is opened to the whole screen so the lives counter can be drawn outside the
            // cell.
            g.setClip(0, 0, board.screenWidth, board.screenHeight);
            // The arguments are MIDP face proportional (64), bold style (1) and small size (8).
            g.setFont(Font.getFont(64, 1, 8));
            // Anchor 40 is BOTTOM|RIGHT, 36 is BOTTOM|LEFT and 24 is TOP|RIGHT. Any other code
            // draws no counter.
            if (tileCode == 4) {
                g.setColor(0xff6020);
                g.drawString("" + lives, board.screenWidth - 2, board.screenHeight - 12, 40);
            } else if (tileCode == 5) {
                g.setColor(0xff6020);
                g.drawString("" + lives, 5, board.screenHeight - 12, 36);
            } else if (tileCode == 6) {
                g.setColor(0xff6020);
                g.drawString("" + lives, board.screenWidth - 2, 2, 24);
            }
            // The clip is one cell offset by -6 and -12 pixels. For example, with cellSize 16 and
            // x 3 it starts at pixel 42.
            g.setClip(x * board.cellSize - 6, y * board.cellSize - 12, board.cellSize, board.cellSize);
            if (dying) {
                // Death frames count here too, so a fighter that cannot move still dies.
                board.heroDieAltSprite.draw(x * board.cellSize - 3, y * board.cellSize - 12, board.cellSize, board.cellSize, d);
                deathFrames++;
                if (deathFrames == 30) {
                    die();
                }
            } else if (invincibleTime > 0) {
                // The sprite is shifted left by 14 pixels times a phase from 0 to 4, so a
                // different 14-pixel slice shows through the clip. For example, animFrame 7 gives
                // phase 2, a 28-pixel shift.
                board.enemyShieldSprite.draw(x * board.cellSize - 6 - 14 * ((GameTick.animFrame % 5 + randomTile) % 5), y * board.cellSize - 12, board.cellSize, board.cellSize, d);
            } else {
                board.enemySprite.draw(x * board.cellSize - 6, y * board.cellSize - 12, board.cellSize, board.cellSize, d);
            }
            g.setClip(0, 0, board.screenWidth, board.screenHeight);
            return;
        }
        // Saves the heading so the next update starts from it.
        prevMoveDirection = moveDirection;
        int totalSteps = 3;
        // While dying, the slide stops where it is.
        if (!dying) {
            moveStep++;
        }
        int step = moveStep;
        if (moveStep == 1) {
            // From step 1 on, prevCol and prevRow equal the current cell, so occupies reports the
            // current cell in both of its cases.
            prevCol = col;
            prevRow = row;
        }
        // Dies when moveStep is at least 1 and the current cell is blasted, or when moveStep is 0
        // and the previous cell is blasted.
        if (moveStep >= 1 && level.blasted[col][row] == 1) {
            die();
        } else if (moveStep < 1 && level.blasted[prevCol][prevRow] == 1) {
            die();
        }
        // Step 2 ends the slide. The next call finds moving at 0 and draws the fighter at the full
        // cell.
        if (moveStep == 2) {
            moveStep = 0;
            moving = 0;
            step = 2;
        }
        int xOffset = 0;
        int yOffset = 0;
        switch (direction) {
        case 0:
            xOffset = -1;
            break;

        case 1:
            yOffset = -1;
            break;

        case 2:
            xOffset = 1;
            break;

        case 3:
            yOffset = 1;
            break;

        default:
            break;
        }
        // Integer division. With cellSize 12, heading 2 and x 5, ax is 52 on the first frame and
        // 56 on the second, and the idle branch then draws at 60.
        int dx = xOffset * board.cellSize * step / totalSteps;
        int dy = yOffset * board.cellSize * step / totalSteps;
        // The slide starts from the cell behind the heading and moves toward x, y.
        int ax = (x - xOffset) * board.cellSize + dx;
        int ay = (y - yOffset) * board.cellSize + dy;
        g.setColor(0);
        g.setClip(0, 0, board.screenWidth, board.screenHeight);
        g.setFont(Font.getFont(64, 1, 8));
        if (tileCode == 4) {
            g.setColor(0xff6020);
            g.drawString("" + lives, board.screenWidth - 2, board.screenHeight - 12, 40);
        } else if (tileCode == 5) {
            g.setColor(0xff6020);
            g.drawString("" + lives, 5, board.screenHeight - 12, 36);
        } else if (tileCode == 6) {
            g.setColor(0xff6020);
            g.drawString("" + lives, board.screenWidth - 2, 2, 24);
        }
        // The clip follows the sprite's position during the slide.
        g.setClip(ax - 6, ay - 12, board.cellSize, board.cellSize);
        if (dying) {
            board.heroDieAltSprite.draw(ax - 3, ay - 12, board.cellSize, board.cellSize, d);
            deathFrames++;
            if (deathFrames == 30) {
                die();
            }
        } else if (invincibleTime > 0) {
            // During the slide the shield sprite is drawn without the phase shift.
            board.enemyShieldSprite.draw(ax - 6, ay - 12, board.cellSize, board.cellSize, d);
        } else {
            board.enemySprite.draw(ax - 6, ay - 12, board.cellSize, board.cellSize, d);
        }
        g.setClip(0, 0, board.screenWidth, board.screenHeight);
    }

    /**
     * Draws nothing; rendering goes through draw.
     */
    public void paint(Graphics g) {
    }

}
