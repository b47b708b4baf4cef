// Stand-in for the mod loader's mixin start: a Java agent that boots the real Mixin runtime and applies the mixin configs that the mod's META-INF/neoforge.mods.toml declares.
package net.neoforged.fml.loading.mixin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinAgent {
    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        try (Reader reader = new InputStreamReader(MixinAgent.class.getResourceAsStream("/META-INF/neoforge.mods.toml"), StandardCharsets.UTF_8)) {
            for (Config mixins : new TomlParser().parse(reader).<List<Config>>getOrElse("mixins", List.of())) Mixins.addConfiguration(mixins.get("config"));
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT); // server and client share this JVM
        // gotoPhase is not public in Mixin, hence reflection; phases are entered INIT then
        // DEFAULT, in Mixin's order.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // A null return keeps the class bytes unchanged; bootstrap-loaded classes and
                // Mixin's and ASM's own are skipped.
                if (loader == null || name == null || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/")) return null;
                String className = name.replace('/', '.');
                try {
                    return HostMixinService.transformer.transformClassBytes(className, className, bytes);
                } catch (Throwable t) { // the JVM would drop it silently and load the class unmixed
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }
}
