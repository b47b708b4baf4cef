// Stand-in for FML's FMLPaths (net.neoforged.fml.loading): well-known game folders.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of("").toAbsolutePath();

    public Path get() { return path; }

    public void set(Path path) { this.path = path.toAbsolutePath(); }
}
