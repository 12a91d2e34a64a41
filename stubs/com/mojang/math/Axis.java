// Stand-in for Minecraft's Axis (not served here): rotations about the positive X, Y and Z axes as JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Quaternionf rotation(float radians);
    default Quaternionf m_252961_(float radians) { return rotation(radians); }
    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
    default Quaternionf m_252977_(float degrees) { return rotationDegrees(degrees); }

    /** XP, YP, ZP */
    Axis f_252529_ = r -> new Quaternionf().rotationX(r);
    Axis f_252436_ = r -> new Quaternionf().rotationY(r);
    Axis f_252403_ = r -> new Quaternionf().rotationZ(r);
}
