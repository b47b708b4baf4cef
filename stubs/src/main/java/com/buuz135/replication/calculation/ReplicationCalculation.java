// Stand-in for Replication's ReplicationCalculation (com.buuz135.replication.calculation): the server's calculated matter values per item.
// Data: <world>/replication_matter_values.json, {"<item id>": {"<matter type id>": amount, ...}, ...}. calculate (run at server
// start) sets CALCULATING, reads the file on a worker thread and posts the result to the server's task queue: CALCULATED on a later tick.
package com.buuz135.replication.calculation;

import com.buuz135.replication.Replication;
import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterCalculationStatus;
import com.buuz135.replication.packet.ReplicationCalculationPacket;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

public class ReplicationCalculation {
    public static final String FILE = "replication_matter_values.json";
    public static MatterCalculationStatus STATUS = MatterCalculationStatus.NOT_CALCULATED;
    public static final HashMap<String, MatterCompound> DEFAULT_MATTER_COMPOUND = new HashMap<>();
    private static CompoundTag cachedSyncTag = new CompoundTag();

    public static String getNameFromStack(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    public static MatterCompound getMatterCompound(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        return DEFAULT_MATTER_COMPOUND.get(getNameFromStack(stack));
    }

    public static void setMatterCompound(String name, MatterCompound compound) {
        DEFAULT_MATTER_COMPOUND.put(name, compound);
        if (compound.getValues().values().stream().anyMatch(v -> v.getAmount() > 0)) cachedSyncTag.put(name, compound.serializeNBT());
    }

    /** Sent to each player who joins once the values are calculated. */
    public static void sendTo(ServerPlayer player) {
        if (STATUS == MatterCalculationStatus.CALCULATED) Replication.NETWORK.sendTo(new ReplicationCalculationPacket(cachedSyncTag), player);
    }

    public static void calculate(MinecraftServer server) {
        STATUS = MatterCalculationStatus.CALCULATING;
        Path file = server.getWorldPath(LevelResource.ROOT).resolve(FILE);
        Thread thread = new Thread(() -> {
            Map<String, MatterCompound> values = read(file);
            server.execute(() -> {
                DEFAULT_MATTER_COMPOUND.clear();
                cachedSyncTag = new CompoundTag();
                values.forEach(ReplicationCalculation::setMatterCompound);
                STATUS = MatterCalculationStatus.CALCULATED;
            });
        }, "replication-calculation");
        thread.setDaemon(true);
        thread.start();
    }

    private static Map<String, MatterCompound> read(Path file) {
        Map<String, MatterCompound> values = new HashMap<>();
        try {
            if (!Files.isRegularFile(file)) return values;
            JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            for (String item : root.keySet()) {
                ResourceLocation id = ResourceLocation.tryParse(item);
                if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) continue;
                MatterCompound compound = new MatterCompound();
                JsonObject matter = root.getAsJsonObject(item);
                for (String type : matter.keySet()) {
                    ResourceLocation typeId = ResourceLocation.tryParse(type);
                    IMatterType matterType = typeId == null ? null : ReplicationRegistry.MATTER_TYPES_REGISTRY.get(typeId);
                    if (matterType != null) compound.add(new MatterValue(matterType, matter.get(type).getAsDouble()));
                }
                values.put(id.toString(), compound);
            }
        } catch (Exception e) {
            values.clear();
        }
        return values;
    }
}
