/*
 * Process-wide entry point that builds a Dagger component during its own construction, which fills
 * lazyService before getInstance can return. init resolves the lazy reference on first use and
 * hands the context to the ProxyAttacher, which the module obtains from
 * ProxyAttacher.getInstance().
 */
package com.zalretor.android.seele.inject;

import android.content.Context;

import com.zalretor.android.seele.proxy2.ProxyAttacher;

import dagger.Component;
import dagger.Lazy;
import dagger.Module;
import dagger.Provides;

import javax.inject.Inject;
import javax.inject.Singleton;

public final class SeeleInjector {

    /**
     * Created eagerly at class initialization, so the injection in the constructor runs once per
     * class loading.
     */
    private static SeeleInjector instance = new SeeleInjector();

    private SeeleInjector() {
        DaggerSeeleComponent.builder()
                .module(new SeeleModule())
                .build()
                .inject(this);
    }

    public static SeeleInjector getInstance() {
        return instance;
    }

    @Inject @Singleton
    Lazy<ProxyAttacher> lazyService;

    public void init(Context context) {
        // The first call here triggers the provider; later calls reuse the same ProxyAttacher.
        lazyService.get().attachBaseContext(context);
    }

    @Module
    class SeeleModule {

        @Provides @Singleton
        ProxyAttacher provideService() {
            return ProxyAttacher.getInstance();
        }
    }

    @Component(modules = {SeeleModule.class})
    @Singleton
    interface SeeleComponent {

        void inject(SeeleInjector service);
    }
}
