// Stand-in for Minecraft's Particle (not served here): only what hexlove calls; real motion, ageing and removal.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    /** position and previous position */
    protected double x, y, z, xo, yo, zo;
    /** xd, yd, zd */
    public double f_107215_, f_107216_, f_107217_;
    /** hasPhysics */
    public boolean f_107219_ = true;
    /** random */
    public final RandomSource f_107223_;
    /** age, lifetime */
    public int f_107224_, f_107225_ = 60;
    /** gravity */
    public float f_107226_;
    /** rCol, gCol, bCol, alpha */
    public float f_107227_ = 1.0F, f_107228_ = 1.0F, f_107229_ = 1.0F, f_107230_ = 1.0F;
    /** roll, oRoll */
    public float f_107231_, f_107204_;
    /** friction */
    public float f_172258_ = 0.98F;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this.level = level;
        this.f_107223_ = RandomSource.create(level.random.nextInt(Integer.MAX_VALUE));
        this.x = this.xo = x; this.y = this.yo = y; this.z = this.zo = z;
        // The speeds stay exactly as given and the lifetime stays 60. Minecraft's constructor adds
        // random jitter to the speeds and picks a random lifetime.
        this.f_107215_ = xd; this.f_107216_ = yd; this.f_107217_ = zd;
    }

    /** tick: ages, falls by gravity, moves, slows by friction; removed when its lifetime is spent. */
    public void m_5989_() {
        xo = x; yo = y; zo = z;
        if (f_107224_++ >= f_107225_) { removed = true; return; }
        f_107216_ -= 0.04 * f_107226_;
        // The particle moves without collision even when hasPhysics is set. Minecraft's move stops
        // it at blocks and slows it on the ground.
        x += f_107215_; y += f_107216_; z += f_107217_;
        f_107215_ *= f_172258_; f_107216_ *= f_172258_; f_107217_ *= f_172258_;
    }

    /** setColor */
    public void m_107253_(float r, float g, float b) { f_107227_ = r; f_107228_ = g; f_107229_ = b; }
    /** getLightColor: the stand-in level is lit fully. */
    public int m_6355_(float partialTick) { return 0xF000F0; }
    /** getRenderType */
    public abstract ParticleRenderType m_7556_();
    public boolean isAlive() { return !removed; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
