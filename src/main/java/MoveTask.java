/*
 * Checks that the game tick keeps running. Each run sets screen.drawCounter to 1; if it still
 * reads 1 from the previous run, the old GameTick gets stopFlag 1, and a new one is scheduled on a
 * new Timer at screen.timerTicks with a full redraw requested. It does nothing before the level is
 * loaded or while exiting.
 */
import java.util.Timer;
import java.util.TimerTask;

class MoveTask extends TimerTask {

   BombCanvas screen;
   Timer timer;
   int moveCount = 0;

   MoveTask(BombCanvas owner, Timer ownerTimer) {
      this.screen = owner;
      this.timer = ownerTimer;
   }

   public void run() {
      if (!this.screen.state.loaded) {
         return;
      }

      if (this.screen.exiting != 0) {
         return;
      }

      // Restart the game tick if no frame was drawn since the last check
      if (this.screen.drawCounter == 1) {
         System.out.println("Move2-");
         this.screen.ticker.stopFlag = 1;
         this.screen.ticker = new GameTick(this.screen);
         this.screen.timer = new Timer();
         this.screen.timer.schedule(this.screen.ticker, 20L, this.screen.timerTicks);
         this.screen.redrawAll = true;
         System.out.println("Move2+");
      }

      this.screen.drawCounter = 1;
   }
}
