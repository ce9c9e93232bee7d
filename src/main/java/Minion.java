/*
 * Holds one pickup or trap at a grid cell. The constructor stores its kind (at most 6), position
 * and cellCode and marks it active. Level.render writes cellCode into the cell each frame while it
 * is active. act consumes it, changes the Level's counters and plays a tune. draw shows an
 * animated sprite clipped to the cell while active.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

class Minion {
    BombCanvas board;
    Level level;
    int spriteFrame;
    int spriteHeight;
    int kind;
    int active = 0;
    int column;
    int row;
    int cellCode;
    static Random random = new Random();
    int offset;

    Minion(BombCanvas board, Level level, int kind, int column, int row, int cellCode) {
        this.cellCode = cellCode;
        this.board = board;
        this.kind = kind;
        this.column = column;
        this.row = row;
        this.offset = random.nextInt() % 5;
        this.offset = this.offset < 0 ? -this.offset : this.offset;
        // offset ends at 0, so every Minion shows the same animation frame at any given tick.
        this.offset = 0;
        // Capping kind at 6 keeps pickupSprites[kind - 1] no higher than index 5.
        if (this.kind > 6) {
            this.kind = 6;
        }
        this.level = level;
        this.active = 1;
    }

    /**
     * Clearing active first stops draw and stops Level.render from rewriting the cell, whatever
     * the kind.
     */
    public void act() {
        this.active = 0;
        switch (this.kind) {
            case 1:
                // openPortal compares this count with level.keyCount.
                level.keysTaken++;
                SoundPlayer.playTune(SoundPlayer.pickupTune);
                break;
            case 2:
                level.heroLives++;
                SoundPlayer.playTune(SoundPlayer.hitTune);
                break;
            case 3:
                level.bombLimit++;
                SoundPlayer.playTune(SoundPlayer.moveTune);
                break;
            case 4:
                level.blastRange++;
                SoundPlayer.playTune(SoundPlayer.winTune);
                break;
            case 5:
                int r = random.nextInt();
                // Eleven outcomes: seven raise a stat and four lower one, with lowering held at 1
                // or more; r = -25 gives 25 % 11 = 3, adding a bomb.
                switch ((r > 0 ? r : -r) % 11) {
                    case 0:
                        level.bombLimit++;
                        SoundPlayer.playTune(SoundPlayer.moveTune);
                        break;
                    case 1:
                        level.heroLives++;
                        SoundPlayer.playTune(SoundPlayer.hitTune);
                        break;
                    case 2:
                        level.blastRange++;
                        SoundPlayer.playTune(SoundPlayer.winTune);
                        break;
                    case 3:
                        level.bombLimit++;
                        SoundPlayer.playTune(SoundPlayer.moveTune);
                        break;
                    case 4:
                        if (level.heroLives > 1) {
                            level.heroLives--;
                        }
                        break;
                    case 5:
                        if (level.blastRange > 1) {
                            level.blastRange--;
                        }
                        break;
                    case 6:
                        if (level.bombLimit > 1) {
                            level.bombLimit--;
                        }
                        break;
                    case 7:
                        if (level.bombLimit > 1) {
                            level.bombLimit--;
                        }
                        if (level.blastRange > 1) {
                            level.blastRange--;
                        }
                        break;
                    case 8:
                        level.bombLimit++;
                        level.blastRange++;
                        break;
                    case 9:
                        level.blastRange++;
                        SoundPlayer.playTune(SoundPlayer.winTune);
                        break;
                    case 10:
                        level.heroLives++;
                        SoundPlayer.playTune(SoundPlayer.hitTune);
                }
                break;
            case 6:
                // shield is not wrapped, so repeated triggers keep adding 180.
                level.shield = level.shield + 180;
                SoundPlayer.playTune(SoundPlayer.alarmTune);
        }
        // Every branch ends with heroLives, blastRange and bombLimit capped at 9.
        if (level.heroLives > 9) {
            level.heroLives = 9;
        }
        if (level.bombLimit > 9) {
            level.bombLimit = 9;
        }
        if (this.level.blastRange > 9) {
            level.blastRange = 9;
        }
    }

    /**
     * Does nothing once consumed. Otherwise it clips to one cell-sized square so only one
     * 14-pixel-wide frame of the strip shows.
     */
    public void draw(DirectGraphics painter, int col, int row, Graphics g) {
        if (this.active <= 0) return;
        g.setClip(col * board.cellSize - 6, row * board.cellSize - 13,
            board.cellSize, board.cellSize);
        // The frame steps 14 pixels per animFrame tick, cycling through 5 frames. For example
        // animFrame 7 with offset 0 gives frame 2, a shift of 28.
        BombCanvas.pickupSprites[this.kind - 1].draw(
            col * board.cellSize - 6
                - 14 * ((GameTick.animFrame % 5 + this.offset) % 5),
            row * board.cellSize - 12, 
            board.cellSize,
            board.cellSize, 
            painter
        );
        // Restores the full-screen clip so later drawing on g is not cut to this cell.
        g.setClip(0, 0, board.screenWidth, board.screenHeight);
    }
}
