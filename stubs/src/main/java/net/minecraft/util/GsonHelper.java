// Stand-in for Minecraft's GsonHelper (net.minecraft.util): JSON parsing helpers over Gson.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public final class GsonHelper {
    private GsonHelper() {
    }

    public static JsonArray parseArray(String json) {
        JsonElement element = JsonParser.parseString(json);
        if (!element.isJsonArray()) throw new JsonParseException("Expected a JSON array, got " + element);
        return element.getAsJsonArray();
    }
}
