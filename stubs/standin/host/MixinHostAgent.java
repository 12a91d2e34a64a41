// Stand-in host's Java agent (not Forge's launcher): boots the served Mixin library with MixinHostService, adds the mixin configs
// that META-INF/mods.toml names under [[mixins]], as Forge does, and transforms the game classes as they load.
// The start and the tests run with it; the agent argument "dedicated" (the dedicated start) makes it a server, where the
// configs' client mixins are not applied, as Forge applies them only on a client.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinHostAgent {
    private MixinHostAgent() {}

    /** The config = "..." entries of the [[mixins]] tables in META-INF/mods.toml. */
    static List<String> mixinConfigs() throws IOException {
        List<String> out = new ArrayList<>();
        try (InputStream in = ClassLoader.getSystemResourceAsStream("META-INF/mods.toml")) {
            if (in == null) return out;
            boolean inMixins = false;
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                line = line.trim();
                if (line.startsWith("[")) inMixins = line.equals("[[mixins]]");
                // Only lines that are wholly config = "..." count, so an entry with a trailing
                // TOML comment or single quotes is missed, where a TOML parser would read it.
                Matcher m = CONFIG.matcher(line);
                if (inMixins && m.matches()) out.add(m.group(1));
            }
        }
        return out;
    }
    private static final Pattern CONFIG = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"");

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        for (String name : mixinConfigs()) Mixins.addConfiguration(name);
        MixinEnvironment.getDefaultEnvironment().setSide("dedicated".equals(args) ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinHostService.transformerFactory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
                // Only net/minecraft/ and at/petrak/ classes reach Mixin here; Forge's launcher
                // offers it every class its transforming loader loads.
                if (name == null || !(name.startsWith("net/minecraft/") || name.startsWith("at/petrak/"))) return null;
                String dotted = name.replace('/', '.');
                return transformer.transformClassBytes(dotted, dotted, bytes);
            }
        });
    }
}
