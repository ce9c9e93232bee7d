/*
 * Starting on the menu's row 1, three presses of -2 reach the last row, 4, and -5 picks it. This
 * stops the MIDlet, so it is no longer MIDletBridge's current one, and it leaves record 2 of store
 * "level" holding two zero bytes.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it runs alone. */
public class ExitTest {

    @Test
    public void exitWritesRecordTwoAndEndsTheMidlet() throws Exception {
        MainMenu menu = new MainMenu(Phone.midlet);
        for (int i = 0; i < 3; i++) {
            Phone.press(menu, -2);
        }
        Phone.press(menu, -5);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
        RecordStore store = RecordStore.openRecordStore("level", false);
        assertArrayEquals(new byte[2], store.getRecord(2));
    }
}
