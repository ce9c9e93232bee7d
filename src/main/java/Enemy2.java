/*
 * Models a bomb on the grid. takeHit counts it down; on reaching 1 it calls moveTowardPlayer,
 * which is the explosion. The explosion walks up to range tiles in each of four directions from
 * tileIndex, sets off other bombs, destroys traps and turns tiles holding 3 into Minion items. It
 * records how far it reached in minX, maxX, minY and maxY. State is shared through
 * gameScreen.cells, where layer 0 holds the tile and layer 1 holds a bomb marker of 100 plus the
 * bomb id, and through the gameScreen.bombs and traps arrays indexed by those markers. clearPath
 * repeats the walk without its effects to clear BombCanvas.passable.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Random;

class Enemy2 {

   /**
    * Shared by all instances; used for the starting facing and for the item rolls during an
    * explosion.
    */
   private static Random rng = new Random();
   Level level;
   BombCanvas gameScreen;
   /**
    * Maximum number of steps the explosion walks in each direction.
    */
   private int range;
   static final int maxSteps = 10;
   public int tileX;
   public int tileY;
   /**
    * Row-major index, tileY * level.width + tileX; for a width of 13, tile (3, 2) gives 29.
    */
   public int tileIndex;
   /**
    * Slot in gameScreen.bombs; the marker this bomb leaves in layer 1 is 100 + id.
    */
   public int id;
   /**
    * Set to the position of the last tile holding 3 that an explosion reached, and made negative
    * when the item roll falls through every band.
    */
   public int targetIndex;
   /**
    * Extents of the last walk in tile coordinates; each starts at the bomb's own column or row.
    */
   public int minX = 0;
   public int maxX = 0;
   public int minY = 0;
   public int maxY = 0;
   public int currentX = 0;
   public int currentY = 0;
   public int spriteId;
   /**
    * Countdown driven by takeHit: starts at 10, explodes at 1, is removed at 0.
    */
   public int stunTimer;
   public int drawSize;
   public int frameCount;
   /**
    * 1 while the bomb is in play; takeHit sets 0, which lets GameTick reuse its slot.
    */
   public int alive = 0;
   int facing;
   /**
    * Only 0 makes the explosion decrement gameScreen.bombsPlaced; GameTick spawns bombs with 2.
    */
   int isPlayer;

   Enemy2(int id, BombCanvas screen, Level lvl, int x, int y, int range, int isPlayer) {
      this.isPlayer = isPlayer;
      this.frameCount = 48;
      this.drawSize = 4;
      this.id = id;
      this.gameScreen = screen;
      this.level = lvl;
      this.tileX = x;
      this.tileY = y;
      // Reads the layer-1 marker already on this tile; GameTick writes slot + 100 there before
      // constructing, so for those bombs spriteId is 100 + id.
      this.spriteId = this.gameScreen.cells[x][y][1];
      this.tileIndex = this.tileY * this.level.width + this.tileX;
      this.stunTimer = 10;
      // nextInt() % 5 lies in -4..4, so the negation below leaves facing in 0..4.
      this.facing = rng.nextInt() % 5;
      this.facing = this.facing < 0 ? -this.facing : this.facing;
      this.alive = 1;
      this.range = range;
   }

   public void markTile() {
      this.gameScreen.cells[this.tileX][this.tileY][0] = this.spriteId;
   }

   /**
    * Walks each direction in turn. A direction ends after range steps, at the board edge, at a
    * tile holding 2 (not counted in the extent) or at a tile holding 3 (counted). The method
    * returns early, leaving later directions unwalked, when it hits a kind 1 trap or finds no free
    * trap slot.
    */
   public void moveTowardPlayer() {
      if (this.isPlayer == 0) {
         --this.gameScreen.bombsPlaced;
      }

      this.currentX = this.tileX;
      this.currentY = this.tileY;
      this.minX = this.currentX;
      this.maxX = this.currentX;
      this.minY = this.currentY;
      this.maxY = this.currentY;
      int hits = 0;
      int destroyed = 0;
      int startCell = this.gameScreen.cells[this.currentX][this.currentY][0];
      if (this.gameScreen.cells[this.currentX][this.currentY][0] >= 4 && this.gameScreen.cells[this.currentX][this.currentY][0] < 8) {
      }

      this.gameScreen.cells[this.currentX][this.currentY][0] = 0;
      this.gameScreen.cells[this.currentX][this.currentY][1] = 0;

      // Walk outward in each of the four directions up to the blast range
      for (int dir = 0; dir < 4; ++dir) {
         // Each direction restarts from the bomb's own index.
         int pos = this.tileIndex;

         for (int step = 0; step < this.range; ++step) {
            // Column checks end the walk at the board's side before pos is stepped: with width 13,
            // pos 26 is column 0 and ends direction 0, and pos 25 is column 12 and ends direction
            // 2.
            if (dir == 0 && pos % this.level.width == 0) {
               break;
            }

            if (dir == 2 && pos % this.level.width == this.level.width - 1) {
               break;
            }

            pos += this.level.directionOffset(dir);
            // A negative index means the walk stepped above row 0.
            if (pos < 0) {
               break;
            }

            int cellX = pos % this.level.width;
            int cellY = pos / this.level.width;
            // Only tiles on the board are affected. Tiles beyond are skipped, but the walk goes on.
            if (cellX < this.level.width && cellY < this.level.height) {
               // Coordinates above 19 end this direction.
               if (cellX < 0 || cellY < 0 || cellX > 19 || cellY > 19) {
                  break;
               }

               int cell = this.gameScreen.cells[cellX][cellY][0];
               // Layer 0 value 2 stops the blast before the extent is updated, so that tile lies
               // outside the reached range.
               if (cell == 2) {
                  break;
               }

               // The step's offset decides which extent moves: -1 lowers minX, 1 raises maxX,
               // minus width lowers minY, plus width raises maxY.
               if (this.level.directionOffset(dir) == -1) {
                  this.minX = pos % this.level.width;
               } else if (this.level.directionOffset(dir) == 1) {
                  this.maxX = pos % this.level.width;
               } else if (this.level.directionOffset(dir) == -this.level.width) {
                  this.minY = pos / this.level.width;
               } else if (this.level.directionOffset(dir) == this.level.width) {
                  this.maxY = pos / this.level.width;
               }

               cell = this.gameScreen.cells[cellX][cellY][1];
               // A tile whose layer 1 holds 8 is passed over without any effect.
               if (cell != 8) {

                  // Another bomb in the blast goes off soon
                  if (this.gameScreen.cells[cellX][cellY][1] >= 100 && this.gameScreen.cells[cellX][cellY][1] < 124 && this.gameScreen.bombs[this.gameScreen.cells[cellX][cellY][1] - 100] != null) {
                     // With stunTimer at 2, the next takeHit brings that bomb to 1 and sets off
                     // its own explosion; continue lets this blast carry on past it.
                     this.gameScreen.bombs[this.gameScreen.cells[cellX][cellY][1] - 100].stunTimer = 2;
                     continue;
                  }

                  cell = this.gameScreen.cells[cellX][cellY][0];
                  if (cell == 3) {
                     // The trap branch further down stops at a trap on this index rather than
                     // removing it.
                     this.targetIndex = pos;

                     // A tile listed in keyCells turns into a kind 1 Minion. It then no
                     // longer reads 3, so the item roll below is skipped.
                     for (int key = 0; key < this.level.keyCount; ++key) {
                        if (this.level.keyCells[key] == pos) {
                           int slot;
                           // Finds the first trap slot that is empty or inactive; the tile then
                           // holds 200 + slot.
                           for (slot = 0; slot < 32 && (this.gameScreen.traps[slot] != null && this.gameScreen.traps[slot].active != 0); ++slot) {
                           }

                           if (slot >= 32) {
                              // With no free slot, the whole explosion ends here and the remaining
                              // steps and directions are not walked.
                              return;
                           }

                           this.gameScreen.cells[cellX][cellY][0] = 200 + slot;
                           this.gameScreen.traps[slot] = new Minion(this.gameScreen, this.level, 1, cellX, cellY, 200 + slot);
                           // Ends the key loop after the first match.
                           key = this.level.keyCount;
                           continue;
                        }
                     }

                     cell = this.gameScreen.cells[cellX][cellY][0];
                     if (cell == 3) {
                        // total is the chance, out of 100, that the tile yields any item.
                        int total = this.level.itemOdds[0] + this.level.itemOdds[1] + this.level.itemOdds[2] + this.level.itemOdds[3] + this.level.itemOdds[4];
                        int roll = rng.nextInt();
                        roll = roll > 0 ? roll : -roll;
                        // Example: with odds {10, 10, 5, 5, 10}, total is 40, so a roll of 55
                        // empties the tile and a roll of 20 goes on to pick a kind.
                        if (roll % 100 >= total) {
                           this.gameScreen.cells[cellX][cellY][0] = 0;
                           break;
                        }

                        // Pick the kind of item from the weighted item odds
                        roll = rng.nextInt();
                        roll = roll > 0 ? roll : -roll;
                        // For a positive total, pick falls in 0..total-1. The bands below are
                        // cumulative and inclusive and give kinds 2 to 6 for itemOdds[0] to
                        // itemOdds[4]. With the odds above, pick 10 gives kind 2, 15 kind 3, 22
                        // kind 4, 27 kind 5 and 39 kind 6.
                        int pick = roll % 100 * total / 100;
                        pick = pick >= 0 ? pick : 0 - pick;
                        if (pick <= this.level.itemOdds[0]) {
                           int slot;
                           for (slot = 0; slot < 32 && (this.gameScreen.traps[slot] != null && this.gameScreen.traps[slot].active != 0); ++slot) {
                           }

                           if (slot >= 32) {
                              return;
                           }

                           this.gameScreen.cells[cellX][cellY][0] = 200 + slot;
                           this.gameScreen.traps[slot] = new Minion(this.gameScreen, this.level, 2, cellX, cellY, 200 + slot);
                           cellX = this.level.width;
                           break;
                        }

                        if (pick <= this.level.itemOdds[1] + this.level.itemOdds[0]) {
                           int slot;
                           for (slot = 0; slot < 32 && (this.gameScreen.traps[slot] != null && this.gameScreen.traps[slot].active != 0); ++slot) {
                           }

                           if (slot >= 32) {
                              return;
                           }

                           this.gameScreen.cells[cellX][cellY][0] = 200 + slot;
                           this.gameScreen.traps[slot] = new Minion(this.gameScreen, this.level, 3, cellX, cellY, 200 + slot);
                           cellX = this.level.width;
                           break;
                        }

                        if (pick <= this.level.itemOdds[2] + this.level.itemOdds[1] + this.level.itemOdds[0]) {
                           int slot;
                           for (slot = 0; slot < 32 && (this.gameScreen.traps[slot] != null && this.gameScreen.traps[slot].active != 0); ++slot) {
                           }

                           if (slot >= 32) {
                              return;
                           }

                           this.gameScreen.cells[cellX][cellY][0] = 200 + slot;
                           this.gameScreen.traps[slot] = new Minion(this.gameScreen, this.level, 4, cellX, cellY, 200 + slot);
                           cellX = this.level.width;
                           break;
                        }

                        if (pick <= this.level.itemOdds[3] + this.level.itemOdds[2] + this.level.itemOdds[1] + this.level.itemOdds[0]) {
                           int slot;
                           for (slot = 0; slot < 32 && (this.gameScreen.traps[slot] != null && this.gameScreen.traps[slot].active != 0); ++slot) {
                           }

                           if (slot >= 32) {
                              return;
                           }

                           this.gameScreen.cells[cellX][cellY][0] = 200 + slot;
                           this.gameScreen.traps[slot] = new Minion(this.gameScreen, this.level, 5, cellX, cellY, 200 + slot);
                           cellX = this.level.width;
                           break;
                        }

                        if (pick <= total) {
                           int slot;
                           for (slot = 0; slot < 32 && (this.gameScreen.traps[slot] != null && this.gameScreen.traps[slot].active != 0); ++slot) {
                           }

                           if (slot >= 32) {
                              return;
                           }

                           this.gameScreen.cells[cellX][cellY][0] = 200 + slot;
                           this.gameScreen.traps[slot] = new Minion(this.gameScreen, this.level, 6, cellX, cellY, 200 + slot);
                           cellX = this.level.width;
                           break;
                        }

                        this.gameScreen.cells[cellX][cellY][0] = 0;
                        this.targetIndex = -pos;
                     }

                     // Every path through a tile holding 3 ends this direction, but that tile
                     // still counts in the extent.
                     break;
                  } else {
                     cell = this.gameScreen.cells[cellX][cellY][0];
                     // Layer-0 values from 200 to 327 are trap markers that index traps by value
                     // minus 200.
                     if (cell > 199 && this.gameScreen.cells[cellX][cellY][0] < 328) {
                        if (pos == this.targetIndex) {
                           break;
                        }

                        if (this.gameScreen.traps[this.gameScreen.cells[cellX][cellY][0] - 200].kind == 1) {
                           // A kind 1 trap absorbs the blast and ends the whole explosion,
                           // including directions not yet walked.
                           return;
                        }

                        // Any other trap is destroyed and its tile emptied, and the walk goes on.
                        this.gameScreen.traps[this.gameScreen.cells[cellX][cellY][0] - 200] = null;
                        this.gameScreen.cells[cellX][cellY][0] = 0;
                     } else if ((cell < 400 || cell >= 528) && (cell < 4 || cell >= 8)) {
                        cell = this.gameScreen.cells[cellX][cellY][0];
                     }
                  }
               }
            }
         }
      }

   }

   public void idle() {
   }

   public void draw(DirectGraphics graphics, int x, int y) {
      // Drawn only while stunTimer is 2 or more, so the sprite disappears on the tick the bomb
      // explodes.
      if (this.stunTimer >= 2) {
         BombCanvas.bombSprite.draw(x, y, this.gameScreen.cellSize, this.gameScreen.cellSize, graphics);
      }
   }

   /**
    * Advances the countdown by one. Starting from 10, the ninth call reaches 1 and explodes the
    * bomb. The tenth call reaches 0: it clears the tile marker, frees the bombs slot and sets
    * alive to 0.
    */
   public void takeHit() {
      --this.stunTimer;
      // Rewritten on every call because the explosion empties this tile's layer 1 one call
      // earlier.
      this.gameScreen.cells[this.tileX][this.tileY][1] = 100 + this.id;
      if (this.stunTimer <= 0) {
         this.gameScreen.cells[this.tileX][this.tileY][1] = 0;
         if (this.gameScreen.bombs[this.id] != null) {
            this.gameScreen.bombs[this.id] = null;
         }

         this.alive = 0;
      } else if (this.stunTimer == 1) {
         this.moveTowardPlayer();
         SoundPlayer.playTune(SoundPlayer.startTune);
      }
   }

   /**
    * Repeats the explosion's walk without its effects, then zeroes passable along the bomb's row
    * and column between the extents. A tile holding 2 is left out of the extent; a tile holding 3
    * is included.
    */
   public void clearPath() {
      this.currentX = this.tileX;
      this.currentY = this.tileY;
      this.minX = this.currentX;
      this.maxX = this.currentX;
      this.minY = this.currentY;
      this.maxY = this.currentY;
      int hits = 0;
      int destroyed = 0;

      for (int dir = 0; dir < 4; ++dir) {
         int pos = this.tileIndex;

         for (int step = 0; step < this.range; ++step) {
            // Direction 1 stops when the row is 0 or when the row reaches width - 1; directions 0
            // and 2 use the same column checks as the explosion.
            if (dir == 1 && pos / this.level.width <= 0) {
               break;
            }

            if (dir == 1 && pos / this.level.width >= this.level.width - 1) {
               break;
            }

            if (dir == 0 && pos % this.level.width <= 0) {
               break;
            }

            if (dir == 2 && pos % this.level.width >= this.level.width - 1) {
               break;
            }

            pos += this.level.directionOffset(dir);
            if (pos < 0) {
               break;
            }

            int cellX = pos % this.level.width;
            int cellY = pos / this.level.width;
            if (cellX >= 0 && cellY >= 0 && cellX <= 19 && cellY <= 19) {
               int cell = this.gameScreen.cells[cellX][cellY][0];
               if (cell == 2) {
                  break;
               }

               if (this.level.directionOffset(dir) == -1) {
                  this.minX = pos % this.level.width;
               } else if (this.level.directionOffset(dir) == 1) {
                  this.maxX = pos % this.level.width;
               } else if (this.level.directionOffset(dir) == -this.level.width) {
                  this.minY = pos / this.level.width;
               } else if (this.level.directionOffset(dir) == this.level.width) {
                  this.maxY = pos / this.level.width;
               }

               cell = this.gameScreen.cells[cellX][cellY][0];
               if (cell == 3) {
                  break;
               }
            }
         }
      }

      int swap;
      // The extents are put in ascending order and clamped at 0 before they serve as loop bounds.
      if (this.minX > this.maxX) {
         swap = this.minX;
         this.minX = this.maxX;
         this.maxX = swap;
      }

      if (this.minY > this.maxY) {
         swap = this.minY;
         this.minY = this.maxY;
         this.maxY = swap;
      }

      if (this.minX < 0) {
         this.minX = 0;
      }

      if (this.minY < 0) {
         this.minY = 0;
      }

      // Example: a bomb at (5, 5) with a 2 at column 3 on its left and a 3 at column 8 on its
      // right gives minX 4 and maxX 8, so passable[4..8][5] is zeroed.
      for (int col = this.minX; col <= this.maxX; ++col) {
         BombCanvas.passable[col][this.currentY] = 0;
      }

      for (int row = this.minY; row <= this.maxY; ++row) {
         BombCanvas.passable[this.currentX][row] = 0;
      }

   }

   public boolean isAt(int x, int y) {
      return this.tileX == x & this.tileY == y;
   }

   public boolean hasIndex(int index) {
      return this.tileIndex == index;
   }
}
