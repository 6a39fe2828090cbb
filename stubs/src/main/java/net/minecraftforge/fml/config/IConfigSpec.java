// Stand-in host: plays the part of Forge's IConfigSpec for GlobalShop; written for GlobalShop, not Forge's code.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

/** A config description that can take the loaded data of its file. */
public interface IConfigSpec<T extends IConfigSpec<T>> {

    /** Takes the loaded file, correcting it where needed; values answer from it afterwards. */
    void acceptConfig(CommentedConfig data);
}
