/*
 * Fit diets, which Delirium.rollDiet draws at odds of 3, 3, 2 and 2 in 10.
 */
package io.github.zallenex.hexlove.soul

enum class DeliriumDiet {
    NONE,
    DONOR,
    HERBIVORE,
    GLUTTON,
}
