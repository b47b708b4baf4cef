package velvelin.repindex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.neoforged.fml.loading.Host;

/** World folders under one game folder (target/test-game, emptied once per test JVM, as the mod loads once per JVM). */
final class TestWorlds {
    static final Path GAME = Path.of("target", "test-game").toAbsolutePath();

    static {
        delete(GAME);
    }

    private TestWorlds() {
    }

    /** Boots the host on a fresh world; config lines, if any, become serverconfig/repindex-server.toml. */
    static Host boot(String name, String... configLines) {
        Path world = GAME.resolve(name);
        delete(world);
        try {
            if (configLines.length > 0) {
                Files.createDirectories(world.resolve("serverconfig"));
                Files.write(world.resolve("serverconfig/repindex-server.toml"), java.util.List.of(configLines));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Host.boot(world);
    }

    /** An emptied world folder holding these files (path in the world -> text), to boot (and boot again for a restart) with Host.boot. */
    static Path fresh(String name, java.util.Map<String, String> files) {
        Path world = GAME.resolve(name);
        delete(world);
        try {
            for (java.util.Map.Entry<String, String> file : files.entrySet()) {
                Files.createDirectories(world.resolve(file.getKey()).getParent());
                Files.writeString(world.resolve(file.getKey()), file.getValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return world;
    }

    private static void delete(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
