/*
 * Plays short tone sequences through one static Nokia Sound object. The constructor creates that
 * object with startTune, and playTune reuses it for each tune in FORMAT_TONE. The constructor must
 * therefore run before any playTune call.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

public class SoundPlayer implements SoundListener {
    private static Sound player;
    /**
     * When false, playTune returns before touching the player, muting every tune.
     */
    static boolean enabled = true;
    final static byte[] startTune = { 
        2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 17, 22, -22, 105, 47, 83, 53, 51, 19, 52, 0, 0 
    };
    final static byte[] moveTune = { 
        2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 11, 2, -54, 105, 47, 80, 0, 0 
    };
    final static byte[] pickupTune = { 
        2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 13, 10, -54, 106, 41, 2, -92, 0, 0 
    };
    final static byte[] hitTune = { 
        2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 15, 30, -54, 106, 43, 18, -15, 42, -48, 0, 0 
    };
    final static byte[] winTune = { 
        2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 21, 46, -54, 104, 52, -109, 41, 48, -108, -104, 73, 120, -128, 0 
    };
    final static byte[] alarmTune = { 
        2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 15, 28, -54, 104, 41, 2, -112, 41, 0, 0, 0 
    };

    public SoundPlayer() {
        player = new Sound(startTune, Sound.FORMAT_TONE);
    }

    public void soundStateChanged(Sound sound, int state) {
    }

    public static void playTune(byte[] data) {
        if (!enabled) return;
        // Stopping before init lets a new tune cut off one still playing; play(1) plays it once.
        player.stop();
        player.init(data, Sound.FORMAT_TONE);
        player.play(1);
    }
}
