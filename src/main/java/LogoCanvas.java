/*
 * Shows a two-image splash, then opens the main menu. A Timer runs RepaintTask every 200 ms, and
 * each paint advances frame. Frames 0 to 5 draw logo1 and later frames draw logo2. At frame 15 the
 * timer is cancelled and a MainMenu for the midlet becomes current.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class LogoCanvas extends FullCanvas {

   private Image logo1;
   private Image logo2;
   Inroad midlet;
   MainMenu menu;
   private TimerTask logoTask;
   private Timer logoTimer;
   int frame;

   LogoCanvas(Inroad owner) {
      this.frame = 0;
      try {
         this.logo1 = Image.createImage("/icons/logo1.png");
         this.logo2 = Image.createImage("/icons/logo2.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.logoTask = new RepaintTask(this);
      this.logoTimer = new Timer();
      this.logoTimer.schedule(this.logoTask, 0L, 200L);
      this.midlet = owner;
   }

   protected void keyPressed(int keyCode) {
   }

   protected void paint(Graphics graphics) {
      if (this.frame <= 5) {
         // Anchor 20 is TOP | LEFT.
         graphics.drawImage(this.logo1, 0, 0, 20);
      } else {
         this.logo1 = null;
         graphics.drawImage(this.logo2, 0, 0, 20);
         // After the second logo has been shown long enough, switch to the main menu
         if (this.frame == 15) {
            this.logo2 = null;
            this.logoTimer.cancel();
            System.gc();
            this.menu = new MainMenu(this.midlet);
            this.midlet.display.setCurrent(this.menu);
            return;
         }
      }

      ++this.frame;
   }
}
