/*
 * Bends a moving spell's velocity into a zigzag around its first heading; for beam form it only
 * records a zigzag fraction for the beam.
 */
package io.github.zallenex.hexlove.spell.mods

import io.github.zallenex.hexlove.spell.SpellCtx
import io.github.zallenex.hexlove.spell.SpellForm

import net.minecraft.world.phys.Vec3

// Zigzag via sinusoidal lateral perturbation — velocity magnitude preserved.
internal val ModsT2CodOnMove: (SpellCtx) -> Unit = { ctx ->
    // Beam form: set the beam's zigzag amplitude fraction instead of
    // bending the trajectory velocity below.
    if (ctx.spell.form == SpellForm.BEAM) {
        ctx.flags["beam.zigzag"] = 0.65
    } else {
        val m = ctx.motile
        if (m != null) {
            val v = m.currentVelocity()
            val speed = v.m_82553_()
            // Near-zero velocity has no usable direction, so the step is skipped.
            if (speed >= 1.0e-4) {
                val fl = m.flags
                // The first heading and a side axis built from it and world up are cached once per
                // motile, so later steps oscillate in one plane.
                if (!fl.containsKey("cod.ax")) {
                    val d = v.m_82541_()
                    var a = d.m_82537_(Vec3(0.0, 1.0, 0.0))
                    a = if (a.m_82556_() < 1.0e-6) Vec3(1.0, 0.0, 0.0) else a.m_82541_()
                    fl["cod.ax"] = a.f_82479_; fl["cod.ay"] = a.f_82480_; fl["cod.az"] = a.f_82481_
                    fl["cod.dx"] = d.f_82479_; fl["cod.dy"] = d.f_82480_; fl["cod.dz"] = d.f_82481_
                }
                val a = Vec3(fl["cod.ax"]!!, fl["cod.ay"]!!, fl["cod.az"]!!)
                val d = Vec3(fl["cod.dx"]!!, fl["cod.dy"]!!, fl["cod.dz"]!!)
                val amp = 1.55
                // osc is 1.55 at zero travel, about 0 at 1.01 units, and repeats every 4.05 units
                // of travel.
                val osc = kotlin.math.cos(m.travelled * 1.55) * amp
                val newVel = d.m_82549_(a.m_82490_(osc)).m_82541_().m_82490_(speed)
                m.setVelocity(newVel)
            }
        }
    }
}
