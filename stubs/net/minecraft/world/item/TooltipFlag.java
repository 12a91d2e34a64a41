// Stand-in for Minecraft's TooltipFlag (not served here): whether advanced tooltips are on.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag f_256752_ = () -> false, NORMAL = f_256752_;
    TooltipFlag f_256730_ = () -> true, ADVANCED = f_256730_;

    boolean m_7050_();
    default boolean isAdvanced() { return m_7050_(); }
}
