/*
 * Loads each sound file into an MMAPI player and hands back its index in a shared list, and play
 * and stopAll later reach players by that index. The content type comes from the file ending: MIDI
 * for .mid and AMR otherwise.
 */
package app.sync;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** One MMAPI player per sound file; a file the host can't play is skipped. */
public final class SoundManager {
    private static SoundManager instance;
    private final Vector players = new Vector();

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public static int load(String name) {
        Player player = null;
        try {
            byte[] data = ResourceManager.getInstance().loadBytes(name);
            player = Manager.createPlayer(new ByteArrayInputStream(data),
                    name.endsWith(".mid") ? "audio/midi" : "audio/amr");
            player.realize();
            player.prefetch();
        } catch (Exception e) {
            // Any failure, a missing resource included, closes a half-built player and stores
            // null, so the index still exists and play skips it.
            if (player != null) {
                player.close();
            }
            player = null;
        }
        getInstance().players.addElement(player);
        return getInstance().players.size() - 1;
    }

    public void play(int id, boolean loop) {
        Player player = (Player) players.elementAt(id);
        if (player == null) {
            return;
        }
        try {
            // Stopping and rewinding first makes play restart a sound that is already running; a
            // loop count of -1 repeats without end.
            player.stop();
            player.setMediaTime(0);
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Exception e) {}
    }

    public void stopAll() {
        for (int i = 0; i < players.size(); i++) {
            Player player = (Player) players.elementAt(i);
            try {
                if (player != null) {
                    player.stop();
                }
            } catch (Exception e) {}
        }
    }
}
