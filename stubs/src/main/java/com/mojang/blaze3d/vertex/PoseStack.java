// Stand-in for Mojang blaze3d's PoseStack (com.mojang.blaze3d.vertex): a stack of translate/scale transforms for rendering.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(0, 0, 0, 1, 1, 1));
    }

    public void pushPose() { poses.push(last()); }

    public void popPose() {
        if (poses.size() <= 1) throw new IllegalStateException("Pose stack underflow");
        poses.pop();
    }

    public void translate(float x, float y, float z) {
        Pose p = poses.pop();
        poses.push(new Pose(p.x() + x * p.scaleX(), p.y() + y * p.scaleY(), p.z() + z * p.scaleZ(), p.scaleX(), p.scaleY(), p.scaleZ()));
    }

    public void scale(float x, float y, float z) {
        Pose p = poses.pop();
        poses.push(new Pose(p.x(), p.y(), p.z(), p.scaleX() * x, p.scaleY() * y, p.scaleZ() * z));
    }

    public Pose last() { return poses.peek(); }

    /**
     * Holds only translation and scale, where the real Pose holds a 4x4 pose matrix and a normal
     * matrix.
     */
    public record Pose(float x, float y, float z, float scaleX, float scaleY, float scaleZ) {
    }
}
