/*
 * Plays one background theme and two effects through three prefetched MIDP players, which init
 * loads once from resource bytes into a static array. Playing takes two steps. queueSound stops
 * the players and records which one to start and how long to hold it. startPending then starts
 * that player and sets a deadline, and until it passes later queueSound calls do nothing. rewind
 * cancels an active hold and readies the players to play again, with the theme moved back to its
 * start.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {
    /**
     * Guards init so the three players are created only once per run.
     */
    private static boolean initialized = false;
    private static Player[] players = null;
    /**
     * Index of the player startPending will start; -1 means nothing is queued.
     */
    private static int pendingIndex = -1;
    /**
     * Wall-clock time in milliseconds until which queueSound ignores requests; -1 means no hold is
     * active.
     */
    private static long holdUntil = -1L;
    /**
     * Hold length added to the current time when the queued player starts: 30000 for the theme,
     * 1000 for effects.
     */
    private static long holdMillis = 0L;

    protected static final void init() {
        if (!initialized) {
            players = new Player[3];
            loadPlayer(0);
            loadPlayer(1);
            loadPlayer(2);
            holdUntil = -1L;
            initialized = true;
        }
    }

    /**
     * Builds the player for slot 0 (MIDI theme) or slot 1 or 2 (WAV effects) from the resource
     * bytes and prefetches it, so a later start need not load it. Any failure is swallowed and
     * leaves that slot null.
     */
    private static final void loadPlayer(int index) {
        try {
            switch (index) {
                case 0:
                    byte[] theme = readResource("/theme.mid");
                    players[0] = Manager.createPlayer(new ByteArrayInputStream(theme), "audio/midi");
                    players[0].prefetch();
                    theme = null;
                    break;
                case 1:
                    byte[] explosion = readResource("/explosion.wav");
                    players[1] = Manager.createPlayer(new ByteArrayInputStream(explosion), "audio/x-wav");
                    players[1].prefetch();
                    explosion = null;
                    break;
                case 2:
                    byte[] pickup = readResource("/pickup.wav");
                    players[2] = Manager.createPlayer(new ByteArrayInputStream(pickup), "audio/x-wav");
                    players[2].prefetch();
                    pickup = null;
                    break;
            }
            // Each player load ends with a garbage collection and a 50 ms pause before the next
            // one.
            System.gc();

            try {
                Thread.sleep(50L);
            } catch (Throwable e) {
            }
        } catch (Throwable e2) {

        }
    }

    // Reads the whole resource, growing the buffer in steps of 128 bytes until the stream ends
    private static byte[] readResource(String name) {
        // For a 300-byte resource the buffer grows from 128 to 256 when count reaches 128, to 384
        // at 256, and is trimmed to 300 at the end.
        byte[] data = new byte[128];
        int capacity = 128;
        int count = 0;
        try {
            // The resource is looked up relative to the MIDlet class, and the stream is kept in a
            // static field of GameCanvas until it is closed below.
            GameCanvas.dataStream = new DataInputStream(Class.forName("msmiiplay").getResourceAsStream(name));
            try {
                // The loop has no exit test; it ends when readByte throws at the end of the
                // stream, which the catch below handles as normal completion.
                while (true) {
                    data[count] = GameCanvas.dataStream.readByte();
                    count++;
                    if (count == capacity) {
                        byte[] old = data;
                        capacity += 128;
                        data = new byte[capacity];
                        System.arraycopy(old, 0, data, 0, count);
                        old = null;
                    }
                }
            } catch (Throwable e) {
                byte[] old2 = data;
                // Copies exactly count bytes so the returned array has no unused tail.
                data = new byte[count];
                System.arraycopy(old2, 0, data, 0, count);
                old2 = null;
                GameCanvas.dataStream.close();
                GameCanvas.dataStream = null;
            }
        } catch (Throwable e2) {

        }
        return data;
    }

    protected static final void queueSound(int sound) {
        if (!GameCanvas.soundPresent) {
            return;
        }
        // An expired hold is cleared here, so the check below lets the request through.
        if (System.currentTimeMillis() > holdUntil) {
            holdUntil = -1L;
        }
        // While a hold is active the request is dropped entirely, so a playing theme or effect is
        // not cut off by a newer sound.
        if (holdUntil == -1) {
            // The players are stopped before the id is checked, even when the id or game state
            // ends up queuing nothing.
            try {
                // A player that failed to load is null and is skipped, so the others still play.
                if (null != players[0]) {
                    players[0].stop();
                }
                if (null != players[1]) {
                    players[1].stop();
                }
                if (null != players[2]) {
                    players[2].stop();
                }
                System.gc();
                switch (sound) {
                    case 0:
                        // The theme is queued only in state 4 with sound mode 1, or state 2 with
                        // the menu music on; effects only in state 4 with sound mode 2.
                        if ((GameCanvas.state == 4 && GameCanvas.soundMode == 1) || (GameCanvas.state == 2 && GameCanvas.menuMusicOn)) {
                            holdMillis = 30000L;
                            pendingIndex = 0;
                        }
                        return;
                    // Id 1 uses the explosion player; ids 2 to 7 and 10 share the pickup player;
                    // any other id queues nothing.
                    case 1:
                        if (GameCanvas.state == 4 && GameCanvas.soundMode == 2) {
                            holdMillis = 1000L;
                            pendingIndex = 1;
                        }
                        return;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 10:
                        if (GameCanvas.state == 4 && GameCanvas.soundMode == 2) {
                            holdMillis = 1000L;
                            pendingIndex = 2;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            } catch (Throwable th) {

            }
        }
    }

    protected static final void startPending() {
        if (!GameCanvas.soundPresent) {
            return;
        }
        if (pendingIndex != -1) {
            try {
                // The deadline is set before start, so it applies even if start throws; e.g. an
                // effect started at 5000 ms holds until 6000 ms, and a queueSound at 5500 is
                // ignored.
                holdUntil = System.currentTimeMillis() + holdMillis;
                players[pendingIndex].start();
            } catch (Throwable th) {
            }
            // Clearing the index makes each queued sound start at most once.
            pendingIndex = -1;
        }
    }

    protected static final void rewind() {
        // Acts only while holdUntil is set, that is after startPending has run and before
        // queueSound has found the hold expired.
        if (GameCanvas.soundPresent && holdUntil != -1) {
            holdUntil = -1L;
            pendingIndex = -1;
            try {
                // Stopping and prefetching again readies each player; only the theme is also moved
                // back to time 0.
                if (null != players[2]) {
                    players[2].stop();
                    players[2].prefetch();
                }
                if (null != players[1]) {
                    players[1].stop();
                    players[1].prefetch();
                }
                if (null != players[0]) {
                    players[0].stop();
                    players[0].prefetch();
                    players[0].setMediaTime(0L);
                }
            } catch (Exception e) {
            }
        }
    }
}
