// Stand-in for FML: finds the mods on the classpath, constructs them, registers their subscribers and posts the loading events.
package net.neoforged.fml;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Unlike FML, which posts registration events on each mod's own mod bus, this loader posts all of
 * them on NeoForge.EVENT_BUS, the game bus, and registers every subscriber class there too.
 */
public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("\\[\\[mods]]\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final byte[] MOD = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);
    private static Dist dist;

    private ModLoader() {
    }

    /** Loads every mod once per JVM (registries are static); later calls do nothing. */
    public static synchronized void load(Dist side) {
        if (dist != null) return;
        dist = side;
        try {
            var urls = ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            for (URL url : Collections.list(urls)) loadMod(url);
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        Bootstrap.bootStrap();
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.DATA_COMPONENT_TYPE,
                NeoForgeRegistries.ATTACHMENT_TYPES, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE,
                BuiltInRegistries.MENU, BuiltInRegistries.POINT_OF_INTEREST_TYPE, BuiltInRegistries.VILLAGER_PROFESSION,
                BuiltInRegistries.CREATIVE_MODE_TAB)) {
            NeoForge.EVENT_BUS.post(new RegisterEvent(registry));
        }
        NeoForge.EVENT_BUS.post(new RegisterPayloadHandlersEvent());
        if (side == Dist.CLIENT) {
            NeoForge.EVENT_BUS.post(new RegisterMenuScreensEvent());
            NeoForge.EVENT_BUS.post(new EntityRenderersEvent.RegisterRenderers());
        }
    }

    /** Constructs the mod's @Mod class, then registers its @EventBusSubscriber classes for this side. */
    private static void loadMod(URL toml) throws IOException, URISyntaxException, ReflectiveOperationException {
        Matcher m = MOD_ID.matcher(new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8));
        if (!m.find()) return;
        // Only the first [[mods]] entry is used, and only when modId is its first key; FML reads
        // every mod entry in the TOML.
        ModContainer container = new ModContainer(m.group(1));
        URI uri = toml.toURI();
        Path root = (uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()).getPath("/") : Path.of(uri).getParent().getParent());
        List<Class<?>> subscribers = new ArrayList<>();
        List<Path> classes;
        try (Stream<Path> walk = Files.walk(root)) {
            classes = walk.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            byte[] bytes = Files.readAllBytes(file);
            boolean mod = contains(bytes, MOD);
            if (!mod && !contains(bytes, SUBSCRIBER)) continue;
            String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.').replaceAll("\\.class$", "");
            Class<?> type = Class.forName(name, false, ModLoader.class.getClassLoader());
            Mod entry = type.getAnnotation(Mod.class);
            if (entry != null && entry.value().equals(container.getModId())) {
                ModLoadingContext.get().active = container;
                // Only a no-argument constructor is called; FML can also pass the mod bus, the
                // container and the side to the constructor.
                type.getDeclaredConstructor().newInstance();
                ModLoadingContext.get().active = null;
            }
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            if (sub != null && sub.modid().equals(container.getModId()) && Arrays.asList(sub.value()).contains(dist)) {
                subscribers.add(type);
            }
        }
        subscribers.forEach(NeoForge.EVENT_BUS::register);
    }

    private static boolean contains(byte[] bytes, byte[] part) {
        outer:
        for (int i = 0; i <= bytes.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (bytes[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }
}
