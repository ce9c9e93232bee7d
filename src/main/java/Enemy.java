/*
 * A grid enemy that moves toward the level's cursor with some randomness and animates each step in
 * pixels. move acts on every second call: it picks a direction, then tries up to four directions
 * clockwise and moves into the first free cell, carrying its marker tile through level.cells.
 * paint hands drawing to drawSprite, which slides the sprite over two frames and checks
 * layout.blasted for a hit. A hit starts a 30-paint death animation, after which die removes the
 * enemy from level.enemies and from its cell.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

// Directions: 0 left, 1 up, 2 right, 3 down.
class Enemy
{
    /**
     * Shared by all enemies; each value is made non-negative by negation before it is used with %.
     */
    static Random random = new Random();
    int direction = 1;
    /**
     * Step of the sliding animation: drawSprite raises it to 1 and then 2, and at 2 resets it to 0
     * and clears moving.
     */
    int phase = 0;
    /**
     * 1 while a step is being animated; move sets it and drawSprite clears it.
     */
    public int moving = 0;
    /**
     * Grid size copied from layout, used for the edge and index arithmetic in move.
     */
    int columns;
    int rows;
    public int active;
    /**
     * Toggles between 0 and 1 so that move only acts on every second call.
     */
    int skipTurn = 0;
    private int counter = 0;
    private int lastStep;
    /**
     * Percent chance of turning toward the cursor along one axis, 30 plus 10 per dist.
     */
    private int turnChance;
    Level layout;
    BombCanvas level;
    int turnTimer;
    int col;
    int row;
    /**
     * Cell the current step left, used by occupiesCell and by the blast check in drawSprite.
     */
    int prevCol;
    int prevRow;
    /**
     * Cell index row * width + col, kept in step with col and row by move.
     */
    int index;
    int tag;
    int spriteIndex;
    int savedTile;
    private int targetCol = 0;
    private int targetRow = 0;
    boolean dying = false;
    /**
     * Counts paints spent on the death sprite; die finishes the removal when it reaches 30.
     */
    int deathFrames = 0;
    /**
     * Set to 1 at construction and to 0 once die has removed the enemy.
     */
    int ready = 0;

    /**
     * Places the enemy at (col, row); dist picks the sprite and sets turnChance, so dist 2 gives a
     * 50 percent turn chance.
     */
    Enemy(int tag, BombCanvas level, Level layout, int col, int row, int dist)
    {
        this.tag = tag;
        this.level = level;
        this.layout = layout;
        this.turnTimer = random.nextInt() % 5;
        this.turnTimer = this.turnTimer < 0 ? -this.turnTimer : this.turnTimer;
        this.turnTimer = 0;
        this.columns = this.layout.width;
        this.rows = this.layout.height;
        this.col = col;
        this.row = row;
        // The tile under the spawn point becomes this enemy's marker. die treats it as
        // 400 plus the slot in level.enemies, and it is written into whichever cell the enemy
        // occupies.
        this.savedTile = this.level.cells[col][row][0];
        this.index = this.row * this.layout.width + this.col;
        this.lastStep = 0;
        this.turnChance = dist * 10 + 30;
        this.spriteIndex = dist;
        this.active = 1;
        this.ready = 1;
        this.moving = 0;
    }

    public boolean isAt(int col, int row)
    {
        return this.col == col & this.row == row;
    }

    public boolean isAtIndex(int index)
    {
        return this.index == index;
    }

    /**
     * Writes this enemy's marker back into layer 0 of its current cell.
     */
    public void restoreTile()
    {
        this.level.cells[this.col][this.row][0] = this.savedTile;
    }

    /**
     * Tells whether the enemy counts as standing in (col, row), choosing its current or previous
     * cell by phase.
     */
    boolean occupiesCell(int col, int row)
    {
        // The current cell holds at phase 0 or above 3, the previous cell at phases 1 to 3.
        return col == this.col && row == this.row && (this.phase == 0 || this.phase > 3) ||
            col == this.prevCol && row == this.prevRow && this.phase != 0 && this.phase < 4;
    }

    /**
     * Draws the enemy at the given position facing its direction; the blast and death checks also
     * happen in drawSprite.
     */
    public void paint(DirectGraphics g2d, int x, int y, Graphics g)
    {
        this.drawSprite(g2d, x, y, this.direction, 4, g);
    }

    /**
     * Advances the enemy one cell on every second call. It rewrites its marker into its own cell
     * and chooses a direction. It then tests that direction and the three after it clockwise; the
     * first that passes moves the enemy, and if none passes the enemy stays put.
     */
    public void move()
    {
        if (this.skipTurn >= 1)
        {
            // Every other call stops here and does nothing else.
            this.skipTurn = 0;
        }
        else
        {
            ++this.skipTurn;
            // The marker goes back first, so the cell still holds it if no direction passes.
            this.level.cells[this.col][this.row][0] = this.savedTile;

            this.moving = 0;
            // prev equals the current cell until a move succeeds.
            this.prevCol = this.col;
            this.prevRow = this.row;
            int rand = random.nextInt();
            rand = rand > 0 ? rand : -rand;

            int heroIndex;
            chooseDirection:
            {
                this.targetCol = this.level.cursorX;
                this.targetRow = this.level.cursorY;
                // heroIndex holds the cursor's cell index. For example, cursor (3,2) on width 10
                // gives 23.
                heroIndex = this.targetCol + this.targetRow * this.layout.width;
                rand = random.nextInt();
                rand = rand > 0 ? rand : -rand;
                // Values 0 to 60 of rand % 100 keep the current direction, about 61 calls in 100.
                if (rand % 100 <= 60)
                {
                    break chooseDirection;
                }

                rand = random.nextInt();
                rand = rand > 0 ? rand : -rand;
                // Otherwise turnChance gates a horizontal turn toward the cursor; with turnChance
                // 50, values 0 to 49 pass. The turn is skipped when the enemy is already in the
                // cursor's column.
                if (rand % 100 < this.turnChance && this.col != this.targetCol)
                {
                    if (this.col > this.targetCol)
                    {
                        this.direction = 0;
                    }
                    else
                    {
                        this.direction = 2;
                    }
                    break chooseDirection;
                }

                rand = random.nextInt();
                rand = rand > 0 ? rand : -rand;
                // The same test for a vertical turn, reached only when no horizontal turn was
                // taken.
                if (rand % 100 < this.turnChance && this.row != this.targetRow)
                {
                    if (this.row > this.targetRow)
                    {
                        this.direction = 1;
                    }
                    else
                    {
                        this.direction = 3;
                    }
                    break chooseDirection;
                }

                rand = random.nextInt();
                rand = rand > 0 ? rand : -rand;
                // Fallback: any of the four directions.
                this.direction = rand % 4;
            }

            int nextIndex = 0;

            // Tries the chosen direction first, then rotates up, right, down, left, so each
            // direction is tested once before the enemy gives up.
            for (int i = 0; i < 4; ++i)
            {
                if (i > 0)
                {
                    if (this.direction == 1)
                    {
                        this.direction = 2;
                    }
                    else if (this.direction == 2)
                    {
                        this.direction = 3;
                    }
                    else if (this.direction == 3)
                    {
                        this.direction = 0;
                    }
                    else if (this.direction == 0)
                    {
                        this.direction = 1;
                    }
                    else
                    {
                        this.direction = 1;
                    }
                }

                // directionOffset turns the direction into a change of cell index.
                nextIndex = this.index + this.layout.directionOffset(this.direction);
                // A direction passes when it does not leave the grid from an edge row or column
                // and the target is not index 0. The target's layer 1 must be below 100 and not 8.
                // Its layer 0 must be below 400 (no enemy marker), not 2, 3 or 4 to 7, and not a
                // slot from 200 up whose trap has kind 1. For example, with 10 columns index 30 is
                // column 0, so direction 0 is refused there.
                if ((this.direction != 0 || this.index % this.columns != 0) && (this.direction != 2 || this.index % this.columns != this.columns - 1) && (this.direction != 1 || this.index / this.columns != 0) && (this.direction != 3 || this.index / this.columns != this.rows - 1) && nextIndex != 0 && this.level.cells[nextIndex % this.columns][nextIndex / this.columns][1] < 100 && this.level.cells[nextIndex % this.columns][nextIndex / this.columns][0] < 400 && (this.level.cells[nextIndex % this.columns][nextIndex / this.columns][1] != 8 && this.level.cells[nextIndex % this.columns][nextIndex / this.columns][0] != 2 && this.level.cells[nextIndex % this.columns][nextIndex / this.columns][0] != 3 && (this.level.cells[nextIndex % this.columns][nextIndex / this.columns][0] < 200 || this.level.traps[this.level.cells[nextIndex % this.columns][nextIndex / this.columns][0] - 200] == null || this.level.traps[this.level.cells[nextIndex % this.columns][nextIndex / this.columns][0] - 200].kind != 1) && (this.level.cells[nextIndex % this.columns][nextIndex / this.columns][0] < 4 || this.level.cells[nextIndex % this.columns][nextIndex / this.columns][0] >= 8)))
                {
                    // Entering the cursor's cell is refused while layout.shield is positive.
                    // Otherwise it calls handleBombDelay before moving.
                    if (nextIndex == heroIndex)
                    {
                        if (this.layout.shield > 0)
                        {
                            continue;
                        }

                        this.level.handleBombDelay();
                        // The old cell is cleared and the marker moves with the enemy; phase 0 and
                        // moving 1 start the slide in drawSprite.
                        this.level.cells[this.col][this.row][0] = 0;
                        this.index = nextIndex;
                        this.col = this.index % this.columns;
                        this.row = this.index / this.columns;
                        this.level.cells[this.col][this.row][0] = this.savedTile;
                        this.phase = 0;
                        this.moving = 1;
                        return;
                    }

                    // A trap in the target cell, at slot layer 0 minus 200, is removed from
                    // level.traps as the enemy steps onto it; kind 1 traps were already refused
                    // above.
                    if (this.level.cells[nextIndex % this.columns][nextIndex / this.columns][0] > 199 && this.level.traps[this.level.cells[nextIndex % this.columns][nextIndex / this.columns][0] - 200] != null)
                    {
                        this.level.traps[this.level.cells[nextIndex % this.columns][nextIndex / this.columns][0] - 200] = null;
                        this.level.cells[this.col][this.row][0] = 0;
                        this.index = nextIndex;
                        this.prevCol = this.col;
                        this.prevRow = this.row;
                        this.col = this.index % this.columns;
                        this.row = this.index / this.columns;
                        this.level.cells[this.col][this.row][0] = this.savedTile;
                        this.phase = 0;
                        this.moving = 1;
                        return;
                    }

                    // Plain move into a free cell.
                    this.level.cells[this.col][this.row][0] = 0;
                    this.index = nextIndex;
                    this.prevCol = this.col;
                    this.prevRow = this.row;
                    this.col = this.index % this.columns;
                    this.row = this.index / this.columns;
                    this.level.cells[this.col][this.row][0] = this.savedTile;
                    this.phase = 0;
                    this.moving = 1;
                    return;
                }
            }
        }
    }

    /**
     * The first call marks the enemy as dying, so drawSprite starts the death sprite. Once
     * deathFrames reaches 30, a call frees its level.enemies slot, clears its cell and sets ready
     * to 0.
     */
    public void die()
    {
        this.dying = true;
        if (this.deathFrames == 30)
        {
            // savedTile - 400 is the enemy's slot, so marker 403 frees level.enemies[3].
            this.level.enemies[this.savedTile - 400] = null;
            this.level.cells[this.col][this.row][0] = 0;
            this.ready = 0;
        }
    }

    /**
     * Parameters col and row are the drawing position and also index level.drawnCells, while
     * this.col and this.row are the grid cell checked in layout.blasted.
     */
    private void drawSprite(DirectGraphics g2d, int col, int row, int direction, int frames, Graphics g)
    {
        // Marks the drawn cell, and while moving also the neighbour it came from, which lies
        // opposite the direction; direction 0 (left) marks col + 1.
        this.level.drawnCells[col][row] = true;
        if (this.moving > 0)
        {
            switch (direction)
            {
                case 0:
                    this.level.drawnCells[col + 1][row] = true;
                    break;
                case 1:
                    this.level.drawnCells[col][row + 1] = true;
                    break;
                case 2:
                    this.level.drawnCells[col - 1][row] = true;
                    break;
                case 3:
                    this.level.drawnCells[col][row - 1] = true;
            }
        }

        int animFrame;
        if (this.moving == 0)
        {
            // A blast on the enemy's own cell starts its death.
            if (this.layout.blasted[this.col][this.row] == 1)
            {
                this.die();
            }

            // The sprite is drawn 6 pixels left and 12 up from the cell corner, clipped to one
            // cell; the clip is reset to the full screen afterwards.
            g.setClip(col * this.level.cellSize - 6, row * this.level.cellSize - 12, this.level.cellSize, this.level.cellSize);
            if (this.dying)
            {
                // The death animation counts here too, so an enemy that cannot move still dies.
                this.level.enemyDeadSprite.draw(col * this.level.cellSize - 6, row * this.level.cellSize - 12, this.level.cellSize, this.level.cellSize, g2d);
                ++this.deathFrames;
                if (this.deathFrames == 30)
                {
                    this.die();
                }
            }
            else
            {
                this.level.monsterSprites[this.spriteIndex].draw(col * this.level.cellSize - 6, row * this.level.cellSize - 12, this.level.cellSize, this.level.cellSize, g2d);
            }
            g.setClip(0, 0, this.level.screenWidth, this.level.screenHeight);
        }
        else
        {
            // A dying enemy freezes its phase, so it stays at its partial offset while the death
            // sprite plays.
            if (!this.dying)
            {
                ++this.phase;
            }

            animFrame = this.phase;
            // At phase 1 prev is overwritten with the cell just entered.
            if (this.phase == 1)
            {
                this.prevCol = this.col;
                this.prevRow = this.row;
            }

            // From phase 1 on, the cell entered is checked for a blast; phase 0, reached here only
            // while dying, checks the previous cell.
            if (this.phase >= 1 & this.layout.blasted[this.col][this.row] == 1)
            {
                this.die();
            }
            else if (this.phase < 1 & this.layout.blasted[this.prevCol][this.prevRow] == 1)
            {
                this.die();
            }

            // Phase 2 ends the step: this paint uses frame 2, and the next one takes the still
            // branch at the full cell.
            if (this.phase == 2)
            {
                this.phase = 0;
                this.moving = 0;
                animFrame = 2;
            }

            int xOffset = 0;
            int yOffset = 0;
            int dx = 0;
            int dy = 0;
            int ax = 0;
            int ay = 0;
            // Unit offset of the step, so direction 3 gives yOffset 1, one row down.
            switch (direction)
            {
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
            }

            // The sprite starts one cell behind (col, row) and slides animFrame thirds of a cell.
            // For example, with cellSize 12 moving right into col 5, frame 1 gives dx 4 and ax 52,
            // and frame 2 gives dx 8 and ax 56. The still draw then lands at 60.
            dx = xOffset * this.level.cellSize * animFrame / 3;
            dy = yOffset * this.level.cellSize * animFrame / 3;
            ax = dx + (col - xOffset) * this.level.cellSize;
            ay = dy + (row - yOffset) * this.level.cellSize;
            g.setClip(ax - 6, ay - 12, this.level.cellSize, this.level.cellSize);
            if (this.dying)
            {
                this.level.enemyDeadSprite.draw(ax - 6, ay - 12, this.level.cellSize, this.level.cellSize, g2d);
                ++this.deathFrames;
                // The 30th counted paint calls die again, which now removes the enemy.
                if (this.deathFrames == 30)
                {
                    this.die();
                }
            }
            else
            {
                this.level.monsterSprites[this.spriteIndex].draw(ax - 6, ay - 12, this.level.cellSize, this.level.cellSize, g2d);
            }

            g.setClip(0, 0, this.level.screenWidth, this.level.screenHeight);
        }
    }

    public void paintBackground(Graphics g)
    {
    }
}
