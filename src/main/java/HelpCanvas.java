/*
 * A full-screen help viewer that pages through the images help1 to help3 and then returns to the
 * menu. The constructor and keyPressed load the current page into the shared static image. paint
 * centers that image on a 128 by 128 black area, with soft key labels in white.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class HelpCanvas extends FullCanvas
{
    private static Image helpImage;
    int page = 1;
    int counter = 0;
    static MainMenu menu;

    HelpCanvas(MainMenu menu)
    {
        System.gc();

        try
        {
            helpImage = Image.createImage("/icons/help1.png");
        }
        catch (Exception ioe)
        {
            ioe.printStackTrace();
        }

        this.menu = menu;
        this.page = 1;
        this.repaint();
    }

    /**
     * Key 42 toggles sound. Keys -6 or 49 return to the menu, first reloading page 1 for the next
     * visit. Keys -7 or 51 advance one page and stop at 3. A failed image load leaves the old
     * image showing.
     */
    protected void keyPressed(int keyCode)
    {
        if (keyCode == 42)
        {
            SoundPlayer.enabled = !SoundPlayer.enabled;
        }

        if (keyCode == -6 || keyCode == 49)
        {
            this.page = 1;

            try
            {
                helpImage = Image.createImage("/icons/help1.png");
            }
            catch (Exception ioe)
            {
                ioe.printStackTrace();
            }

            this.menu.midlet.display.setCurrent(this.menu);
            this.menu.helpOpen = 0;
        }

        if (keyCode == -7 || keyCode == 51)
        {
            if (this.page == 3)
            {
                return;
            }

            ++this.page;

            try
            {
                helpImage = Image.createImage("/icons/help" + this.page + ".png");
            }
            catch (Exception ioe)
            {
                ioe.printStackTrace();
            }

            this.repaint();
        }
    }

    protected void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.drawImage(helpImage, 64, 64, 3);
        g.setColor(16777215);
        g.drawString("menu", 0, 128, 36);
        // The more label appears only while a later page exists.
        if (this.page < 3)
        {
            g.drawString("more", 128, 128, 40);
        }
    }
}
