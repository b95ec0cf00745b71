// Stand-in for Minecraft's Identifier: a namespaced path.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        // Minecraft rejects invalid characters, but this stub accepts any.
        return new Identifier(namespace, path);
    }

    public String getPath() {
        return path;
    }

    public String toLanguageKey() {
        return namespace + "." + path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
