/*
 * Registers MoneyArgumentType's argument info with ArgumentTypeInfos once; the synchronized
 * registered flag turns every later or concurrent register() call into a no-op.
 */
package com.example.globalshop.core.command;

import net.minecraft.commands.synchronization.ArgumentTypeInfos;
import net.minecraft.commands.synchronization.SingletonArgumentInfo;

public final class ModArgumentTypes {
    private static boolean registered;

    private ModArgumentTypes() {}

    public static synchronized void register() {
        if (registered) return;
        registered = true;
        ArgumentTypeInfos.registerByClass(MoneyArgumentType.class, SingletonArgumentInfo.m_235451_(MoneyArgumentType::money));
    }
}
