// Stand-in for the Fabric loader's API (host; not the real class): the game directory is the
// working directory, as with the real launcher's default.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }
    public Path getGameDir() { return Path.of("").toAbsolutePath(); }
}
