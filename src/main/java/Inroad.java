/*
 * MIDlet entry point: the constructor sets up SoundPlayer, reads record 2 of the level store if it
 * exists, and creates the splash canvas, which startApp shows.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Inroad extends MIDlet
{
    Display display;
    public LogoCanvas splash;

    public Inroad()
    {
        new SoundPlayer();

        try
        {
            byte[] haveFlag = new byte[2];
            haveFlag[0] = -1;
            haveFlag[1] = -1;
            // With false no store is created, so on a first run this throws and the catch skips
            // the read.
            RecordStore store = RecordStore.openRecordStore("level", false);

            if (store != null)
            {
                store.getRecord(2, haveFlag, 0);
            }

            store.closeRecordStore();
        }
        catch (Exception error)
        {
        }

        this.display = Display.getDisplay(this);
        splash = new LogoCanvas(this);
    }

    public void startApp()
    {
        display.setCurrent(splash);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean forced)
    {
        display.setCurrent(null);
    }
}
