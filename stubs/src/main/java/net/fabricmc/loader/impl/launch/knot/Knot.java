// Stand-in for the Fabric loader: as a Java agent it hands the mixin configs of fabric.mod.json to Mixin, and launch() starts the main entrypoints.
package net.fabricmc.loader.impl.launch.knot;

import java.io.InputStreamReader;
import java.lang.instrument.Instrumentation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;
import org.spongepowered.asm.mixin.Mixins;

public class Knot {
    public static void premain(String args, Instrumentation instrumentation) {
        for (JsonElement config : modJson().getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        instrumentation.addTransformer(new Mixins());
    }

    public static void launch() throws ReflectiveOperationException {
        for (JsonElement entrypoint : modJson().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
        }
    }

    private static JsonObject modJson() {
        return JsonParser.parseReader(new InputStreamReader(ClassLoader.getSystemResourceAsStream("fabric.mod.json"))).getAsJsonObject();
    }
}
