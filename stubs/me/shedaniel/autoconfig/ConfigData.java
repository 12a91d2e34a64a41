// Stand-in for Cloth Config's AutoConfig ConfigData (not served here): only what hexlove calls.
package me.shedaniel.autoconfig;

/** Marks a class AutoConfig can register. */
public interface ConfigData {
}
