/*
 * Registers the client settings class with AutoConfig and hands out its live instance. init must
 * run before the first read of config, because the getter asks AutoConfig for the holder of a
 * registered class.
 */
package io.github.zallenex.hexlove.config

import me.shedaniel.autoconfig.AutoConfig
import me.shedaniel.autoconfig.ConfigData
import me.shedaniel.autoconfig.annotation.Config
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer

/** Client-only settings, kept by AutoConfig in config/hexlove-client.json and edited on its screen. */
object HexloveClientConfig {

    @Config(name = "hexlove-client")
    class GlobalConfig : ConfigData {
        var loveOverlay = true
        var jealousyOverlay = true
        var smoothCameraNudge = true
    }

    val config: GlobalConfig
        get() = AutoConfig.getConfigHolder(GlobalConfig::class.java).config

    fun init() {
        AutoConfig.register(GlobalConfig::class.java, ::GsonConfigSerializer)
    }
}
