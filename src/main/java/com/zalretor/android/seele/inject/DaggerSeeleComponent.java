/*
 * Wires a single ProxyAttacher provider into SeeleInjector. Builder requires a module before
 * build; the component then wraps the module's factory in DoubleCheck so the module is asked at
 * most once, and builds a members injector over that provider, which inject uses to fill the
 * target's fields.
 */
package com.zalretor.android.seele.inject;

import com.zalretor.android.seele.proxy2.ProxyAttacher;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerSeeleComponent implements SeeleInjector.SeeleComponent {
    private MembersInjector<SeeleInjector> membersInjector;
    private Provider<ProxyAttacher> provider;

    private DaggerSeeleComponent(Builder builder) {
        assert builder != null;
        this.initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(Builder builder) {
        // Because the members injector shares this one provider, every Lazy it creates resolves to
        // the same ProxyAttacher.
        this.provider = DoubleCheck.provider(SeeleFactory.create(builder.module));
        this.membersInjector = SeeleMembersInjector.create(this.provider);
    }

    @Override
    public void inject(SeeleInjector service) {
        this.membersInjector.injectMembers(service);
    }

    public static final class Builder {
        private SeeleInjector.SeeleModule module;

        private Builder() {
        }

        public SeeleInjector.SeeleComponent build() {
            if (this.module == null) {
                // build fails when module was never set; the module setter itself rejects null.
                throw new IllegalStateException(SeeleInjector.SeeleModule.class.getCanonicalName() + " must be set");
            } else {
                return new DaggerSeeleComponent(this);
            }
        }

        public Builder module(SeeleInjector.SeeleModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }
    }
}
