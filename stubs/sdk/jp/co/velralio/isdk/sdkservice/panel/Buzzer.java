// Stand-in for the device panel's buzzer (jp.co.velralio.isdk.sdkservice.panel.Buzzer).
// There is no speaker here: each tone played is noted so the console and tests can read it.
package jp.co.velralio.isdk.sdkservice.panel;

import java.util.ArrayList;
import java.util.List;

public class Buzzer {

    private static final Buzzer INSTANCE = new Buzzer();

    private final List<Integer> played = new ArrayList<Integer>();

    private Buzzer() {
    }

    public static Buzzer getInstance() {
        return INSTANCE;
    }

    /** Plays a tone: the callers use 0 for a key click and 1 for an error. */
    public synchronized void play(int tone) {
        played.add(tone);
    }

    /** The tones played since the last clear, oldest first. */
    public synchronized List<Integer> getPlayed() {
        return new ArrayList<Integer>(played);
    }

    public synchronized void clear() {
        played.clear();
    }
}
