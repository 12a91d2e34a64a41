package io.github.zallenex.hexlove.world

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.LivingEntity

/**
 * Settles debts recorded in [HexloveWorldData.debts] against the entities that owe them.
 */
object DebtLedger {
    /**
     * Settle any debt owed by [entity]: the debt is consumed, the entity is hurt by the owed
     * amount, the creditor (a player, or else a living entity in any level) is healed by what
     * was actually paid, and any unpaid remainder is recorded again while the entity lives.
     */
    fun settleOnLoad(entity: LivingEntity) {
        val server = (entity.m_9236_() as? ServerLevel)?.m_7654_() ?: return
        val data = HexloveWorldData.get(server)
        val uuid = entity.m_20148_()
        // The debt is removed here, so returning early on a dead debtor or a non-positive amount
        // drops it for good.
        val debt = data.consumeDebt(uuid) ?: return
        if (!entity.m_6084_() || debt.amount <= 0.0f) return

        val before = entity.m_21223_()
        entity.m_6469_(entity.m_269291_().m_269425_(), debt.amount)
        // Only health actually lost counts as paid, e.g. owing 6 while health goes 10 to 7 pays 3.
        val actuallyPaid = (before - entity.m_21223_()).coerceAtLeast(0.0f)

        // Players are searched first, then each level in turn; the first living match wins.
        val recipient: LivingEntity? =
            server.m_6846_().m_11259_(debt.creditor)
                ?: server.m_129785_().asSequence()
                    .mapNotNull { it.m_8791_(debt.creditor) as? LivingEntity }
                    .firstOrNull()
        if (actuallyPaid > 0f && recipient != null && recipient.m_6084_()) {
            recipient.m_5634_(actuallyPaid)
        }

        val leftOver = debt.amount - actuallyPaid
        // The threshold drops float rounding dust; the original createdAt is kept.
        if (leftOver > 0.0001f && entity.m_6084_()) {
            data.addDebt(entity.m_20148_(), leftOver, debt.creditor, debt.createdAt)
        }
    }

    /**
     * Settle every debtor in [HexloveWorldData.debts] that is currently loaded and alive in [level].
     */
    fun settleLoaded(level: ServerLevel) {
        val server = level.m_7654_()
        val data = HexloveWorldData.get(server)
        if (data.debts.isEmpty()) return
        // Keys are copied because settling removes and re-adds entries.
        for (id in data.debts.keys.toTypedArray()) {
            if (data.debtOf(id) <= 0f) continue
            val living = level.m_8791_(id) as? LivingEntity ?: continue
            if (!living.m_6084_()) continue
            settleOnLoad(living)
        }
    }
}
