package com.jalranor.powtv_mobile.tv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.contextaware.OnContextAvailableListener
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder

abstract class Hilt_MainActivity : ComponentActivity, GeneratedComponentManagerHolder {

    @Volatile
    private var componentManager: ActivityComponentManager? = null

    private var savedStateHandleHolder: SavedStateHandleHolder? = null

    private fun _initHiltInternal() {
        // The listener fires during the activity's onCreate, before subclass onCreate code runs,
        // so injected fields are ready for it.
        addOnContextAvailableListener(
            OnContextAvailableListener {
                this@Hilt_MainActivity.inject()
            }
        )
    }

    private fun initSavedStateHandleHolder() {
        val holder = componentManagerOrCreate().savedStateHandleHolder
        savedStateHandleHolder = holder
        // The holder needs creation extras until it has a SavedStateHandle
        if (holder.isInvalid) {
            holder.setExtras(defaultViewModelCreationExtras)
        }
    }

    private val componentManagerLock = Any()

    override fun componentManager(): GeneratedComponentManager<*> = componentManagerOrCreate()

    open fun createComponentManager(): ActivityComponentManager = ActivityComponentManager(this)

    final override fun generatedComponent(): Any = componentManagerOrCreate().generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() {
            // Hilt builds the view models it knows about; all others fall back to the default factory.
            val defaultProviderFactory = super.defaultViewModelProviderFactory
            return DefaultViewModelFactories.getActivityFactory(this, defaultProviderFactory)
        }

    open fun inject() {
        // The flag stops a repeated context callback from injecting a second time.
        if (!injected) {
            injected = true
            (generatedComponent() as MainActivity_GeneratedInjector).injectMainActivity(this as MainActivity)
        }
    }

    // Set once the activity has been injected, so injection runs only once
    private var injected = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initSavedStateHandleHolder()
    }

    public override fun onDestroy() {
        super.onDestroy()
        // The holder stays null if onCreate never completed, so there is nothing to clear then.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder!!.clear()
        }
    }

    fun componentManagerOrCreate(): ActivityComponentManager {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // manager, and the lock stops two threads from each creating one.
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager()
                }
            }
        }

        return componentManager!!
    }

    /**
     * Both constructors register the listener, so injection is set up however the activity is
     * built.
     */
    constructor() : super() {
        _initHiltInternal()
    }

    constructor(contentLayoutId: Int) : super(contentLayoutId) {
        _initHiltInternal()
    }
}
