/* Stand-in for Bukkit's InvalidConfigurationException, not the real one: the YAML could not be read. */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) { super(message); }
}
