/*
 * Fills SeeleInjector.lazyService with a Lazy built over the shared ProxyAttacher provider, so the
 * attacher is only obtained on the first get call. injectMembers forwards to injectFields, which
 * rejects a null target with a NullPointerException.
 */
package com.zalretor.android.seele.inject;

import com.zalretor.android.seele.proxy2.ProxyAttacher;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class SeeleMembersInjector implements MembersInjector<SeeleInjector> {

    private final Provider<ProxyAttacher> provider;

    public SeeleMembersInjector(Provider<ProxyAttacher> provider) {
        assert provider != null;

        this.provider = provider;
    }

    public void injectFields(SeeleInjector service) {
        if (service == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // DoubleCheck.lazy memoizes the provider's result for this Lazy.
            service.lazyService = DoubleCheck.lazy(provider);
        }
    }

    public static MembersInjector<SeeleInjector> create(Provider<ProxyAttacher> provider) {
        return new SeeleMembersInjector(provider);
    }

    @Override
    public void injectMembers(SeeleInjector seeleInjector) {
        injectFields(seeleInjector);
    }
}
