/*
 * Holds BcRP's data file (plugins/BcRP/data.yml) in data. commit writes the whole file to a
 * temporary file beside it and moves that over it, so a crash mid-write never leaves it half
 * written.
 */
package org.zensario;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

final class Storage {
    final YamlConfiguration data = new YamlConfiguration(); private final Path file;
    /** A missing file gives empty data; a malformed one throws. */
    Storage(Path file) throws IOException, InvalidConfigurationException { this.file = file; if (Files.exists(file)) data.load(file.toFile()); }
    void commit() throws IOException { Path temporary = file.resolveSibling(file.getFileName() + ".tmp"); Files.writeString(temporary, data.saveToString()); Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE); }
    /** Puts back exactly a saveToString snapshot, keeping none of the current keys. */
    void restore(String snapshot) { for (String key : data.getKeys(false)) data.set(key, null); try { data.loadFromString(snapshot); } catch (InvalidConfigurationException e) { throw new IllegalStateException("Snapshot is not valid YAML", e); } }
}
