// Stand-in for Hex Casting's TagsProviderEFHSetter (not served here): only what hexlove calls.
package at.petrak.hexcasting.forge.datagen

import net.minecraftforge.common.data.ExistingFileHelper

/** A tags provider written for every loader that takes Forge's ExistingFileHelper once a Forge data run has one. */
interface TagsProviderEFHSetter {
    fun setEFH(efh: ExistingFileHelper)
}
