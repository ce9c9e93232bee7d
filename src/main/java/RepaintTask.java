/*
 * Timer task that repaints its LogoCanvas on each run.
 */
import java.util.TimerTask;

class RepaintTask extends TimerTask {

   LogoCanvas owner;

   RepaintTask(LogoCanvas canvas) {
      this.owner = canvas;
   }

   public void run() {
      this.owner.repaint();
   }
}
