/*
 * Forwards each key code to a shared, replaceable static mapper built at class load.
 */
package app.model;

public final class KeyMap {
    
    public static KeyMapBase mapper;
    
    static {
        mapper = new KeyMapper();
    }
    
    public static char map(int key) {
        return mapper.mapKey(key);
    }
}
