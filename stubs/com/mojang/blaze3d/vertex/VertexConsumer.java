// Stand-in for Minecraft's VertexConsumer (not served here): accepts vertex data; what is drawn is not rebuilt.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer vertex(double x, double y, double z);
    VertexConsumer color(int r, int g, int b, int a);
    VertexConsumer uv(float u, float v);
    VertexConsumer overlayCoords(int u, int v);
    VertexConsumer uv2(int u, int v);
    VertexConsumer normal(float x, float y, float z);
    void endVertex();

    default VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) {
        org.joml.Vector4f v = m.transform(new org.joml.Vector4f(x, y, z, 1.0F));
        return vertex(v.x, v.y, v.z);
    }
    default VertexConsumer m_6122_(int r, int g, int b, int a) { return color(r, g, b, a); }
    default VertexConsumer m_6122_(float r, float g, float b, float a) { return m_85950_(r, g, b, a); }
    default VertexConsumer m_85950_(float r, float g, float b, float a) { return color((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255)); }
    default VertexConsumer m_7421_(float u, float v) { return uv(u, v); }
    default VertexConsumer m_86008_(int packed) { return overlayCoords(packed & 0xFFFF, packed >>> 16); }
    default VertexConsumer m_85969_(int packed) { return uv2(packed & 0xFFFF, packed >>> 16); }
    default VertexConsumer m_5601_(float x, float y, float z) { return normal(x, y, z); }
    default VertexConsumer m_252939_(Matrix3f m, float x, float y, float z) {
        org.joml.Vector3f n = m.transform(new org.joml.Vector3f(x, y, z));
        return normal(n.x, n.y, n.z);
    }
    default void m_5752_() { endVertex(); }

    /** Counts the vertices ended; keeps nothing else. */
    final class Counting implements VertexConsumer {
        public int vertices;
        /**
         * Each attribute call here drops its arguments, unlike a real buffer such as Minecraft's
         * BufferBuilder, which stores them, so only how many vertices were ended can be checked
         * afterwards.
         */
        @Override public VertexConsumer vertex(double x, double y, double z) { return this; }
        @Override public VertexConsumer color(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer uv(float u, float v) { return this; }
        @Override public VertexConsumer overlayCoords(int u, int v) { return this; }
        @Override public VertexConsumer uv2(int u, int v) { return this; }
        @Override public VertexConsumer normal(float x, float y, float z) { return this; }
        @Override public void endVertex() { vertices++; }
    }
}
