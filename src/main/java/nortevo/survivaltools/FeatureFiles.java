/*
 * Writes the plug-in's YAML data files so that a failed or interrupted write never leaves a file
 * half written. The text first goes to a temporary file in the same folder, which is then moved
 * over the target in one step, so readers see either the old file or the new one.
 */
package nortevo.survivaltools;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.bukkit.configuration.file.YamlConfiguration;

/** Saving of the data files each feature keeps in the plug-in's folder. */
public final class FeatureFiles {

    private FeatureFiles() {
    }

    /**
     * Writes the YAML to the file, replacing it atomically and making its folder if needed.
     */
    public static void saveAtomically(File file, YamlConfiguration yaml) throws IOException {
        Path target = file.toPath().toAbsolutePath();
        Files.createDirectories(target.getParent());
        // The temporary file sits beside the target, so the move stays on one file system and
        // can be atomic.
        Path temp = target.resolveSibling(file.getName() + ".tmp");
        Files.writeString(temp, yaml.saveToString(), StandardCharsets.UTF_8);
        Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }
}
