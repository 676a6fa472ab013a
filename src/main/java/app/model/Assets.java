package app.model;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import zm.GameMIDlet;

/**
 * Loads resources from the jar, keeping the bytes read until flush().
 */
public final class Assets {
    private static Assets assets;
    private Hashtable cache = new Hashtable();

    public static Assets instance() {
        if (assets == null) {
            assets = new Assets();
        }
        return assets;
    }

    /**
     * Null, after logging, when the resource is missing.
     */
    public final byte[] loadBytes(String name) {
        byte[] data = (byte[]) cache.get(name);
        if (data == null) {
            data = GameMIDlet.readResource(name);
            if (data != null) {
                // Only found resources are cached, so a missing one is looked up in the jar again
                // on every call.
                cache.put(name, data);
            }
        }
        return data;
    }

    public final Image loadImage(String name) {
        byte[] data = loadBytes(name);
        return Image.createImage(data, 0, data.length);
    }

    public final void flush() {
        // After this, the next load of any name reads the jar again.
        cache.clear();
    }
}
