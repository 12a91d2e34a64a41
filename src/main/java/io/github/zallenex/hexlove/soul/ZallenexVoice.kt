/*
 * Supplies the Lumenfox's speech: each pool is a list of blocks, and each block is a list of lines
 * that belong together. pick draws one block with random.m_188503_(pool.size) and passes every
 * line through Component.m_237113_ after replacing %s with the given name.
 */
package io.github.zallenex.hexlove.soul

import net.minecraft.network.chat.Component
import net.minecraft.util.RandomSource

/** What the Lumenfox says in its speech bubbles: one block of lines, drawn from the level's random. */
object ZallenexVoice {
    private val CHARM = listOf(
        listOf("...ты меня видишь?", "Правда видишь?"),
        listOf("Тепло. Впервые за долгое время."),
    )
    private val MEAL = listOf(
        listOf("Спасибо. Но голод не здесь."),
        listOf("Вкусно...", "...но это не то, чего мне не хватает."),
    )
    private val CRISIS = listOf(
        listOf("Где я?", "Это не моё тело."),
        listOf("Нить слишком тонкая...", "Я распускаюсь."),
        listOf("Кто-нибудь слышит?"),
    )
    /**
     * Only these lines hold %s; the other pools have none, so the replace in pick leaves them as
     * written.
     */
    private val JOY = listOf(
        listOf("%s, ты здесь!"),
        listOf("Мне хорошо рядом с тобой, %s.", "Не уходи."),
    )

    fun charm(random: RandomSource): List<Component> = pick(CHARM, random)
    fun meal(random: RandomSource): List<Component> = pick(MEAL, random)
    fun crisis(random: RandomSource): List<Component> = pick(CRISIS, random)

    /** A happy block addressed to the charmer by [name]. */
    fun joy(random: RandomSource, name: String): List<Component> = pick(JOY, random, name)

    private fun pick(pool: List<List<String>>, random: RandomSource, name: String = ""): List<Component> =
        pool[random.m_188503_(pool.size)].map { Component.m_237113_(it.replace("%s", name)) }
}
