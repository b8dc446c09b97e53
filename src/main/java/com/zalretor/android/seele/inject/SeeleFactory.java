/*
 * Adapts the module's provideService method to Dagger's Factory interface: each get call asks the
 * module again and throws if it returns null. Caching comes from the DoubleCheck wrapper the
 * component puts around it, not from this class.
 */
package com.zalretor.android.seele.inject;

import com.zalretor.android.seele.proxy2.ProxyAttacher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SeeleFactory implements Factory<ProxyAttacher> {

    private final SeeleInjector.SeeleModule module;

    public SeeleFactory(SeeleInjector.SeeleModule module) {
        assert module != null;

        this.module = module;
    }

    public ProxyAttacher provide() {
        return Preconditions.checkNotNull(this.module.provideService(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ProxyAttacher> create(SeeleInjector.SeeleModule module) {
        return new SeeleFactory(module);
    }

    @Override
    public ProxyAttacher get() {
        return provide();
    }
}
