// Stand-in for Titanium's NBTManager (com.hrznstudio.titanium.nbthandler): only the members repindex uses.
package com.hrznstudio.titanium.nbthandler;

import com.hrznstudio.titanium.annotation.Save;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public class NBTManager {
    private static final NBTManager INSTANCE = new NBTManager();
    private final Map<Class<? extends BlockEntity>, List<Field>> saveFields = new HashMap<>();

    public static NBTManager getInstance() { return INSTANCE; }

    public void scanTileClassForAnnotations(Class<? extends BlockEntity> entity) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> type = entity; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Save.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        saveFields.put(entity, fields);
    }

    private List<Field> getSaveFields(Class<?> entity) { return saveFields.getOrDefault(entity, List.of()); }

    public CompoundTag writeTileEntity(BlockEntity entity, CompoundTag compound) {
        for (Field field : getSaveFields(entity.getClass())) {
            Object value;
            try {
                value = field.get(entity);
            } catch (IllegalAccessException e) {
                continue;
            }
            String key = field.getName();
            if (value instanceof Integer i) compound.putInt(key, i);
            else if (value instanceof Boolean b) compound.putBoolean(key, b);
            else if (value instanceof String s) compound.putString(key, s);
            else if (value instanceof Long l) compound.putLong(key, l);
            else if (value instanceof Double d) compound.putDouble(key, d);
            else if (value instanceof Float f) compound.putFloat(key, f);
        }
        return compound;
    }
}
