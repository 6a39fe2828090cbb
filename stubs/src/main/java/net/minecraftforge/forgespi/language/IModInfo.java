// Stand-in host: plays the part of Forge's IModInfo for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.forgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

/** What META-INF/mods.toml says about one mod. */
public interface IModInfo {

    /** The modId. */
    String getModId();

    /** The version written in mods.toml. */
    ArtifactVersion getVersion();
}
