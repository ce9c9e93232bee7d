/*
 * Runs a grid bomb game on a full-screen canvas. While state.loaded is false, paint loads the
 * current board through paintBackground and loadLevel; otherwise renderGame draws one frame into a
 * 130 by 130 back buffer and copies it to the screen. keyPressed toggles sound and pause and
 * places bombs in the 24 bomb slots, while handleKey moves the hero one cell and starts an 11
 * pixel slide. The cells grid holds the tile, hero, trap, enemy and bomb codes that movement,
 * drawing and bomb placement all read. drawBlast marks Level.blasted and drawnCells, which
 * renderGame uses for the hero hit test and floor repaint, then clears each frame.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Holds one game session; the Level in state keeps the board's stats, and this class keeps the
 * hero position, the actor arrays and the frame-by-frame animation counters.
 */
class BombCanvas extends FullCanvas {
  /**
   * Board number from 0 to 9; nextLevel wraps any step outside that range to 0, and loadLevel
   * builds the resource name from it.
   */
  public int levelIndex;
  public Level state;
  private boolean levelChanged;
  /**
   * Set by die and by the game-over branch of renderGame; while true, keyPressed ignores bomb keys
   * and handleKey ignores moves.
   */
  private boolean gameOver;
  /**
   * When true, renderGame repaints every floor cell and the wall sprites; it is cleared after one
   * frame, so only the first frame after a load or pause toggle is a full redraw.
   */
  public boolean redrawAll;
  /**
   * Set on every key press; keyReleased and several screen changes put it back to 57.
   */
  public static int lastKey;
  public static int lastKeyCode;
  public static boolean paused;
  int spare;
  public int cellSize;
  Font font;
  static MainMenu menuScreen;
  public int screenWidth;
  public int screenHeight;
  public int bombTimer;
  private int levelCols;
  private int levelRows;
  public boolean locked;
  /**
   * Counted up once per bomb key press that passes the bombLimit check in keyPressed.
   */
  public int bombsPlaced;
  public int unusedInt;
  public int unusedCounter;
  public int moveStep;
  public int lastMoveStep;
  int offsetA;
  int offsetB;
  /**
   * Screen position of the hero drawn last frame; the next frame fills that cell with black before
   * drawing again.
   */
  int heroPx;
  int heroPy;
  int levelReady;
  /**
   * Nonzero once the menu has been shown; keyPressed and handleKey then ignore input.
   */
  public int exiting;
  /**
   * Frame count of the portal entry animation, from 0 to 25; 25 means the hero has gone through
   * and the completion screen is shown.
   */
  public int exitAnim;
  static int mute;
  static boolean soundFlag;
  /**
   * Pixel offset of the hero from its cell while it slides. A move sets it to plus or minus 11,
   * one cell, and renderGame steps it toward 0 by slideDirX or slideDirY.
   */
  public int slideX;
  public int slideY;
  public int animTick;
  /**
   * Cell the hero stood on before its latest move; while moveState is under 2, the blast hit test
   * checks this cell instead of the current one.
   */
  int lastX;
  int lastY;
  public int slideDirX;
  public int slideDirY;
  public int slideFrames;
  public int moveState;
  /**
   * Period in milliseconds of the GameTick timer task.
   */
  public int timerTicks;
  public GameTick ticker;
  public Timer timer;
  public Timer watchdogTimer;
  public TimerTask watchdog;
  public int drawCounter;
  public static PixelImage bombSprite;
  public static PixelImage wallSprite;
  public static PixelImage wallTileSprite;
  public static PixelImage heroSprite;
  public static PixelImage[] monsterSprites;
  public static PixelImage[] pickupSprites;
  public static PixelImage heroDeadSprite;
  public static PixelImage heroDieAltSprite;
  public static PixelImage enemyDeadSprite;
  public static PixelImage explosionSprite;
  public static PixelImage boomSprite;
  public static PixelImage[] wallSprites;
  public static PixelImage heroMoveSprite;
  public static PixelImage portalSprite;
  public static PixelImage portalMoveSprite;
  public static PixelImage enemyShieldSprite;
  public static PixelImage barSprite;
  public static PixelImage unusedSprite;
  public static Image ripImage;
  /**
   * Off-screen image that renderGame draws into; it is set to null when the menu is shown.
   */
  public static Image backBuffer;
  public static int[][] passable;
  public static Inroad midlet;
  public static Display display;
  /**
   * Cells in screen-grid coordinates (board cell plus one) that drawBlast painted; renderGame
   * repaints their floor on the next frame.
   */
  public static boolean[][] drawnCells;
  // [x][y][0]: tile or entity code, [x][y][1]: bomb slot + 100
  public int[][][] cells;
  /**
   * Indexed by cells[x][y][1] minus 100; a slot is free when null or when its alive field is 0.
   */
  Enemy2[] bombs;
  /**
   * Indexed by the cell code minus 200.
   */
  Minion[] traps;
  /**
   * Indexed by the cell code minus 400.
   */
  Enemy[] enemies;
  Player[] monsters;
  public static int floorColor;
  public static int floorColor1;
  public int cursorX;
  public int cursorY;
  public static int textColor;
  /**
   * renderGame resets both to -1 every frame, so board cell (x, y) is drawn at screen slot (x + 1,
   * y + 1).
   */
  public int cameraX;
  public int cameraY;
  /**
   * Number of cells from the screen edge to its center; loadLevel sets it.
   */
  public int centerX;
  public int centerY;
  PixelImage enemySprite;
  /**
   * Frames the level complete or winner screen has been shown; it decides when the game moves on.
   */
  public int endCounter;
  public int gameOverCounter;
  /**
   * True while the hero shows the dying sprite after a hit; handleBombDelay sets and clears it.
   */
  boolean stalled;
  /**
   * Frames counted while stalled; at 30, renderGame calls handleBombDelay to resolve the hit.
   */
  int stallTicks;
  RecordStore levelStore;
  /**
   * While true, the board and actors are not drawn, the completion screen shows, and keys go to
   * advanceOnFire.
   */
  boolean hidden;

  public BombCanvas(Inroad inroad) {
    gameOver = false;
    redrawAll = true;
    levelIndex = 1;
    moveStep = 1;
    lastMoveStep = 1;
    locked = false;
    bombsPlaced = 0;
    unusedCounter = 0;
    exiting = 0;
    exitAnim = 0;
    offsetA = 0;
    offsetB = 0;
    heroPx = 0;
    heroPy = 0;
    levelReady = 0;
    slideX = 0;
    slideY = 0;
    moveState = 0;
    slideDirX = 0;
    slideDirY = 0;
    slideFrames = 0;
    timerTicks = 20;
    animTick = 0;
    drawCounter = 0;
    cameraX = -1;
    cameraY = -1;
    endCounter = 0;
    gameOverCounter = 0;
    stalled = false;
    stallTicks = 0;
    bombTimer = 1500;
    hidden = false;
    // The grid is fixed at 20 by 20, which bounds every board that loadLevel accepts.
    cells = new int[20][20][2];
    bombs = new Enemy2[24];
    traps = new Minion[32];
    enemies = new Enemy[8];
    monsters = new Player[4];
    for (int i = 0; i < 20; i++) {
      for (int j = 0; j < 20; j++) {
        cells[i][j][0] = 0;
        cells[i][j][1] = 0;
      }
    }

    midlet = inroad;
    display = Display.getDisplay(midlet);
    // state must exist before init, which writes state.loaded and calls restartLevel.
    state = new Level(this);
    init();
  }

  public void init() {
    state.loaded = false;
    redrawAll = true;
    screenHeight = getHeight();
    screenWidth = getWidth();
    gameOver = false;
    stalled = false;
    levelIndex = 0;
    repaint();
    // Sprite loading stops at the first resource that fails, leaving it and every later sprite in
    // this block null; the error is only printed.
    pickupSprites = new PixelImage[6];
    monsterSprites = new PixelImage[4];
    try {
      // The back buffer has a fixed size of 130 by 130 pixels, whatever the screen size.
      backBuffer = Image.createImage(130, 130);
      pickupSprites[0] = new PixelImage("/icons/coin.png");
      pickupSprites[4] = new PixelImage("/icons/q.png");
      pickupSprites[5] = new PixelImage("/icons/shield.png");
      pickupSprites[3] = new PixelImage("/icons/power.png");
      pickupSprites[1] = new PixelImage("/icons/life.png");
      pickupSprites[2] = new PixelImage("/icons/bombplus.png");
      heroDeadSprite = new PixelImage("/icons/herodie.png");
      heroSprite = new PixelImage("/icons/man.png");
      heroMoveSprite = new PixelImage("/icons/mans.png");
      enemySprite = new PixelImage("/icons/enemy.png");
      enemyShieldSprite = new PixelImage("/icons/eshield.png");
      heroDieAltSprite = new PixelImage("/icons/aherodie.png");
      enemyDeadSprite = new PixelImage("/icons/enemydie.png");
      portalSprite = new PixelImage("/icons/portal.png");
      portalMoveSprite = new PixelImage("/icons/portalm.png");

      // Loads monster1.png to monster4.png into slots 0 to 3.
      for (int i = 0; i <= 3; i++) {
        monsterSprites[i] = new PixelImage("/icons/monster" + (i + 1) + ".png");
      }

      boomSprite = new PixelImage("/icons/boom.png");
      wallSprite = new PixelImage("/icons/wall2.png");
      ripImage = Image.createImage("/icons/rip.png");
      wallTileSprite = new PixelImage("/icons/wall1.png");
      bombSprite = new PixelImage("/icons/bomb.png");
      barSprite = new PixelImage("/icons/bar.png");
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    ticker = new GameTick(this);
    timer = new Timer();
    // The first tick runs after 200 milliseconds, then one runs every timerTicks milliseconds.
    timer.schedule(ticker, 200L, timerTicks);
    // The watchdog checks once a second that frames are still drawn.
    watchdogTimer = new Timer();
    // The task gets its own Timer reference, so it can work with the timer it runs on.
    watchdog = new MoveTask(this, watchdogTimer);
    watchdogTimer.schedule(watchdog, 1000L, 1000L);
    // Starts at board 0; the repaint inside makes the next paint load it, because state.loaded is
    // false.
    restartLevel(0);
  }

  /**
   * Starts a board over with three lives and no open portal. Clearing state.loaded makes the
   * following paint go through paintBackground, which loads the board.
   */
  public void restartLevel(int index) {
    exitAnim = 0;
    state.resetState();
    state.heroLives = 3;
    state.loaded = false;
    gameOver = false;
    redrawAll = true;
    screenHeight = getHeight();
    screenWidth = getWidth();
    stalled = false;
    levelIndex = index;
    Level.portalOpen = false;
    state.levelIndex = levelIndex;
    // An index above 9 puts levelIndex back to 0 for the next load; both branches then repaint.
    if (levelIndex > 9) {
      levelIndex = 0;
      repaint();
    } else {
      repaint();
    }
  }

  /**
   * Moves to the board step places away when the result lies in 0 to 9; otherwise it goes back to
   * board 0. For example, levelIndex 9 with step 1 gives 10, which is out of range, so the board
   * becomes 0. Both branches return true, and the repaint reloads the board because state.loaded
   * is false.
   */
  public boolean nextLevel(int step) {
    exitAnim = 0;
    redrawAll = true;
    gameOver = false;
    stalled = false;
    state.loaded = false;
    endCounter = 0;
    levelChanged = false;
    hidden = false;
    Level.portalOpen = false;
    System.out.println("next " + (levelIndex + step));
    if (levelIndex + step >= 0 && levelIndex + step < 10) {
      levelIndex += step;
      repaint();
      return true;
    } else {
      levelIndex = 0;
      repaint();
      return true;
    }
  }

  /**
   * Clears the hero mark and sets heroLives to 0, which renderGame turns into the game-over screen.
   */
  public void die() {
    gameOver = true;
    stalled = false;
    stallTicks = 0;
    // The hero mark is cleared at the old cursor before the cursor moves, so no stale 1 stays on
    // the board.
    cells[cursorX][cursorY][0] = 0;
    cursorX = 0;
    cursorY = 0;
    state.heroLives = 0;
    repaint();
  }


  /**
   * Replaces the tick task with a fresh GameTick on a fresh Timer; cancelling the old Timer also
   * ends the old GameTick.
   */
  private boolean loadLevel(int level) {
    state.loaded = false;
    try {
      ticker = new GameTick(this);
      timer.cancel();
      timer = new Timer();
      timer.schedule(ticker, 60L, timerTicks);
    } catch (Exception ex) {
      System.out.println("error0");
      ex.printStackTrace();
    }
    // A full bomb timer is 1500; renderGame scales it to the 128 pixel bar.
    bombTimer = 1500;
    levelReady = 0;
    System.out.println("lev " + level);
    // A negative board number is clamped to 0 before the resource name is built.
    if (level < 0) {
      level = 0;
    }
    try {
      InputStream stream = getClass().getResourceAsStream("/Inroad/data/screen." + level);

      // When the lookup returns null, level and both indexes are reset to 0 after a second lookup
      // with the same name. A null result then ends the load with false.
      if (stream == null) {
        stream = getClass().getResourceAsStream("/Inroad/data/screen." + level);
        level = 0;
        levelIndex = 0;
        state.levelIndex = 0;
      }

      if (stream == null) {
        System.out.println("Could not find the game board for level " + level);
        return false;
      }

      state.loadLevel(stream, level);
      stream.close();
      // Record 1 of the "level" store holds 10 bytes, one per board. Every board from 0 to the
      // loaded one is set to 1; loading board 3 sets bytes 0 to 3. If the store has no record 1
      // yet, getRecord throws, the catch only prints, and nothing is saved.
      try {
        byte[] levelArray = new byte[10];
        for (int i = 0; i < 10; i++) {
          levelArray[i] = 0;
        }
        levelStore = RecordStore.openRecordStore("level", true);
        levelStore.getRecord(1, levelArray, 0);
        for (int ix = 0; ix <= level; ix++) {
          levelArray[ix] = 1;
        }
        levelStore.setRecord(1, levelArray, 0, levelArray.length);
        levelStore.closeRecordStore();
      } catch (Exception error) {
        System.out.println("error " + level);
      }
    } catch (IOException error) {
      return false;
    }

    levelCols = state.width;
    levelRows = state.height;
    // cellSize is 11 pixels; renderGame sets the same value each frame.
    cellSize = 15 - 4;
    // Example: a 128 pixel wide screen gives 128 / 22 = 5 cells to the center.
    centerX = screenWidth / (2 * cellSize);
    centerY = screenHeight / (2 * cellSize);
    return true;
  }

  /**
   * Handles a hit on the hero in two calls. The first marks the hero stalled, which shows the
   * dying sprite. renderGame counts stallTicks each frame and calls again at 30. That call ends
   * the game when heroLives is 1; otherwise it takes one life and respawns the hero at cell (0,0)
   * with 90 ticks of invincibility. A call while stalled but under 30 ticks restarts the count.
   */
  public void handleBombDelay() {
    // While invincible, a hit is ignored entirely; no stall starts and no count resets.
    if (state.invincibleTicks != 0)
      return;
    if (stalled && stallTicks >= 30) {
      if (state.heroLives == 1)
        die();
      else {
        state.heroLives--;
        stalled = false;
        stallTicks = 0;
        slideX = slideY = 0;
        slideFrames = 0;
        slideDirX = 0;
        slideDirY = 0;
        cells[cursorX][cursorY][0] = 0;
        cursorX = 0;
        cursorY = 0;
        // Respawn resets both stats by board: levelIndex 7 gives 1 + 7/3 = 3.
        state.blastRange = 1 + state.levelIndex / 3;
        state.bombLimit = 1 + state.levelIndex / 3;
        // handleKey takes one from invincibleTicks on each call that gets past its slide check.
        state.invincibleTicks = 90;
        // The hero mark is written at (0,0), replacing whatever code that cell held.
        cells[0][0][0] = 1;
        return;
      }
    } else {
      if (!stalled) {
        stalled = true;
      }
      stallTicks = 0;
    }
  }

  @Override
  protected void keyPressed(int keyCode) {
    lastKey = keyCode;
    lastKeyCode = keyCode;
    if (lastKey == 42) {
      // The sound toggle comes before the exiting check, so it works even once the menu has been
      // shown.
      SoundPlayer.enabled = !SoundPlayer.enabled;
    }

    if (exiting != 0)
      return;
    if (lastKey == 48 && !locked) {
      if (paused) {
        paused = false;
        redrawAll = true;
      } else {
        paused = true;
        // Pausing also puts lastKey back to 57, as keyReleased does.
        lastKey = 57;
        redrawAll = true;
      }
    }

    if (gameOver)
      return;
    if (paused)
      return;
    // Both sides of & are evaluated, so openPortal is called on every key press that reaches here.
    if (state.openPortal() & exitAnim == 25) {
      return;
    }
    // By operator precedence, the last test is outside the !stalled check, so key code -6 places a
    // bomb even while the hero is stalled.
    if (!stalled && (keyCode == 53 || getGameAction(keyCode) == 8)
            || lastKey == -6) {
      // bombLimit caps bombsPlaced.
      if (bombsPlaced >= state.bombLimit)
        return;
      bombsPlaced++;
      int bombslot = 0;
      do {
        if (bombslot >= 24)
          return;
        // Takes the lowest free slot. Slot 3, for example, writes 103 into the hero's cell, which
        // later blocks walking onto it and tells renderGame which bomb to draw.
        if (bombs[bombslot] == null || bombs[bombslot].alive == 0) {
          cells[cursorX][cursorY][1] = bombslot + 100;
          bombs[bombslot] = new Enemy2(bombslot, this, state, cursorX,
                  cursorY, state.blastRange, 0);
          return;
        }
        bombslot++;
      } while (true);
    }
  }

  @Override
  public void keyReleased(int i) {
    lastKey = 57;
  }

  /**
   * Applies one movement or menu key. A move is refused at the board edge, onto a bomb, onto any
   * code from 1 to 199, or onto an enemy during invincibility. Walking into a living enemy starts
   * the hit sequence instead. Otherwise the hero mark moves, a trap on the new cell is triggered,
   * and a slide starts.
   */
  public void handleKey(int i) {
    if (exiting != 0) {
      return;
    }
    // Opening the menu sets exiting, which blocks further input, and drops the back buffer. The
    // static menuScreen is cleared once the Display owns the menu.
    if (i == 51 || i == -7) {
      exiting = 1;
      menuScreen = new MainMenu(this);
      if (gameOver) {
        menuScreen.hideReturn = true;
      }
      display.setCurrent(menuScreen);
      backBuffer = null;
      System.gc();
      menuScreen.menuIndex = 0;
      lastKey = 57;
      menuScreen = null;
      return;
    }
    // Moves are ignored until the previous slide has returned to 0; only one axis slides at a
    // time, so the sum is zero only when both are.
    if (slideX + slideY != 0) {
      return;
    }
    state.invincibleTicks -= state.invincibleTicks == 0 ? 0 : 1;
    if (i == 55) {
      return;
    }
    // The cell left behind is saved before the move, for the blast hit test in renderGame.
    lastX = cursorX;
    lastY = cursorY;
    // Once the hero has fully entered the portal, keys only serve to advance to the next board.
    if (state.openPortal() && Level.portalOpen && exitAnim == 25) {
      advanceOnFire(i);
      return;
    }
    if (hidden) {
      advanceOnFire(i);
      return;
    }
    if (gameOver) {
      return;
    }
    if (paused) {
      return;
    }
    lastMoveStep = moveStep;
    // A hero standing on the open portal cannot move away; & evaluates both comparisons.
    if (state.openPortal() && cursorX == Level.portalCell[0]
            & cursorY == Level.portalCell[1]) {
      return;
    }
    if (i == 52 || i == -3) {
      if (cursorX == 0) {
        return;
      }
      if (cells[cursorX - 1][cursorY][1] > 99) {
        return;
      }
      if (cells[cursorX - 1][cursorY][0] <= 199 && cells[cursorX - 1][cursorY][0] != 0) {
        return;
      }
      // Walking into an enemy during invincibility is refused; otherwise a living enemy
      // starts the hit sequence.
      if (cells[cursorX - 1][cursorY][0] > 399 && cells[cursorX - 1][cursorY][0] < 500) {
        if (state.invincibleTicks != 0)
          return;
        if (state.invincibleTicks == 0 && !enemies[cells[cursorX - 1][cursorY][0] - 400].dying) {
          handleBombDelay();
          return;
        }
      }
      cells[cursorX][cursorY][0] = 0;
      cursorX--;
      // Trap codes 200 to 298 trigger act on entry; the hero mark written next then replaces the
      // trap code in that cell.
      if (cells[cursorX][cursorY][0] > 199 && cells[cursorX][cursorY][0] < 299) {
        traps[cells[cursorX][cursorY][0] - 200].act();
      }
      cells[cursorX][cursorY][0] = 1;
      // The hero is drawn one cell back and slides in. Traced through renderGame, it is drawn at
      // offsets -11, -8 and -5, and then the fourth frame resets the offset to 0.
      slideX = -11;
      slideY = 0;
      slideDirY = 0;
      slideDirX = 3;
      slideFrames = 1;
    } else if (i == 54 || i == -4) {
      if (cursorX == state.width - 1) {
        return;
      }
      if (cells[cursorX + 1][cursorY][1] > 99) {
        return;
      }
      if (cells[cursorX + 1][cursorY][0] <= 199 && cells[cursorX + 1][cursorY][0] != 0) {
        return;
      }
      if (cells[cursorX + 1][cursorY][0] > 399 && cells[cursorX + 1][cursorY][0] < 500) {
        if (state.invincibleTicks != 0)
          return;
        if (state.invincibleTicks == 0 && !enemies[cells[cursorX + 1][cursorY][0] - 400].dying) {
          handleBombDelay();
          return;
        }
      }
      cells[cursorX][cursorY][0] = 0;
      cursorX++;
      if (cells[cursorX][cursorY][0] > 199 && cells[cursorX][cursorY][0] < 299) {
        traps[cells[cursorX][cursorY][0] - 200].act();
      }
      cells[cursorX][cursorY][0] = 1;
      slideX = 11;
      slideY = 0;
      slideDirY = 0;
      slideDirX = -3;
      slideFrames = 1;
    } else if (i == 50 || i == -1) {
      if (cursorY == 0) {
        return;
      }
      if (cells[cursorX][cursorY - 1][1] > 99) {
        return;
      }
      if (cells[cursorX][cursorY - 1][0] <= 199 && cells[cursorX][cursorY - 1][0] != 0) {
        return;
      }
      if (cells[cursorX][cursorY - 1][0] > 399 && cells[cursorX][cursorY - 1][0] < 500) {
        if (state.invincibleTicks != 0)
          return;
        if (state.invincibleTicks == 0 && !enemies[cells[cursorX][cursorY - 1][0] - 400].dying) {
          handleBombDelay();
          return;
        }
      }
      cells[cursorX][cursorY][0] = 0;
      cursorY--;
      if (cells[cursorX][cursorY][0] > 199 && cells[cursorX][cursorY][0] < 299) {
        traps[cells[cursorX][cursorY][0] - 200].act();
      }
      cells[cursorX][cursorY][0] = 1;
      slideX = 0;
      slideY = -11;
      // slideDirY is the vertical slide step, added to slideY each frame.
      slideDirY = 3;
      slideDirX = 0;
      slideFrames = 1;
    } else if (i == 56 || i == -2) {
      if (cursorY == state.height - 1) {
        return;
      }
      if (cells[cursorX][cursorY + 1][1] > 99) {
        return;
      }
      if (cells[cursorX][cursorY + 1][0] <= 199 && cells[cursorX][cursorY + 1][0] != 0) {
        return;
      }
      if (cells[cursorX][cursorY + 1][0] > 399 && cells[cursorX][cursorY + 1][0] < 500) {
        if (state.invincibleTicks != 0)
          return;
        if (state.invincibleTicks == 0 && !enemies[cells[cursorX][cursorY + 1][0] - 400].dying) {
          handleBombDelay();
          return;
        }
      }
      cells[cursorX][cursorY][0] = 0;
      cursorY++;
      if (cells[cursorX][cursorY][0] > 199 && cells[cursorX][cursorY][0] < 299) {
        traps[cells[cursorX][cursorY][0] - 200].act();
      }
      cells[cursorX][cursorY][0] = 1;
      slideX = 0;
      slideY = 11;
      slideDirY = -3;
      slideDirX = 0;
      slideFrames = 1;
    }
    return;
  }

  /**
   * Any key sets levelReady; only the keys that open the menu elsewhere, or the FIRE game action,
   * advance to the next board through nextLevel(1).
   */
  public void advanceOnFire(int i) {
    levelReady = 1;
    if (i == 51 || getGameAction(i) == 8) {
      levelChanged = false;
      lastKey = 57;
      hidden = false;
      if (!nextLevel(1)) {
        System.out.println("Error level");
      }
    }
  }

  /**
   * Draws one frame in this order: it erases the last hero cell, repaints the floor, draws board
   * cells, enemies, monsters, hero and portal, clears the blast marks, and lets state.render draw.
   * It then advances the slide and stall counters, tests the hero against blasts, draws the HUD
   * and any end screen, and copies the buffer to g.
   */
  private void renderGame(Graphics g) {
    drawCounter = 0;
    Graphics graphics1 = backBuffer.getGraphics();
    DirectGraphics directgraphics = DirectUtils.getDirectGraphics(graphics1);
    DirectGraphics directgraphics2 = DirectUtils.getDirectGraphics(g);
    cellSize = 11;
    // Visible cells plus a margin: a 128 by 128 screen gives dx 13 and dy 12.
    int dx = screenWidth / cellSize + 2;
    int dy = screenHeight / cellSize + 1;

    // The hero mark is rewritten every frame, or removed once the game is over.
    if (!gameOver) {
      cells[cursorX][cursorY][0] = 1;
    } else {
      if (cells[cursorX][cursorY][0] == 1) {
        cells[cursorX][cursorY][0] = 0;
      }
    }
    if (redrawAll) {
      System.out.println("full");
    }
    cameraX = -1;
    cameraY = -1;
    graphics1.setColor(0);
    // Fills last frame's hero position with black before anything else is drawn.
    graphics1.fillRect(heroPx, heroPy, cellSize, cellSize);
    graphics1.setColor(floorColor);
    // The clip leaves out the bottom 8 pixels, where the HUD bar is drawn.
    graphics1.setClip(0, 0, getWidth(), getHeight() - 8);
    for (int iy = 1; iy < dy; iy++)
      for (int ix = 1; ix < dx; ix++) {
        int gridX = ix + cameraX;
        int gridY = iy + cameraY;
        // By precedence, the floor is filled on a full redraw, or on a cell that is not a wall and
        // was flagged by drawBlast last frame.
        if (redrawAll || cells[gridX][gridY][0] != 2 && cells[gridX][gridY][0] != 3
                && drawnCells[ix][iy])
          graphics1.fillRect(ix * cellSize - 6, iy * cellSize - 12, cellSize, cellSize);
      }

    if (gameOver || paused || state.openPortal() && Level.portalOpen && exitAnim == 25) {
    } else if (hidden) {
    } else
      for (int iy = 0; iy < dy; iy++) {
        for (int ix = 0; ix < dx; ix++) {
          int cellX = ix + cameraX;
          int cellY = iy + cameraY;

          graphics1.setClip(ix * cellSize - 6, iy * cellSize - 12, cellSize, cellSize);

          // By precedence, this reads cellX < 0 || (cellY < 0 && redrawAll). Column 0 on screen,
          // board column -1, gets a wall sprite every frame, and row 0 gets one only on a full
          // redraw.
          if (cellX < 0 || cellY < 0 && redrawAll)
            wallSprite.draw(ix * cellSize - 6, iy * cellSize - 12, cellSize, cellSize, directgraphics);

          if (cellX < 0 || cellY < 0)
            continue;
          // Slot values 100 to 123 match the 24 bomb slots.
          if (cells[cellX][cellY][1] >= 100 && cells[cellX][cellY][1] < 124)
            bombs[cells[cellX][cellY][1] - 100].draw(directgraphics,
                    ix * cellSize - 6, iy * cellSize - 12);

          // Walls are drawn only on a full redraw, because the floor loop never paints over them;
          // traps are drawn every frame.
          if (cells[cellX][cellY][0] == 2 && redrawAll)
            wallSprite.draw(ix * cellSize - 6,
                    iy * cellSize - 12, cellSize, cellSize, directgraphics);
          else if (cells[cellX][cellY][0] == 3 && redrawAll)
            wallTileSprite.draw(ix * cellSize - 6, iy * cellSize - 12,
                    cellSize, cellSize, directgraphics);
          else if (cells[cellX][cellY][0] < 400 && cells[cellX][cellY][0] >= 200)
            traps[cells[cellX][cellY][0] - 200].draw(directgraphics, ix, iy,
                    graphics1);
        }

      }

    // Only the first 20 by 20 of the 22 by 22 flags are cleared each frame.
    for (int iy = 0; iy < 20; iy++)
      for (int ix = 0; ix < 20; ix++)
        drawnCells[iy][ix] = false;

    graphics1.setClip(0, 0, screenWidth, screenHeight);
    redrawAll = false;
    // Sprite strips hold frames 14 pixels apart, and an 11 pixel clip shows one of them; animTick
    // / 3 picks the frame, and it is zeroed here first.
    animTick = 0;
    graphics1.setColor(0);

    if (gameOver || paused || state.openPortal() && Level.portalOpen && exitAnim == 25) {
    } else if (hidden) {
    } else {
      graphics1.setClip(0, 0, screenWidth, screenHeight);
      for (int ix = 0; ix < 8; ix++) {
        if (enemies[ix] != null)
          enemies[ix].paint(directgraphics, enemies[ix].col + 1,
                  enemies[ix].row + 1, graphics1);
      }
      for (int ix = 0; ix < 4; ix++) {
        if (monsters[ix] != null)
          monsters[ix].draw(directgraphics, monsters[ix].col + 1,
                  monsters[ix].row + 1, graphics1);
      }
      // By precedence, this reads portalOpen && (on portal column & on portal row); standing on
      // the open portal plays the entry animation instead of the hero sprite.
      if (Level.portalOpen
              && cursorX == Level.portalCell[0]
              & cursorY == Level.portalCell[1]) {
        heroPx = (cursorX + 1) * cellSize - slideX - 6;
        heroPy = (cursorY + 1) * cellSize - slideY - 12;
        graphics1.setClip((cursorX + 1) * cellSize - slideX - 6,
                (cursorY + 1) * cellSize - slideY - 12, cellSize, cellSize);
        // During the first 25 frames the slide is stopped, and portalMoveSprite steps through
        // frames 0 to 4, advancing one frame every 5 ticks.
        if (exitAnim < 25) {
          slideX = 0;
          slideY = 0;
          slideFrames = 0;
          slideDirX = 0;
          slideDirY = 0;
          portalMoveSprite.draw(
                  (cursorX + 1) * cellSize - 6 - 14 * (exitAnim /
                          5),
                  (cursorY + 1) * cellSize - 12, cellSize, cellSize, directgraphics);
        } else {
          portalSprite.draw(
                  (cursorX + 1) * cellSize - 6 - 14 * (animTick / 3),
                  (cursorY + 1) * cellSize - 12, cellSize, cellSize, directgraphics);
        }
        if (exitAnim < 25)
          exitAnim++;
      } else {
        heroPx = (cursorX + 1) * cellSize - slideX - 6;
        heroPy = (cursorY + 1) * cellSize - slideY - 12;
        graphics1.setClip((cursorX + 1) * cellSize - slideX - 6,
                (cursorY + 1) * cellSize - slideY - 12, cellSize, cellSize);
        // Sprite choice: dying while stalled, the normal sprite with no invincibility, and
        // heroMoveSprite while invincible.
        if (stalled)
          heroDeadSprite.draw((cursorX + 1) * cellSize - slideX - 6, (cursorY + 1) * cellSize - slideY - 12,
                  cellSize, cellSize, directgraphics);
        else if (state.invincibleTicks == 0)
          heroSprite.draw((cursorX + 1) * cellSize - slideX - 6 - 14 * (animTick / 3), (cursorY + 1) * cellSize - slideY - 12,
                  cellSize, cellSize, directgraphics);

        else
          heroMoveSprite.draw((cursorX + 1) * cellSize - slideX - 6 - 14 * (animTick / 3), (cursorY + 1) * cellSize - slideY - 12,
                  cellSize, cellSize, directgraphics);
      }
      // The idle portal is drawn only before the hero starts entering it.
      if (Level.portalOpen && exitAnim == 0) {
        graphics1.setClip(
                (Level.portalCell[0] + 1) * cellSize - 6,
                (Level.portalCell[1] + 1) * cellSize - 12, cellSize, cellSize);
        portalSprite.draw(
                (Level.portalCell[0] + 1) * cellSize - 6 - 14 * (animTick / 6),
                (Level.portalCell[1] + 1) * cellSize - 12, cellSize, cellSize, directgraphics);
      }
    }

    // Blast marks are cleared before state.render, so the hit test below sees only marks made
    // after this point.
    for (int iy = 0; iy < 20; iy++)
      for (int ix = 0; ix < 20; ix++)
        Level.blasted[iy][ix] = 0;

    graphics1.setClip(0, 0, screenWidth, screenHeight);

    if (gameOver || paused || state.openPortal() && Level.portalOpen && exitAnim == 25) {
    } else if (hidden) {
    } else
      state.render(graphics1);

    // slideFrames counts 1 to 4; the offset moves by 3 on each of the first three frames and is
    // reset to 0 on the fourth.
    if (slideFrames > 0 && !stalled) {
      slideFrames++;
      slideX += slideDirX;
      slideY += slideDirY;
      if (slideFrames == 4) {
        slideX = 0;
        slideY = 0;
        slideFrames = 0;
        slideDirX = 0;
        slideDirY = 0;
      }
    }
    if (stalled) {
      stallTicks++;
    }
    // Thirty stalled frames lead to the second handleBombDelay call, which takes a life or ends
    // the game.
    if (stallTicks >= 30)
      handleBombDelay();
    if (!stalled) {
      // Until moveState reaches 2, the hero still counts as standing on the cell it left, so a
      // blast there hits it.
      if (moveState >= 2 & Level.blasted[cursorX][cursorY] == 1)
        handleBombDelay();
      else if (moveState < 2 & Level.blasted[lastX][lastY] == 1)
        handleBombDelay();
    }
    if (moveState == 2) {
      lastX = cursorX;
      lastY = cursorY;
    }
    graphics1.setClip(0, 0, screenWidth, screenHeight);
    graphics1.setColor(0x60a0ff);
    graphics1.setColor(0xff0000);
    graphics1.setFont(Font.getFont(64, 1, 8));
    // The bar is bombTimer * 128 / 1500 pixels wide: 1500 fills all 128, and 750 gives 64. It
    // turns red below 300.
    if (bombTimer > 0) {
      graphics1.setColor(0xff00);
      if (bombTimer < 300) {
        graphics1.setColor(0xff0000);
      }
      graphics1.fillRect(0, screenHeight - 9, bombTimer * 128 / 1500, 1);
    } else if (!state.openPortal()) {
      graphics1.setColor(0xff00);
      graphics1.drawString("BombTime", 35, screenHeight - 10, 0x20 | 4);
    }
    graphics1.setColor(0x222222);
    barSprite.draw(2, screenHeight - 12, 128, 13, directgraphics);
    graphics1.setColor(0xffffff);


    // HUD values from left to right: heroLives, blastRange, bombLimit, and keys left.
    graphics1.drawString("" + state.heroLives, 19, screenHeight, 0x20 | 4);
    graphics1.drawString("" + state.blastRange, 42, screenHeight, 0x20 | 4);
    graphics1.drawString("" + state.bombLimit, 68, screenHeight, 0x20 | 4);
    // Keys left is keyCount minus keysTaken.
    graphics1.drawString("" + (state.keyCount - state.keysTaken), 87, screenHeight, 0x20 | 4);

    int score = 0;
    // heroLives reaching 0, which die sets, falls through to the game-over screen below.
    if (state.heroLives > 0 && !gameOver) {
      // completion screens appear once the portal is entered or the board is hidden
      if (state.openPortal() && Level.portalOpen && exitAnim == 25 || hidden)
        if (state.levelIndex == 9) {
          // Score example: keysTaken 2, spawnCount 5, blastRange 2, bombLimit 3, heroLives 3 give
          // 2000 + 500 + 30 + 0 = 2530. Each life above 3 adds 50; each life below subtracts 50.
          score = state.keysTaken * 1000 + state.spawnCount * 100
                  + (state.blastRange + state.bombLimit - 2) * 10 + 50 * (state.heroLives - 3);
          graphics1.setColor(0x10fa10);
          graphics1.setFont(Font.getFont(64, 1, 0));
          graphics1.drawImage(ripImage, screenWidth / 2, screenHeight / 2, 3);
          graphics1.drawString("Congratulations!", 10, screenHeight / 2 - 25, 0x10 | 4);
          graphics1.drawString(" You are Winner", 10, screenHeight / 2 - 8, 0x10 | 4);
          graphics1.setColor(0x50a0fa);
          graphics1.setFont(Font.getFont(64, 1, 8));
          graphics1.drawString("Your score is " + score, 20, screenHeight / 2 + 14, 0x10 | 4);
          endCounter++;
          // After 120 frames of the winner screen, control returns to the menu with hideReturn set.
          if (endCounter > 120) {
            exiting = 1;
            menuScreen = new MainMenu(this);
            menuScreen.menuIndex = 0;
            menuScreen.hideReturn = true;
            display.setCurrent(menuScreen);
            backBuffer = null;
            System.gc();
            lastKey = 57;
            menuScreen = null;
            return;
          }
        } else {
          // Same score formula as the winner screen.
          score = state.keysTaken * 1000 + state.spawnCount * 100
                  + (state.blastRange + state.bombLimit - 2) * 10 + 50 * (state.heroLives - 3);
          graphics1.setColor(0x10fa10);
          graphics1.setFont(Font.getFont(64, 1, 0));
          graphics1.drawImage(ripImage, screenWidth / 2, screenHeight / 2, 3);
          graphics1.drawString("Congratulations!", 10, screenHeight / 2 - 25, 0x10 | 4);
          graphics1.drawString("Level " + (state.levelIndex + 1) + " complete", 10, screenHeight / 2 - 8, 0x10 | 4);
          graphics1.setColor(0x50a0fa);
          graphics1.setFont(Font.getFont(64, 1, 8));
          graphics1.drawString("Your score is " + score, 20, screenHeight / 2 + 14, 0x10 | 4);
          endCounter++;
          // After 70 frames the next board starts; the return skips the blit, so this frame is
          // never copied to the screen.
          if (endCounter > 70) {
            nextLevel(1);
            return;
          }
        }


      if (paused) {
        graphics1.setFont(Font.getFont(64, 1, 16));
        graphics1.setColor(0xd0d0f0);
        graphics1.drawString("P A U S E", 30, screenHeight / 2 - 15, 0x10 | 4);
      }
      // The buffer is copied 2 pixels to the left, and a wall sprite and a small bar are then
      // drawn directly on the screen at the right edge.
      g.drawImage(backBuffer, -2, 0, 0x10 | 4);
      wallSprite.draw(124, -1, cellSize,
              cellSize, directgraphics2);
      g.setColor(8445148);
      g.fillRect(125, 120, 3, 8);
    } else {
      graphics1.setFont(Font.getFont(64, 1, 16));
      graphics1.setColor(textColor);
      graphics1.drawImage(ripImage, screenWidth / 2, screenHeight / 2, 3);
      graphics1.drawString("Game over", 20, screenHeight / 2 - 10, 0x10 | 4);
      g.drawImage(backBuffer, -2, 0, 0x10 | 4);
      gameOver = true;
      gameOverCounter++;

      if (gameOverCounter > 10) {
        exiting = 1;
        menuScreen = new MainMenu(this);
        menuScreen.menuIndex = 0;
        // gameOver was set just above, so hideReturn is always set here.
        if (gameOver) {
          menuScreen.hideReturn = true;
        }
        display.setCurrent(menuScreen);
        backBuffer = null;
        System.gc();
        lastKey = 57;
        menuScreen = null;
        return;

      }
    }
  }

  /**
   * Clears the screen and loads the board during paint itself. The result of loadLevel is ignored;
   * if state.loaded is still false, the next paint tries again.
   */
  protected void paintBackground(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(4243520);
    g.setFont(Font.getFont(64, 1, 8));
    loadLevel(levelIndex);
  }

  @Override
  protected void paint(Graphics g) {
    if (!state.loaded) {
      paintBackground(g);
      return;
    } else {
      renderGame(g);
      return;
    }
  }

  /**
   * Draws one explosion: a horizontal run from tx1 toward tx2 on row cy, a vertical run from ty1
   * toward ty2 in column cx, then the center and both vertical ends. Each cell drawn is marked in
   * Level.blasted for the hit test. It is also marked in drawnCells, shifted by one as in the
   * screen grid, so renderGame repaints its floor next frame.
   */
  public void drawBlast(int tx1, int tx2, int ty1, int ty2, int cx, int cy, Graphics g, int i) {
    DirectGraphics directgraphics = DirectUtils.getDirectGraphics(g);
    // boomOffset stays 0, so every blast cell shows the first frame of the boom strip.
    int boomOffset = 0;
    int dx = 1;
    if (tx1 > tx2) {
      dx = -1;
    }
    // A blast centered in column 0 clamps the run's start to 0 when it runs right, or its end to 0
    // when it runs left.
    if (cx == 0) {
      if (dx == 1) {
        tx1 = 0;
      } else {
        tx2 = 0;
      }
    }
    if (cx == state.width - 1) {
      if (dx == -1) {
        tx1 = state.width - 1;
      } else {
        tx2 = state.width - 1;
      }
    }

    if (tx1 != tx2) {
      int ix = tx1;
      // The run starts at tx1 and steps by dx until ix equals tx2 + 1. For example, tx1 2 and tx2
      // 5 mark and draw columns 2, 3, 4 and 5 on row cy.
      while (ix != tx2 + 1) {
        Level.blasted[ix][cy] = 1;
        // With cameraX at -1, (ix - cameraX) * 11 - 6 is the same screen position renderGame uses
        // for board column ix.
        g.setClip((ix - cameraX) * cellSize - 6,
                (cy - cameraY) * cellSize - 12, cellSize, cellSize);
        boomSprite.draw((ix - cameraX) * cellSize - 6 - 14 * boomOffset, (cy - cameraY) * cellSize - 12,
                cellSize, cellSize, directgraphics);
        // The flag is shifted by one to match the screen-grid indexes that renderGame's floor loop
        // reads.
        drawnCells[ix + 1][cy + 1] = true;
        ix += dx;
      }
    }
    int dy = 1;
    if (ty1 > ty2) {
      dy = -1;
    }
    if (cy == 0) {
      if (dy == 1) {
        ty1 = 0;
      } else {
        ty2 = 0;
      }
    }
    if (cy == state.height - 1) {
      if (dy == -1) {
        ty1 = state.height - 1;
      } else {
        ty2 = state.height - 1;
      }
    }
    if (ty1 != ty2) {
      for (int iy = ty1; iy != ty2 + 1; iy += dy) {
        Level.blasted[cx][iy] = 1;
        g.setClip((cx - cameraX) * cellSize - 6,
                (iy - cameraY) * cellSize - 12, cellSize, cellSize);
        boomSprite.draw((cx - cameraX) * cellSize - 6 - 14 * boomOffset, (iy - cameraY) * cellSize - 12,
                cellSize, cellSize, directgraphics);
        drawnCells[cx + 1][iy + 1] = true;
      }
    }

    // The center cell is cleared to the floor color before its boom is drawn; this leaves the
    // color of g set to floorColor.
    g.setColor(floorColor);
    g.fillRect((cx - cameraX) * cellSize - 6,
            (cy - cameraY) * cellSize - 12, cellSize, cellSize);
    g.setClip((cx - cameraX) * cellSize - 6, (cy - cameraY) * cellSize
            - 12, cellSize, cellSize);
    boomSprite.draw((cx - cameraX) * cellSize - 6 - 14 * boomOffset, (cy - cameraY) * cellSize - 12,
            cellSize, cellSize, directgraphics);
    Level.blasted[cx][cy] = 1;
    // Both vertical ends get a boom sprite, but only the vertical run and the center are marked in
    // Level.blasted.
    g.setClip((cx - cameraX) * cellSize - 6, (ty1 - cameraY) * cellSize
            - 12, cellSize, cellSize);
    boomSprite.draw((cx - cameraX) * cellSize - 6 - 14 * boomOffset, (ty1 - cameraY)
            * cellSize - 12, cellSize, cellSize, directgraphics);
    g.setClip((cx - cameraX) * cellSize - 6, (ty2 - cameraY) * cellSize
            - 12, cellSize, cellSize);
    boomSprite.draw((cx - cameraX) * cellSize - 6 - 14 * boomOffset, (ty2 - cameraY)
            * cellSize - 12, cellSize, cellSize, directgraphics);
    // The full-screen clip is restored for whatever draws next on g.
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  static {
    // Sets the starting key values, pause and sound state, and the colors once, when the class
    // loads.
    lastKey = 57;
    lastKeyCode = 57;
    paused = false;
    soundFlag = true;
    floorColor = 0;
    floorColor1 = 10810;
    textColor = 0xefa040;
    passable = new int[22][22];
    // 22 by 22 covers the 20 by 20 board shifted by one into screen-grid indexes.
    drawnCells = new boolean[22][22];
  }
}
