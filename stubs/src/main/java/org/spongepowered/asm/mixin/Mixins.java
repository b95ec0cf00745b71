// Stand-in for Mixin: reads mixin configs and, as a class file transformer, calls each @Inject handler at the head of its target methods.
package org.spongepowered.asm.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class Mixins implements ClassFileTransformer {
    private record Injection(String mixin, String handler, String descriptor, String method) {}

    private static final Map<String, String> targets = new HashMap<>();
    private static final Map<String, List<Injection>> injections = new HashMap<>();

    public static void addConfiguration(String config) {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(ClassLoader.getSystemResourceAsStream(config))).getAsJsonObject();
        // Reads only the package and mixins entries of the config; Mixin also honors keys such as
        // client, server and refmap.
        for (JsonElement name : json.getAsJsonArray("mixins")) {
            ClassNode mixin = read(json.get("package").getAsString() + "." + name.getAsString());
            // Only the first class named in @Mixin becomes the target, while Mixin applies the
            // mixin to each listed class.
            String target = ((List<Type>) value(mixin.invisibleAnnotations, Mixin.class, "value")).get(0).getInternalName();
            targets.put(mixin.name, target);
            for (MethodNode handler : mixin.methods) {
                List<String> methods = (List<String>) value(handler.invisibleAnnotations, Inject.class, "method");
                for (String method : methods == null ? List.<String>of() : methods) {
                    injections.computeIfAbsent(target, k -> new ArrayList<>())
                            .add(new Injection(mixin.name, handler.name, staticDescriptor(target, handler.desc), method));
                }
            }
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        String target = targets.get(className);
        List<Injection> into = injections.getOrDefault(className, List.of());
        if (target == null && into.isEmpty()) {
            return null;
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.EXPAND_FRAMES);
        for (MethodNode method : node.methods) {
            // Unlike Mixin, which merges the handler into the target class, the handler stays in
            // the mixin class and is rewritten here.
            if (target != null && value(method.invisibleAnnotations, Inject.class, "method") != null) {
                // The handler becomes a static method whose first parameter, the former this, is the target.
                method.access = method.access & ~Opcodes.ACC_PRIVATE | Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC;
                method.desc = staticDescriptor(target, method.desc);
                for (AbstractInsnNode instruction : method.instructions) {
                    if (instruction instanceof FrameNode frame && !frame.local.isEmpty()) {
                        frame.local.set(0, target);
                    }
                }
            }
            for (Injection injection : into) {
                // Matches by name alone and ignores @At, so each method of that name gets the call
                // at its start; Mixin follows the selector and the @At point.
                if (method.name.equals(injection.method())) {
                    String callbackInfo = Type.getInternalName(CallbackInfo.class);
                    InsnList call = new InsnList();
                    call.add(new VarInsnNode(Opcodes.ALOAD, 0));
                    call.add(new TypeInsnNode(Opcodes.NEW, callbackInfo));
                    call.add(new InsnNode(Opcodes.DUP));
                    call.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, callbackInfo, "<init>", "()V"));
                    call.add(new MethodInsnNode(Opcodes.INVOKESTATIC, injection.mixin(), injection.handler(), injection.descriptor()));
                    method.instructions.insert(call);
                }
            }
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        return writer.toByteArray();
    }

    // The descriptor of a handler once it is static and takes the target as its first parameter.
    private static String staticDescriptor(String target, String descriptor) {
        return "(L" + target + ";" + descriptor.substring(1);
    }

    private static ClassNode read(String className) {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(className.replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, 0);
            return node;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read mixin " + className, e);
        }
    }

    private static Object value(List<AnnotationNode> annotations, Class<?> type, String name) {
        for (AnnotationNode annotation : annotations == null ? List.<AnnotationNode>of() : annotations) {
            if (annotation.desc.equals(Type.getDescriptor(type))) {
                return annotation.values.get(annotation.values.indexOf(name) + 1);
            }
        }
        return null;
    }
}
