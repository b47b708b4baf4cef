// Stand-in for Mojang blaze3d's InputConstants (com.mojang.blaze3d.platform): key/mouse input kinds and codes, and which keys are held.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InputConstants {
    public static final int KEY_ESCAPE = 256, KEY_LSHIFT = 340, KEY_RSHIFT = 344;
    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    /**
     * Ignores the window and reads keys set by setKeyDown; the real method asks GLFW for that
     * window's key state.
     */
    public static boolean isKeyDown(long window, int key) { return HELD.contains(key); }
    public static void setKeyDown(int key, boolean down) { if (down) HELD.add(key); else HELD.remove(key); }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> map = new ConcurrentHashMap<>();

        public Key getOrCreate(int value) { return map.computeIfAbsent(value, v -> new Key(this, v)); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        @Override public String toString() { return type + ":" + value; }
    }
}
