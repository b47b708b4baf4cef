/*
 * Writes timestamped diagnostic lines to logs/repindex.log under the game directory, switched on
 * by the config or by a runtime override. log checks enabled(), formats the message and passes it
 * to write. write opens a buffered append writer on first use, writes a header with the mod
 * version and time, then writes and flushes each line. All writer access is serialised on LOCK. On
 * server start the file is emptied and the writer closed, so the next write reopens it and writes
 * a fresh header.
 */
package velvelin.repindex;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.matter_fluid.MatterStack;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.core.BlockPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

/**
 * File log for server/runtime diagnostics.
 * {@code logs/repindex.log} is truncated when the server starts (see {@link #onServerAboutToStart}).
 */
@EventBusSubscriber(modid = Repindex.MOD_ID)
public final class RepindexDebug {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Guards the writer field in clearFile, write and closeWriter.
     */
    private static final Object LOCK = new Object();

    /**
     * Null means follow the config. Once setEnabled sets it, nothing here clears it, so it
     * overrides the config for the rest of the run.
     */
    private static Boolean override;
    private static BufferedWriter writer;
    private static Path file;

    private RepindexDebug() {
    }

    /**
     * The path is resolved on the first call and reused afterwards.
     */
    public static Path file() {
        if (file == null) {
            file = FMLPaths.GAMEDIR.get().resolve("logs").resolve("repindex.log");
        }
        return file;
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        clearFile();
        // Logged after clearing, so when debug is on the new file starts with the header and this
        // line.
        log("cleared %s on server start", file().toAbsolutePath());
    }

    /** Truncates {@code logs/repindex.log} and drops the open handle so the next line starts a new file. */
    public static void clearFile() {
        synchronized (LOCK) {
            closeWriter();
            Path path = file();
            try {
                Files.createDirectories(path.getParent());
                // Opening with TRUNCATE_EXISTING and closing at once empties the file; if that
                // fails, the file is deleted instead.
                Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING).close();
            } catch (IOException ignored) {
                try {
                    Files.deleteIfExists(path);
                } catch (IOException ignored2) {
                }
            }
        }
    }

    public static boolean enabled() {
        // The override wins over the config value.
        if (override != null) {
            return override;
        }
        try {
            return RepindexConfig.DEBUG_LOG.get();
        } catch (Exception ignored) {
            // An unreadable config means logging stays off.
            return false;
        }
    }

    public static boolean setEnabled(boolean on) {
        override = on;
        // Logged after the flag changes, so "debug on" is written but "debug off" is not, because
        // logging is already off.
        log("debug %s", on ? "on" : "off");
        return on;
    }

    public static void log(String format, Object... args) {
        if (!enabled()) {
            return;
        }
        String line;
        try {
            // With no arguments the text is written as is, so a literal % is not parsed. If
            // formatting throws, the raw format is written with the exception message in brackets.
            line = args.length == 0 ? format : String.format(format, args);
        } catch (Exception e) {
            line = format + " [" + e.getMessage() + "]";
        }
        write(line);
    }

    public static String matter(MatterStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "empty";
        }
        // Produces the matter type name, a colon and the amount, or "empty" for a null or empty
        // stack.
        return type(stack.getMatterType()) + ":" + stack.getAmount();
    }

    public static String type(IMatterType type) {
        return type == null ? "null" : type.getName();
    }

    /**
     * Example: a position at 10, 64, -3 gives "10,64,-3".
     */
    public static String pos(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    private static void write(String line) {
        synchronized (LOCK) {
            try {
                // Opened in append mode on first use after start or clearing; each reopen writes a
                // new header block.
                if (writer == null) {
                    Path path = file();
                    Files.createDirectories(path.getParent());
                    writer = Files.newBufferedWriter(
                            path,
                            StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE,
                            StandardOpenOption.WRITE,
                            StandardOpenOption.APPEND
                    );
                    writer.write("======== repindex " + Repindex.modVersion() + " " + TIME.format(LocalDateTime.now()) + " ========");
                    writer.newLine();
                    writer.write("file " + path.toAbsolutePath());
                    writer.newLine();
                }
                writer.write(TIME.format(LocalDateTime.now()));
                writer.write(" ");
                writer.write(line);
                writer.newLine();
                // Flushed per line so the file is current even if the process stops without
                // closing the writer.
                writer.flush();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Callers hold LOCK; after this, write sees a null writer and reopens the file.
     */
    private static void closeWriter() {
        if (writer == null) {
            return;
        }
        // The writer is closed even when its flush fails.
        try (BufferedWriter closing = writer) {
            closing.flush();
        } catch (IOException ignored) {
        }
        writer = null;
    }
}
