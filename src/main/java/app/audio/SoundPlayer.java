/*
 * Loads tone-format sound resources once, when the class is first used, and plays them through
 * Nokia's Sound API. The intro tune has one reusable player that pause and resume stop and
 * restart. Each effect gets a new Sound that is played once. Effects and vibration are gated by
 * the flags that OptionsForm holds.
 */
package app.audio;

import com.ixnovia.games.skater.OptionsForm;
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.io.InputStream;

public class SoundPlayer {
    
    // sound data
    public static byte[] failedData;

    public static byte[] fallData;

    public static byte[] hafData;

    public static byte[] jumpData;

    public static byte[] passedData;

    public static byte[] smsData;

    public static byte[] trickData;

    /**
     * Holds the last effect started; playEffect replaces it on every call rather than reusing it.
     */
    static Sound currentEffect;

    private static Sound introPlayer = null;

    private static byte[] introData;

    private static Sound sparePlayer;

    /**
     * While true, playIntro does nothing; only resume clears it.
     */
    private static boolean paused = false;

    static {
        introData = null;
        sparePlayer = null;
        // The loads run in order, so if one throws, the arrays loaded before it keep their data
        // and the later ones stay null.
        try {
            introData = loadData("/Intro.ott");
            
            failedData = loadData("/Failed.ott");

            fallData = loadData("/Fall.ott");

            hafData = loadData("/Haf.ott");

            jumpData = loadData("/Jump.ott");

            passedData = loadData("/Passed.ott");

            smsData = loadData("/SMS.ott");

            trickData = loadData("/Trick.ott");
            
        } catch (Exception e) {
            // Clearing introData makes playIntro skip the intro for the rest of the run.
            introData = null;
        }
    }

    public static final void pause() {
        paused = true;
        if (introPlayer != null) {
            introPlayer.stop();
        }
    }

    /**
     * Vibrates at the given frequency for the given milliseconds, while vibrate is chosen.
     */
    public static final void vibrate(int frequency, int duration) {
        if (OptionsForm.isVibrateOn()) {
            DeviceControl.startVibra(frequency, duration);
        }
    }

    public static final void reset() {
    }

    public static final void playEffect(short nEffect) {
        if (OptionsForm.isSoundOn()) {
            currentEffect = null;
            // The effect numbers run in the order the arrays are declared: 0 failed, 1 fall, 2
            // haf, 3 jump, 4 passed, 5 SMS, 6 trick.
            switch (nEffect) {
                case 0:
                    currentEffect = new Sound(failedData, Sound.FORMAT_TONE);
                    break;
                case 1:
                    currentEffect = new Sound(fallData, Sound.FORMAT_TONE);
                    break;
                case 2:
                    currentEffect = new Sound(hafData, Sound.FORMAT_TONE);
                    break;
                case 3:
                    currentEffect = new Sound(jumpData, Sound.FORMAT_TONE);
                    break;
                case 4:
                    currentEffect = new Sound(passedData, Sound.FORMAT_TONE);
                    break;
                case 5:
                    currentEffect = new Sound(smsData, Sound.FORMAT_TONE);
                    break;
                case 6:
                    currentEffect = new Sound(trickData, Sound.FORMAT_TONE);
                    break;
            }
            currentEffect.play(1);
        }
    }

    public static final void resume() {
        paused = false;
        if (introPlayer != null) {
            introPlayer.resume();
        }
    }

    public static final void playIntro() {
        if (!paused && introData != null) {
            try {
                // The first call builds the player; later calls stop it and load the same data
                // again with init instead of making a new Sound.
                if (introPlayer == null) {
                    introPlayer = new Sound(introData, Sound.FORMAT_TONE);
                } else {
                    introPlayer.stop();
                    introPlayer.init(introData, Sound.FORMAT_TONE);
                }
                // Played with a count of 0, while effects use 1.
                introPlayer.play(0);
            } catch (Exception e) {
            }
        }
    }

    // reads a resource of at most 4028 bytes in a single read
    public static final byte[] loadData(String resName) throws IOException {
        // Calling getClass on the String gives the String class, so the leading slash makes the
        // path absolute from the resource root.
        InputStream resource = resName.getClass().getResourceAsStream(resName);
        byte[] buffer = new byte[4028];
        byte[] data;
        try {
            // The result is sized from the byte count of this single read, and only that many
            // bytes are copied below.
            data = new byte[resource.read(buffer)];
        } finally {
            resource.close();
        }
        for (int i = 0; i < data.length; i++) {
            data[i] = buffer[i];
        }
        return data;
    }
}
