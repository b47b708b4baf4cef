// Stand-in for FML's mod loader (net.neoforged.fml.loading): reads neoforge.mods.toml, finds @Mod and @EventBusSubscriber classes with ASM, constructs the mod and fires its loading events.
package net.neoforged.fml.loading;

import appeng.core.AppEng;
import com.buuz135.replication.Replication;
import com.hrznstudio.titanium.Titanium;
import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonParser;
import com.leclowndu93150.replication_rs2_bridge.ReplicationRS2Bridge;
import com.refinedmods.refinedstorage.common.network.RefinedStorage;
import com.tom.storagemod.TomsStorage;

import dev.lapis256.apprep.AppRep;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.module.ModuleDescriptor;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.blay09.mods.cookingforblockheads.CookingForBlockheads;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforgespi.language.IModInfo;
import net.unfamily.repae2bridge.RepAE2Bridge;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class ModLoader {
    /** Host setting: the sides played. Server and client share this JVM, as in single player. */
    public static final Set<Dist> SIDES = EnumSet.allOf(Dist.class);
    /** Host setting: mod ids that count as not installed; starts from -Dhost.unloaded=ae2,curios (see setUnloaded). */
    private static final List<String> UNLOADED = new ArrayList<>(Arrays.asList(System.getProperty("host.unloaded", "").split(",")));
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final Map<Class<?>, Event> EVENTS = new HashMap<>();
    private static final Map<String, List<String>> ANNOTATED = new HashMap<>(); // annotation descriptor -> the mod's classes (FML's scan data)

    private ModLoader() {
    }

    /** Loads the mod once per JVM: mod list, construction, subscribers, registries, setup and registration events. */
    public static synchronized void load() {
        if (!MODS.isEmpty()) return;
        net.minecraft.world.item.Items.AIR.builtInRegistryHolder(); // the game's bootstrap: vanilla blocks and items are registered first
        try {
            URL tomlUrl = ModLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
            if (tomlUrl == null) throw new IllegalStateException("META-INF/neoforge.mods.toml is not on the class path");
            CommentedConfig toml;
            try (Reader reader = new InputStreamReader(tomlUrl.openStream(), StandardCharsets.UTF_8)) { toml = new TomlParser().parse(reader); }
            Config info = toml.<List<Config>>get("mods").get(0);
            String modId = info.get("modId");
            ModContainer mod = container(modId, info.get("version"));
            MODS.add(mod);
            for (Config dependency : toml.<List<Config>>getOrElse(List.of("dependencies", modId), List.of())) {
                MODS.add(container(dependency.get("modId"), "0-standin")); // the dependencies are here as stand-ins
            }
            setUnloaded(UNLOADED.toArray(String[]::new));

            String mixinPackage = null;
            for (Config mixins : toml.<List<Config>>getOrElse("mixins", List.of())) {
                try (Reader reader = new InputStreamReader(ModLoader.class.getResourceAsStream("/" + mixins.get("config")), StandardCharsets.UTF_8)) {
                    mixinPackage = JsonParser.parseReader(reader).getAsJsonObject().get("package").getAsString().replace('.', '/') + "/";
                }
            }
            Path root = tomlUrl.getProtocol().equals("jar")
                    ? FileSystems.newFileSystem(Path.of(((JarURLConnection) tomlUrl.openConnection()).getJarFileURL().toURI())).getPath("/")
                    : Path.of(tomlUrl.toURI()).getParent().getParent();
            String modClass = null;
            Map<String, Boolean> subscribers = new LinkedHashMap<>(); // class name -> on the mod bus
            List<Path> classFiles;
            try (Stream<Path> files = Files.walk(root)) { classFiles = files.filter(f -> f.toString().endsWith(".class")).sorted().toList(); }
            for (Path file : classFiles) {
                if (mixinPackage != null && root.relativize(file).toString().replace('\\', '/').startsWith(mixinPackage)) continue;
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    Map<String, Object> values = new HashMap<>();
                    for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) values.put((String) annotation.values.get(i), annotation.values.get(i + 1));
                    ANNOTATED.computeIfAbsent(annotation.desc, desc -> new ArrayList<>()).add(node.name.replace('/', '.'));
                    if (annotation.desc.equals("Lnet/neoforged/fml/common/Mod;") && modId.equals(values.get("value"))) modClass = node.name.replace('/', '.');
                    if (!annotation.desc.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) continue;
                    String owner = (String) values.getOrDefault("modid", "");
                    @SuppressWarnings("unchecked") List<String[]> sides = (List<String[]>) values.get("value");
                    // SIDES holds every Dist, so subscribers limited to either side are registered
                    // here. FML runs one dist per JVM and skips subscribers for the other.
                    boolean onSide = sides == null || sides.stream().anyMatch(side -> SIDES.contains(Dist.valueOf(side[1])));
                    if ((owner.isEmpty() || owner.equals(modId)) && onSide)
                        subscribers.put(node.name.replace('/', '.'), values.get("bus") instanceof String[] bus && bus[1].equals("MOD"));
                }
            }
            if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class under " + root);

            new Titanium(modBus("titanium")); // repindex loads after Titanium and Replication (ordering AFTER); their stand-ins have no @Mod
            new Replication(modBus("replication"));
            new AppEng(modBus("ae2"));
            new AppRep(modBus("apprep"));
            new RepAE2Bridge(modBus("repae2bridge"));
            new ReplicationRS2Bridge(modBus("replication_rs2_bridge"));
            new RefinedStorage(modBus("refinedstorage"));
            new vectorwing.farmersdelight.FarmersDelight(modBus("farmersdelight"));
            new sebastrn.applieddelight.AppliedDelight(modBus("applieddelight"));
            new sebastrn.refineddelight.RefinedDelight(modBus("refineddelight"));
            new TomsStorage(modBus("toms_storage"));
            new CookingForBlockheads(modBus("cookingforblockheads"));
            new top.theillusivec4.curios.Curios();
            IEventBus modBus = modBus(modId);
            Constructor<?> constructor = Class.forName(modClass).getConstructors()[0];
            // Only the first public constructor is used. A Dist parameter always gets CLIENT and
            // any other unknown parameter type gets null, while FML passes the dist it is running
            // on.
            mod.setMod(constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                    .map(type -> type == IEventBus.class ? modBus : type == ModContainer.class ? mod : type == Dist.class ? Dist.CLIENT : null).toArray()));
            for (Map.Entry<String, Boolean> subscriber : subscribers.entrySet())
                (subscriber.getValue() ? modBus : NeoForge.EVENT_BUS).register(Class.forName(subscriber.getKey()));

            NeoForgeRegistries.CONDITION_CODECS.key(); // NeoForge's own registries join the root registry
            for (Registry<?> registry : BuiltInRegistries.REGISTRY.stream().toList()) {
                // Each loading event is posted to every mod bus in turn on this thread, in the
                // order the buses were made. FML dispatches these events to each mod's container
                // instead.
                RegisterEvent event = post(new RegisterEvent(registry.key()));
                @SuppressWarnings("unchecked") Registry<Object> target = (Registry<Object>) registry;
                event.getEntries().forEach((id, value) -> Registry.register(target, id, value));
            }
            // Queued work runs right after the event here, in queue order, on the same thread. In
            // FML, common setup is dispatched in parallel and the queued work runs afterwards on
            // the main thread.
            post(new FMLCommonSetupEvent()).runEnqueuedWork();
            post(new RegisterCapabilitiesEvent());
            post(new RegisterPayloadHandlersEvent());
            post(new RegisterConfigurationTasksEvent());
            if (SIDES.contains(Dist.CLIENT)) {
                post(new RegisterMenuScreensEvent());
                post(new RegisterKeyMappingsEvent());
                post(new EntityRenderersEvent.RegisterRenderers());
            }
            NeoForge.EVENT_BUS.start();
        } catch (Exception e) {
            throw new IllegalStateException("Loading the mod failed", e);
        }
    }

    /** Host setting: these mod ids count as not installed from now on (ModList.isLoaded answers false). */
    public static void setUnloaded(String... modIds) {
        UNLOADED.clear();
        UNLOADED.addAll(List.of(modIds));
        ModList.of(MODS.stream().filter(mod -> !UNLOADED.contains(mod.getModId())).toList());
    }

    public static List<ModContainer> mods() { return List.copyOf(MODS); }

    /** The mod's classes carrying that annotation, as FML's scan data lists them (JEI, EMI and Jade find their plugins so). */
    public static List<Class<?>> annotated(Class<? extends java.lang.annotation.Annotation> annotation) {
        List<Class<?>> classes = new ArrayList<>();
        for (String name : ANNOTATED.getOrDefault(org.objectweb.asm.Type.getDescriptor(annotation), List.of())) {
            try {
                classes.add(Class.forName(name));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return classes;
    }

    /** The last loading event of that type, as the listeners left it (payload registrars, key mappings, ...). */
    public static <E extends Event> E event(Class<E> type) { return type.cast(EVENTS.get(type)); }

    /** Builds a creative tab's contents as the client does when it opens the tab in a world. */
    public static List<ItemStack> buildCreativeTab(ResourceKey<CreativeModeTab> tab) {
        return post(new BuildCreativeModeTabContentsEvent(tab)).getEntries();
    }

    public static ResourceKey<CreativeModeTab> replicationTab() {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, Replication.TAB.getResourceLocation());
    }

    private static <E extends Event & IModBusEvent> E post(E event) {
        for (IEventBus bus : MOD_BUSES.values()) bus.post(event);
        EVENTS.put(event.getClass(), event);
        return event;
    }

    /** The mod bus of that mod id (NeoForge's own too), made when first asked for. */
    public static IEventBus modBus(String modId) {
        return MOD_BUSES.computeIfAbsent(modId, id -> BusBuilder.builder().markerType(IModBusEvent.class).allowPerPhasePost().build());
    }

    private static ModContainer container(String modId, String version) {
        ModuleDescriptor.Version parsed = ModuleDescriptor.Version.parse(version);
        return new ModContainer(new IModInfo() {
            @Override public String getModId() { return modId; }
            @Override public ModuleDescriptor.Version getVersion() { return parsed; }
        });
    }
}
