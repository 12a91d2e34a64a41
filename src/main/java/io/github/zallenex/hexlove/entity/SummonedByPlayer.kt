/*
 * Declares an empty marker interface with no members for types to implement.
 */
package io.github.zallenex.hexlove.entity

interface SummonedByPlayer
