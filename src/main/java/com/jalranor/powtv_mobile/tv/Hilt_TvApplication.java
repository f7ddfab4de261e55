package com.jalranor.powtv_mobile.tv;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_TvApplication extends Application implements GeneratedComponentManagerHolder {

    private boolean injected = false;
    /**
     * The factory builds the singleton component around this application instance, which becomes
     * its application context.
     */
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            return DaggerTvApplication_HiltComponents_SingletonC.builder()
                    .applicationContextModule(new ApplicationContextModule(Hilt_TvApplication.this))
                    .build();
        }
    });

    public GeneratedComponentManager<?> componentManager() {
        return getComponentManager();
    }

    public final ApplicationComponentManager getComponentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public void hiltInternalInject() {
        // The flag limits injection to once, even if this is called again from onCreate or
        // elsewhere.
        if (!injected) {
            injected = true;
            ((TvApplication_GeneratedInjector) generatedComponent()).injectTvApplication((TvApplication) this);
        }
    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate(), so a subclass that calls super.onCreate() first
        // sees its fields set once that call returns.
        hiltInternalInject();
        super.onCreate();
    }
}
