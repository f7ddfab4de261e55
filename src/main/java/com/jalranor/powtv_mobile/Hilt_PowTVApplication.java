package com.jalranor.powtv_mobile;

import android.app.Application;

import managers.ComponentFactory;
import managers.ComponentManager;

import modules.AppContextModule;

import generated.GeneratedComponentManager;

public abstract class Hilt_PowTVApplication extends Application implements GeneratedComponentManager {

    private boolean injected = false;
    /**
     * The factory builds the singleton component around this application instance, which becomes
     * its application context.
     */
    private final ComponentManager componentManager = new ComponentManager(new ComponentFactory() {
        @Override
        public Object get() {
            return DaggerPowTVApplication_HiltComponents_SingletonC.builder()
                    .applicationContextModule(new AppContextModule(Hilt_PowTVApplication.this))
                    .build();
        }
    });

    public GeneratedComponentManager componentManager() {
        return getComponentManager();
    }

    public final ComponentManager getComponentManager() {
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
        ((PowTVApplication_GeneratedInjector) generatedComponent()).injectPowTVApplication((PowTVApplication) this);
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
