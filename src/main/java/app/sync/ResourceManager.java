/*
 * Loads resource bytes from the jar root by name. It serves them from an in-memory cache when
 * preload has put them there and reads the stream afresh otherwise. loadImage decodes those bytes,
 * and release drops a cached entry.
 */
package app.sync;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/** Reads resources from the jar's root; preloaded ones are kept in memory until released. */
public final class ResourceManager {
    private static ResourceManager instance;
    private final Hashtable cache = new Hashtable();

    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public byte[] loadBytes(String name) {
        byte[] data = (byte[]) cache.get(name);
        // An uncached name is read on each call and not stored, so only preload fills the cache.
        if (data == null) {
            data = read(name);
        }
        return data;
    }

    public Image loadImage(String name) {
        byte[] data = loadBytes(name);
        return Image.createImage(data, 0, data.length);
    }

    public void preload(String[] names) {
        for (int i = 0; i < names.length; i++) {
            byte[] data;
            // A name already cached is not read again, and one that can't be read is left out, so
            // loadBytes tries it again later.
            if (!cache.containsKey(names[i]) && (data = read(names[i])) != null) {
                cache.put(names[i], data);
            }
        }
    }

    public void release(String name) {
        cache.remove(name);
    }

    private byte[] read(String name) {
        // The leading slash makes the name absolute from the jar root instead of relative to this
        // class's package.
        InputStream in = getClass().getResourceAsStream("/" + name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
