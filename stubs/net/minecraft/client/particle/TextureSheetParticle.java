// Stand-in for Minecraft's TextureSheetParticle (not served here): only what hexlove calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    /** pickSprite */
    public void m_108339_(SpriteSet sprites) { sprite = sprites.m_213979_(f_107223_); }
    public TextureAtlasSprite getSprite() { return sprite; }
}
