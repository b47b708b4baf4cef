// Stand-in for Titanium's NBTManager (com.hrznstudio.titanium.nbthandler): saves and loads a tile's @Save fields by name.
package com.hrznstudio.titanium.nbthandler;

import com.hrznstudio.titanium.annotation.Save;
import com.hrznstudio.titanium.component.progress.ProgressBarComponent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class NBTManager {
    private static final NBTManager INSTANCE = new NBTManager();
    private final Map<Class<?>, List<Field>> saveFields = new ConcurrentHashMap<>();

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

    private static HolderLookup.Provider registries(BlockEntity entity) {
        return entity.getLevel() != null ? entity.getLevel().registryAccess() : RegistryAccess.EMPTY;
    }

    public CompoundTag writeTileEntity(BlockEntity entity, CompoundTag compound) {
        HolderLookup.Provider registries = registries(entity);
        for (Field field : getSaveFields(entity.getClass())) {
            try {
                Object value = field.get(entity);
                String key = field.getName();
                if (value instanceof Integer i) compound.putInt(key, i);
                else if (value instanceof Boolean b) compound.putBoolean(key, b);
                else if (value instanceof String s) compound.putString(key, s);
                else if (value instanceof Long l) compound.putLong(key, l);
                else if (value instanceof Double d) compound.putDouble(key, d);
                else if (value instanceof Float f) compound.putFloat(key, f);
                else if (value instanceof ItemStack stack) compound.put(key, stack.saveOptional(registries));
                else if (value instanceof ProgressBarComponent<?> bar) compound.putInt(key, bar.getProgress());
                else if (value != null && serializer(value, "serializeNBT") != null) {
                    Method method = serializer(value, "serializeNBT");
                    Object tag = method.getParameterCount() == 1 ? method.invoke(value, registries) : method.invoke(value);
                    if (tag instanceof CompoundTag written) compound.put(key, written);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot save " + field, e);
            }
        }
        return compound;
    }

    public void readTileEntity(BlockEntity entity, CompoundTag compound) {
        HolderLookup.Provider registries = registries(entity);
        for (Field field : getSaveFields(entity.getClass())) {
            String key = field.getName();
            if (!compound.contains(key)) continue;
            try {
                Class<?> type = field.getType();
                Object value = field.get(entity);
                if (type == int.class || type == Integer.class) field.set(entity, compound.getInt(key));
                else if (type == boolean.class || type == Boolean.class) field.set(entity, compound.getBoolean(key));
                else if (type == String.class) field.set(entity, compound.getString(key));
                else if (type == long.class || type == Long.class) field.set(entity, compound.getLong(key));
                else if (type == double.class || type == Double.class) field.set(entity, compound.getDouble(key));
                else if (type == float.class || type == Float.class) field.set(entity, compound.getFloat(key));
                else if (type == ItemStack.class) field.set(entity, ItemStack.parseOptional(registries, compound.getCompound(key)));
                else if (value instanceof ProgressBarComponent<?> bar) bar.setProgress(compound.getInt(key));
                else if (value != null && serializer(value, "deserializeNBT") != null) {
                    Method method = serializer(value, "deserializeNBT");
                    if (method.getParameterCount() == 2) method.invoke(value, registries, compound.getCompound(key));
                    else method.invoke(value, compound.getCompound(key));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot load " + field, e);
            }
        }
    }

    // A component saves itself through serializeNBT([HolderLookup.Provider]) / deserializeNBT([HolderLookup.Provider,] CompoundTag).
    private static Method serializer(Object value, String name) {
        for (Method method : value.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() <= 2) return method;
        }
        return null;
    }
}
