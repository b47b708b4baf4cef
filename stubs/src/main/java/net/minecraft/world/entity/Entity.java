// Stand-in for Minecraft's Entity (net.minecraft.world.entity): identity, level and position of a world object.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot; // 0 looks south, 90 west, 180 north, 270 east
    private boolean shiftKeyDown;
    private Component customName;
    public int tickCount;

    protected Entity(Level level) {
        this.level = level;
    }

    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public void setPos(double x, double y, double z) { this.position = new Vec3(x, y, z); }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public Direction getDirection() { return new Direction[] {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[Math.floorMod(Math.round(yRot / 90F), 4)]; }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(position.x), (int) Math.floor(position.y), (int) Math.floor(position.z)); }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public Component getName() { return customName != null ? customName : getTypeName(); }
    /**
     * This builds the key from the Java class name; the real method returns the entity type's
     * description instead.
     */
    protected Component getTypeName() { return Component.translatable("entity." + getClass().getSimpleName()); }
    public void sendSystemMessage(Component message) {}
}
