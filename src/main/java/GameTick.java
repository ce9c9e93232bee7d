/*
 * Runs one game frame each time the timer fires; while paused it only repaints, and while exiting
 * it skips the frame. Otherwise it counts down gameScreen.bombTimer. Once the timer is negative
 * and state.openPortal() is false, each multiple of 50 triggers a bomb wave over columns and rows
 * 2 to 10. It then passes BombCanvas.lastKey to handleKey on both sides of a repaint and flips
 * moveState between 0 and 1.
 */
import java.util.Random;
import java.util.TimerTask;

class GameTick extends TimerTask {

   BombCanvas gameScreen;
   public static int clickCounter = 0;
   public int stopFlag = 0;
   static Random rng = new Random();
   public static int animFrame = 0;
   public static int frameCounter = 0;

   GameTick(BombCanvas screen) {
      this.gameScreen = screen;
      this.stopFlag = 0;
   }

   public void run() {
      clickCounter = 0;
      if (this.stopFlag == 1) {
         // cancel() stops later runs, but this run still completes.
         this.cancel();
      }

      if (this.gameScreen.exiting != 0) {
         return;
      }

      if (BombCanvas.paused) {
         this.gameScreen.repaint();
      } else {
         frameCounter = frameCounter < 2 ? frameCounter + 1 : 0;
         if (frameCounter == 0) {
            animFrame = animFrame < 4 ? animFrame + 1 : 0;
         }

         animFrame = 0;
         --this.gameScreen.bombTimer;
         if (this.gameScreen.bombTimer < 0 && !this.gameScreen.state.openPortal()) {
            int spawned = 0;
            // Every 50 ticks, drop bombs on random empty tiles and clear traps that are not kind 1
            if (this.gameScreen.bombTimer % 50 == 0) {
               for (int col = 2; col < 11; ++col) {
                  for (int row = 2; row < 11; ++row) {
                     if (this.gameScreen.cells[col][row][0] == 0 && this.gameScreen.cells[col][row][1] == 0) {
                        // nextInt() % 30 is 0 for about one empty tile in 30.
                        if (rng.nextInt() % 30 == 0) {
                           // spawned is never reset within a wave, so at most four bombs are
                           // placed; a later hit only skips the rest of its column.
                           if (spawned > 3) {
                              break;
                           }

                           for (int slot = 0; slot < 10; ++slot) {
                              if (this.gameScreen.bombs[slot] == null || this.gameScreen.bombs[slot].alive == 0) {
                                 // The marker goes into layer 1 before construction because the
                                 // Enemy2 constructor reads it into spriteId.
                                 this.gameScreen.cells[col][row][1] = slot + 100;
                                 this.gameScreen.bombs[slot] = new Enemy2(slot, this.gameScreen, this.gameScreen.state, col, row, 9, 2);
                                 ++spawned;
                                 break;
                              }
                           }
                        }
                     } else if (this.gameScreen.cells[col][row][0] >= 200 && this.gameScreen.cells[col][row][0] < 328 && this.gameScreen.traps[this.gameScreen.cells[col][row][0] - 200].kind != 1) {
                        this.gameScreen.traps[this.gameScreen.cells[col][row][0] - 200] = null;
                        this.gameScreen.cells[col][row][0] = 0;
                     }
                  }
               }
            }
         }

         this.gameScreen.handleKey(BombCanvas.lastKey);
         this.gameScreen.repaint();
         this.gameScreen.handleKey(BombCanvas.lastKey);
         ++this.gameScreen.moveState;
         if (this.gameScreen.moveState >= 2) {
            this.gameScreen.moveState = 0;
         }

         clickCounter = 0;
      }
   }
}
