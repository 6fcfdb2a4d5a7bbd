package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia sound API, which no registry serves. The speaker is a device:
 * this keeps the tune it was given and whether it is playing, and makes no sound.
 */
public class Sound {
    public static final int FORMAT_TONE = 1;

    byte[] data;
    int type;
    int loops;
    boolean playing;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        this.type = type;
        this.playing = false;
    }

    /**
     * A count of 0 loops until stopped.
     */
    public void play(int loops) {
        this.loops = loops;
        this.playing = true;
    }

    public void stop() {
        this.playing = false;
    }

    public void resume() {
        this.playing = true;
    }
}
