// Stand-in for Minecraft's KeyMapping (net.minecraft.client, with NeoForge's conflict-context constructor): a named key binding that counts presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();
    private final String name;
    private final String category;
    private final IKeyConflictContext keyConflictContext;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.keyConflictContext = keyConflictContext;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
        ALL.add(this);
    }

    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) if (mapping.key == key && mapping.keyConflictContext.isActive()) mapping.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /**
     * Here click hears the new key at once; in Minecraft setKey leaves the key lookup unchanged
     * until KeyMapping.resetMapping rebuilds it.
     */
    public void setKey(InputConstants.Key key) { this.key = key; }
    public InputConstants.Key getKey() { return key; }
    public String getName() { return name; }
}
