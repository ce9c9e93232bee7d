/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The phone's tone player is a
 * device: this keeps the tune and whether it plays, and sounds nothing.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    byte[] tune;
    boolean playing;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        tune = data;
    }

    /**
     * The loop count is ignored, and playing stays true until stop, unlike Nokia's Sound, which
     * stops by itself.
     */
    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
