package com.jalranor.powtv_mobile;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import com.jalranor.powtv_mobile.data.epg.EpgSyncWorker;
import com.jalranor.powtv_mobile.data.recording.RecordingAlarmReceiver;
import com.jalranor.powtv_mobile.data.recording.RecordingBootReceiver;
import com.jalranor.powtv_mobile.data.recording.RecordingService;
import com.jalranor.powtv_mobile.data.reminder.ReminderAlarmReceiver;
import com.jalranor.powtv_mobile.data.repository.PlaylistSyncWorker;
import com.jalranor.powtv_mobile.data.trakt.TraktSyncWorker;

import lifecycles.ActivityRetainedLifecycle;
import lifecycles.ViewModelLifecycle;

import components.ActivityComponent;
import components.ActivityRetainedComponent;
import components.FragmentComponent;
import components.ServiceComponent;
import components.ViewComponent;
import components.ViewModelComponent;
import components.ViewWithFragmentComponent;

import builders.ActivityCBuilder;
import builders.ActivityRetainedCBuilder;
import builders.FragmentCBuilder;
import builders.ServiceCBuilder;
import builders.ViewCBuilder;
import builders.ViewModelCBuilder;
import builders.ViewWithFragmentCBuilder;

import factories.ActivityEntryPoint;
import factories.ActivityInternalFactories;
import factories.HiltInternalFactoryFactory;
import factories.ViewModelInternalFactories;

import managers.ActivityComponentBuilderEntryPoint;
import managers.ActivityRetainedLifecycleEntryPoint;
import managers.SavedStateHandleHolder;
import managers.SingletonComponentEntryPoint;

import generated.GeneratedComponent;

import java.util.Map;
import java.util.Set;

/**
 * The component tree. SingletonC builds ActivityRetainedC and ServiceC. ActivityRetainedC builds
 * ActivityC, which builds FragmentC and ViewC. FragmentC builds ViewWithFragmentC. The private
 * constructor prevents instances.
 */
public final class PowTVApplication_HiltComponents {
    private PowTVApplication_HiltComponents() {
    }

    /**
     * A component for a view inside a fragment. Its builder takes the View to bind before build().
     */
    public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
        public interface Builder extends ViewWithFragmentCBuilder {
            ViewWithFragmentComponent build();

            ViewWithFragmentCBuilder view(View view);
        }
    }

    public abstract static class FragmentC implements FragmentComponent, GeneratedComponent {
        public abstract HiltInternalFactoryFactory getHiltInternalFactoryFactory();

        public abstract ViewWithFragmentCBuilder viewWithFragmentComponentBuilder();

        public interface Builder extends FragmentCBuilder {
            FragmentComponent build();

            FragmentCBuilder fragment(Fragment fragment);
        }
    }

    public abstract static class ViewC implements ViewComponent, GeneratedComponent {
        public interface Builder extends ViewCBuilder {
            ViewComponent build();

            ViewCBuilder view(View view);
        }
    }

    /**
     * The two raw Map getters return the view-model maps for this component. They are keyed like
     * the lazyClassKeyName strings, for example CategoryGridViewModel's full class name.
     */
    public abstract static class ViewModelC implements ViewModelComponent, ViewModelInternalFactories, GeneratedComponent {
        @Override
        public abstract Map getHiltViewModelAssistedMap();

        @Override
        public abstract Map getHiltViewModelMap();

        /**
         * Each view-model component receives one SavedStateHandle and one ViewModelLifecycle
         * before build().
         */
        public interface Builder extends ViewModelCBuilder {
            @Override
            ViewModelComponent build();

            @Override
            ViewModelCBuilder savedStateHandle(SavedStateHandle handle);

            @Override
            ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle);
        }
    }

    /**
     * Implementing MainActivity_GeneratedInjector is what allows this component to inject
     * MainActivity's fields.
     */
    public abstract static class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent, ActivityEntryPoint, ActivityInternalFactories, GeneratedComponent {
        public abstract FragmentCBuilder fragmentComponentBuilder();

        @Override
        public abstract HiltInternalFactoryFactory getHiltInternalFactoryFactory();

        public abstract ViewCBuilder viewComponentBuilder();

        public interface Builder extends ActivityCBuilder {
            @Override
            ActivityCBuilder activity(Activity activity);

            @Override
            ActivityComponent build();
        }
    }

    /**
     * This component is built with a SavedStateHandleHolder. It hands out the ActivityC builder,
     * so every activity component is created through it.
     */
    public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentBuilderEntryPoint, ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
        @Override
        public abstract ActivityCBuilder activityComponentBuilder();

        @Override
        public abstract ActivityRetainedLifecycle getActivityRetainedLifecycle();

        public interface Builder extends ActivityRetainedCBuilder {
            @Override
            ActivityRetainedComponent build();

            @Override
            ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder);
        }
    }

    public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
        public interface Builder extends ServiceCBuilder {
            ServiceComponent build();

            ServiceCBuilder service(Service service);
        }
    }

    /**
     * The root component. Each Deps or EntryPoint interface listed here is how a worker, receiver
     * or service reads its dependencies without constructor injection. Dropping an interface from
     * this list breaks that class's lookup.
     */
    public abstract static class SingletonC implements PowTVApplication_GeneratedInjector, EpgSyncWorker.EpgSyncEntryPoint, RecordingAlarmReceiver.Deps, RecordingBootReceiver.Deps, RecordingService.HiltDeps, ReminderAlarmReceiver.Deps, PlaylistSyncWorker.PlaylistSyncEntryPoint, TraktSyncWorker.TraktSyncEntryPoint, SingletonComponentEntryPoint, GeneratedComponent {
        public abstract Set<Boolean> getDisableFragmentGetContextFix();

        @Override
        public abstract ActivityRetainedCBuilder retainedComponentBuilder();

        public abstract ServiceCBuilder serviceComponentBuilder();
    }

    /**
     * Each builder module binds a concrete Builder to its general builder type. For example, a
     * request for FragmentCBuilder receives FragmentC.Builder.
     */
    public interface ViewWithFragmentCBuilderModule {
        ViewWithFragmentCBuilder bind(PowTVApplication_HiltComponents.ViewWithFragmentC.Builder builder);
    }

    public interface FragmentCBuilderModule {
        FragmentCBuilder bind(PowTVApplication_HiltComponents.FragmentC.Builder builder);
    }

    public interface ViewCBuilderModule {
        ViewCBuilder bind(PowTVApplication_HiltComponents.ViewC.Builder builder);
    }

    public interface ViewModelCBuilderModule {
        ViewModelCBuilder bind(PowTVApplication_HiltComponents.ViewModelC.Builder builder);
    }

    public interface ActivityCBuilderModule {
        ActivityCBuilder bind(PowTVApplication_HiltComponents.ActivityC.Builder builder);
    }

    public interface ActivityRetainedCBuilderModule {
        ActivityRetainedCBuilder bind(PowTVApplication_HiltComponents.ActivityRetainedC.Builder builder);
    }

    public interface ServiceCBuilderModule {
        ServiceCBuilder bind(PowTVApplication_HiltComponents.ServiceC.Builder builder);
    }
}
