// Stand-in for Blaze3D: a stack of simple transforms (translation, rotation about Y, scale) instead of matrices.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /** Maps a local point p to (x, y, z) + rotY(yRot) * (scale * p). */
    public record Pose(double x, double y, double z, float yRot, float scaleX, float scaleY, float scaleZ) {}

    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(0, 0, 0, 0, 1, 1, 1));
    }

    public Pose last() {
        return poses.peek();
    }

    public void pushPose() {
        poses.push(last());
    }

    public void popPose() {
        poses.pop();
    }

    public void translate(double dx, double dy, double dz) {
        Pose p = poses.pop();
        double lx = dx * p.scaleX(), lz = dz * p.scaleZ(), r = Math.toRadians(p.yRot());
        poses.push(new Pose(p.x() + lx * Math.cos(r) + lz * Math.sin(r), p.y() + dy * p.scaleY(),
                p.z() - lx * Math.sin(r) + lz * Math.cos(r), p.yRot(), p.scaleX(), p.scaleY(), p.scaleZ()));
    }

    public void scale(float sx, float sy, float sz) {
        Pose p = poses.pop();
        poses.push(new Pose(p.x(), p.y(), p.z(), p.yRot(), p.scaleX() * sx, p.scaleY() * sy, p.scaleZ() * sz));
    }

    /**
     * This stub only adds the rotation's degrees to the Y angle, while the game's PoseStack
     * multiplies a quaternion into its pose matrix.
     */
    public void mulPose(Axis.Rotation rotation) {
        Pose p = poses.pop();
        poses.push(new Pose(p.x(), p.y(), p.z(), p.yRot() + rotation.degrees(), p.scaleX(), p.scaleY(), p.scaleZ()));
    }
}
