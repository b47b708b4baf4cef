/*
 * Copies a bundled KubeJS startup script into the game directory once, and only when KubeJS is
 * loaded. After a successful copy, it tells each player who logs in that the instance needs a
 * restart. install sets a volatile flag that the login handler reads, so the message only appears
 * in the session that wrote the file.
 */
package velvelin.repindex.compat.kubejs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import velvelin.repindex.Repindex;

@EventBusSubscriber(modid = "repindex")
public final class KubeJsRtScripts {

    private static final String REL = "kubejs/startup_scripts/rt/milk_bucket_stack.js";
    private static final String RESOURCE = "/velvelin/repindex/" + REL;
    private static volatile boolean pendingRestart;

    private KubeJsRtScripts() {
    }

    public static void install() {
        if (!ModList.get().isLoaded("kubejs")) {
            return;
        }
        // REL serves both as the path under the game directory and, behind the RESOURCE prefix, as
        // the path inside the jar.
        Path dest = FMLPaths.GAMEDIR.get().resolve(REL);
        // An existing file is never overwritten, so edits made to it survive, and later runs end
        // here without prompting a restart.
        if (Files.exists(dest)) {
            return;
        }
        try (InputStream in = KubeJsRtScripts.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                Repindex.LOGGER.warn("Missing {}", RESOURCE);
                return;
            }
            Files.createDirectories(dest.getParent());
            Files.copy(in, dest);
            // Set only after the copy succeeds; a missing resource or an IOException leaves it
            // false and just logs a warning.
            pendingRestart = true;
            Repindex.LOGGER.warn("Wrote {}. Restart this instance so KubeJS can apply it.", dest);
        } catch (IOException error) {
            Repindex.LOGGER.warn("Could not write {}: {}", dest, error.toString());
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Entities that are not server players are skipped, and so is every login once no file was
        // written in this session.
        if (!pendingRestart || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        player.sendSystemMessage(Component.translatable("gui.repindex.kubejs.restart"));
    }
}
