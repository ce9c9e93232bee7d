/*
 * Draws and drives a menu with the rows Return, New Game, Load Game, Help and Exit. It tracks
 * unlocked levels in the "level" record store, where record 1 holds one byte per level and 1 marks
 * that level unlocked. keyPressed only stores an accepted key and repaints; paint then calls
 * handleKey, which acts on the key and resets lastKey, so each press is handled once. Mode 1 comes
 * from the launch constructor and starts new BombCanvas games; mode 2 comes from a running game
 * and resumes or restarts that same gameScreen.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class MainMenu extends FullCanvas {

   RecordStore saveStore;
   /**
    * Level offered by Load Game, zero-based; shown as selectedSlot + 1.
    */
   int selectedSlot = 0;
   public boolean hideReturn = false;
   static Inroad midlet;
   static BombCanvas gameScreen;
   int menuIndex = 0;
   int repeatCount = 0;
   /**
    * 57 is '9', which keyPressed never accepts and which matches none of the key codes handleKey
    * lists, so it stands for no pending key.
    */
   int lastKey = 57;
   public int helpOpen = 0;
   HelpCanvas helpScreen = new HelpCanvas(this);
   /**
    * 1 when opened at launch, 2 when opened from a game.
    */
   int mode;
   int width = 128;
   int height = 128;
   static Image topImage;

   MainMenu(Inroad owner) {
      this.mode = 1;
      this.hideReturn = true;

      try {
         byte[] levels = new byte[10];

         for (int i = 0; i < 10; ++i) {
            levels[i] = 0;
         }

         this.saveStore = RecordStore.openRecordStore("level", true);
         // A new store first gets a record of ten zero bytes, so getRecord(1) below has data to
         // read.
         if (this.saveStore.getNumRecords() == 0) {
            this.saveStore.addRecord(levels, 0, 10);
         }

         // The first level is always unlocked
         this.saveStore.getRecord(1, levels, 0);
         levels[0] = 1;
         this.saveStore.setRecord(1, levels, 0, 10);

         // Leaves selectedSlot on the highest unlocked level; with {1, 1, 1, 0, ...} it is 2.
         for (int i = 0; i < 10; ++i) {
            if (levels[i] == 1) {
               this.selectedSlot = i;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         topImage = Image.createImage("/icons/top.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      midlet = owner;
      this.repaint();
      this.menuIndex = 1;
   }

   /**
    * hideReturn stays false here, so the Return row is shown and the list starts on it.
    */
   MainMenu(BombCanvas game) {
      this.mode = 2;
      gameScreen = game;
      midlet = gameScreen.midlet;
      this.selectedSlot = gameScreen.state.levelIndex;

      try {
         this.saveStore = RecordStore.openRecordStore("level", true);
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         topImage = Image.createImage("/icons/top.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (this.hideReturn) {
         this.menuIndex = 1;
      }

      this.repaint();
   }

   protected void keyPressed(int keyCode) {
      // Sound toggles even while Help is open, because this check comes before the helpOpen
      // return.
      if (keyCode == '*') {
         SoundPlayer.enabled = !SoundPlayer.enabled;
      }

      // helpOpen is set when Help opens; until it is cleared, no key reaches the menu.
      if (this.helpOpen != 0) {
         return;
      }

      // Accepts '0' to '8', '*', negative codes and FIRE; '9' and '#' are dropped.
      if (keyCode >= '0' & keyCode < '9' | keyCode == '*' | keyCode < 0 | this.getGameAction(keyCode) == 8) {
         this.lastKey = keyCode;
         this.repaint();
      }

   }

   protected void handleKey(int keyCode) {
      // Reset first so that the same key is not acted on again at the next paint.
      this.lastKey = 57;
      // FIRE, '5' or -6 activates the highlighted row.
      if (this.getGameAction(keyCode) == 8 || keyCode == 53 || keyCode == -6) {
         switch (this.menuIndex) {
            case 0:
               // Return does nothing at launch, where there is no game to go back to.
               if (this.mode == 1) {
                  return;
               }

               gameScreen.exiting = 0;
               // A fresh 130 x 130 back buffer and redrawAll make the game repaint fully when it
               // resumes.
               BombCanvas.backBuffer = Image.createImage(130, 130);
               gameScreen.redrawAll = true;
               BombCanvas.display.setCurrent(gameScreen);
               break;
            case 1:
               if (this.mode == 1) {
                  gameScreen = new BombCanvas(midlet);
                  midlet.display.setCurrent(gameScreen);
               } else {
                  BombCanvas.backBuffer = Image.createImage(130, 130);
                  gameScreen.restartLevel(0);
                  gameScreen.exiting = 0;
                  BombCanvas.display.setCurrent(gameScreen);
               }
               break;
            case 2:
               if (this.mode == 1) {
                  gameScreen = new BombCanvas(midlet);
                  gameScreen.restartLevel(this.selectedSlot);
                  midlet.display.setCurrent(gameScreen);
               } else {
                  BombCanvas.backBuffer = Image.createImage(130, 130);
                  gameScreen.restartLevel(this.selectedSlot);
                  gameScreen.exiting = 0;
                  BombCanvas.display.setCurrent(gameScreen);
               }
               break;
            case 3:
               this.helpOpen = 1;
               midlet.display.setCurrent(this.helpScreen);
               break;
            case 4:
               try {
                  // Exit writes a two-byte array to record 2, adding a second record first if only
                  // record 1 exists, then closes the store and destroys the midlet.
                  byte[] exitRecord = new byte[2];
                  exitRecord[1] = exitRecord[0];
                  this.saveStore = RecordStore.openRecordStore("level", true);
                  if (this.saveStore.getNumRecords() == 1) {
                     this.saveStore.addRecord(exitRecord, 0, 1);
                  }

                  this.saveStore.setRecord(2, exitRecord, 0, 2);
                  this.saveStore.closeRecordStore();
                  System.out.println("exit " + exitRecord[0]);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               midlet.display.setCurrent(null);
               midlet.notifyDestroyed();
         }
      } else {
         switch (keyCode) {
            case -4:
            case 54:
               byte[] levels = new byte[10];

               try {
                  this.saveStore.getRecord(1, levels, 0);
               } catch (Exception e) {
               }

               // Only move to a level that has been unlocked
               if (this.menuIndex == 2 && this.selectedSlot < 9 && levels[this.selectedSlot + 1] > 0) {
                  // Example: with levels {1, 1, 0, ...} and selectedSlot 1, levels[2] is 0, so the
                  // slot stays at 1.
                  ++this.selectedSlot;
               }

               this.repaint();
               break;
            case -3:
            case 52:
               if (this.menuIndex == 2 && this.selectedSlot > 0) {
                  --this.selectedSlot;
               }

               this.repaint();
               break;
            case -2:
            case 56:
               // Down is capped at Exit (4) and up at 0; in mode 1, paint then lifts 0 back to New
               // Game.
               this.menuIndex += this.menuIndex == 4 ? 0 : 1;
               this.repeatCount = 0;
               this.repaint();
               break;
            case -1:
            case 50:
               this.menuIndex -= this.menuIndex == 0 ? 0 : 1;
               this.repeatCount = 0;
               this.repaint();
         }
      }

   }

   protected void paint(Graphics graphics) {
      // Handling the key inside paint lets the new selection show in this same frame.
      this.handleKey(this.lastKey);
      // When hideReturn is set there is no Return row, so index 0 is lifted to New Game.
      if (this.hideReturn && this.menuIndex == 0) {
         this.menuIndex = 1;
      }

      int offset = 0;
      if (!this.hideReturn) {
         // When the Return row is shown, every later row moves down 20 pixels.
         offset = 20;
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, this.width, this.height);
      graphics.drawImage(topImage, 0, 0, 4 | 16);
      // Proportional face, bold style, medium size.
      graphics.setFont(Font.getFont(64, 1, 0));
      if (this.menuIndex == 0) {
         // 65280 is green for the highlighted row; 16777215 is white.
         graphics.setColor(65280);
      } else {
         graphics.setColor(16777215);
      }

      if (!this.hideReturn) {
         graphics.drawString("Return", 8, 30, 20);
      }

      if (this.menuIndex == 1) {
         graphics.setColor(65280);
      } else {
         graphics.setColor(16777215);
      }

      graphics.drawString("New Game", 8, 30 + offset, 20);
      if (this.menuIndex == 2) {
         graphics.setColor(65280);
      } else {
         graphics.setColor(16777215);
      }

      graphics.drawString("Load Game", 8, 50 + offset, 20);
      // Anchor 24 is TOP | RIGHT, which aligns the level number to the right edge.
      graphics.drawString("< " + (this.selectedSlot + 1) + " >", this.width - 10, 50 + offset, 24);
      if (this.menuIndex == 3) {
         graphics.setColor(65280);
      } else {
         graphics.setColor(16777215);
      }

      graphics.drawString("Help", 8, 70 + offset, 20);
      if (this.menuIndex == 4) {
         graphics.setColor(65280);
      } else {
         graphics.setColor(16777215);
      }

      graphics.drawString("Exit", 8, 90 + offset, 20);
   }
}
