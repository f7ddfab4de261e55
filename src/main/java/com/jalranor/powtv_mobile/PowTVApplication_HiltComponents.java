/*
 * Declares the app's dependency-injection component tree as abstract classes with builder
 * interfaces. SingletonC is the root and hands out builders for the activity-retained and service
 * components; ActivityRetainedC builds ActivityC, ActivityC builds FragmentC and ViewC, and
 * FragmentC builds ViewWithFragmentC, so each child is created from its parent and sees the
 * parent's bindings. Each builder takes the Android object that seeds its scope. The root also
 * implements the entry-point interfaces that workers, receivers and the recording service use to
 * fetch dependencies without constructor injection.
 */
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

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import java.util.Map;
import java.util.Set;

public final class PowTVApplication_HiltComponents {
    /**
     * Private constructor: the class only groups nested types and is never instantiated.
     */
    private PowTVApplication_HiltComponents() {
    }

    /**
     * Component for views created inside a fragment, reached through FragmentC's
     * viewWithFragmentComponentBuilder().
     */
    public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
        public interface Builder extends ViewWithFragmentComponentBuilder {
            ViewWithFragmentComponent build();

            ViewWithFragmentComponentBuilder view(View view);
        }
    }

    /**
     * Per-fragment component; its factory-factory supplies ViewModel factories for fragments, and
     * it is the parent of the view-with-fragment component.
     */
    public abstract static class FragmentC implements FragmentComponent, GeneratedComponent {
        public abstract DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory();

        public abstract ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder();

        public interface Builder extends FragmentComponentBuilder {
            FragmentComponent build();

            FragmentComponentBuilder fragment(Fragment fragment);
        }
    }

    /**
     * Component for views hosted directly by an activity, built from ActivityC's
     * viewComponentBuilder().
     */
    public abstract static class ViewC implements ViewComponent, GeneratedComponent {
        public interface Builder extends ViewComponentBuilder {
            ViewComponent build();

            ViewComponentBuilder view(View view);
        }
    }

    /**
     * Per-ViewModel component whose two raw-typed maps back the ViewModel factory: one for view
     * models built directly and one for those taking assisted arguments. Its builder is fed both
     * the SavedStateHandle and the ViewModelLifecycle before build().
     */
    public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
        @Override
        public abstract Map getHiltViewModelAssistedMap();

        @Override
        public abstract Map getHiltViewModelMap();

        public interface Builder extends ViewModelComponentBuilder {
            @Override
            ViewModelComponent build();

            @Override
            ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle);

            @Override
            ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle);
        }
    }

    /**
     * Per-activity component. Because it implements MainActivity_GeneratedInjector, MainActivity's
     * fields are injected from this scope, so the bindings visible here, its own plus those of its
     * retained and singleton ancestors, are what MainActivity receives. Its builder needs the
     * Activity instance before build().
     */
    public abstract static class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, GeneratedComponent {
        public abstract FragmentComponentBuilder fragmentComponentBuilder();

        @Override
        public abstract DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory();

        public abstract ViewComponentBuilder viewComponentBuilder();

        public interface Builder extends ActivityComponentBuilder {
            @Override
            ActivityComponentBuilder activity(Activity activity);

            @Override
            ActivityComponent build();
        }
    }

    /**
     * Component retained across one activity's configuration changes; its builder is seeded with
     * the SavedStateHandleHolder, and it both creates ActivityC builders and exposes the
     * ActivityRetainedLifecycle for this scope.
     */
    public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
        @Override
        public abstract ActivityComponentBuilder activityComponentBuilder();

        @Override
        public abstract ActivityRetainedLifecycle getActivityRetainedLifecycle();

        public interface Builder extends ActivityRetainedComponentBuilder {
            @Override
            ActivityRetainedComponent build();

            @Override
            ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder);
        }
    }

    /**
     * Per-service component, seeded with the Service instance and built through SingletonC's
     * serviceComponentBuilder().
     */
    public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
        public interface Builder extends ServiceComponentBuilder {
            ServiceComponent build();

            ServiceComponentBuilder service(Service service);
        }
    }

    /**
     * Application-wide root component. Implementing each worker's, receiver's and the recording
     * service's entry-point interface lets those classes pull singleton bindings from it. It is
     * also the injector for PowTVApplication and the source of retained and service component
     * builders.
     */
    public abstract static class SingletonC implements PowTVApplication_GeneratedInjector, EpgSyncWorker.EpgSyncEntryPoint, RecordingAlarmReceiver.Deps, RecordingBootReceiver.Deps, RecordingService.HiltDeps, ReminderAlarmReceiver.Deps, PlaylistSyncWorker.PlaylistSyncEntryPoint, TraktSyncWorker.TraktSyncEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, FragmentGetContextFix.FragmentGetContextFixEntryPoint, GeneratedComponent {
        /**
         * Values contributed by modules for FragmentGetContextFix, which reads this set to decide
         * its behaviour.
         */
        public abstract Set<Boolean> getDisableFragmentGetContextFix();

        @Override
        public abstract ActivityRetainedComponentBuilder retainedComponentBuilder();

        public abstract ServiceComponentBuilder serviceComponentBuilder();
    }

    /**
     * Each builder module binds a concrete Builder to its general builder type. For example, a
     * request for FragmentComponentBuilder receives FragmentC.Builder.
     */
    public interface ViewWithFragmentCBuilderModule {
        ViewWithFragmentComponentBuilder bind(PowTVApplication_HiltComponents.ViewWithFragmentC.Builder builder);
    }

    public interface FragmentCBuilderModule {
        FragmentComponentBuilder bind(PowTVApplication_HiltComponents.FragmentC.Builder builder);
    }

    public interface ViewCBuilderModule {
        ViewComponentBuilder bind(PowTVApplication_HiltComponents.ViewC.Builder builder);
    }

    public interface ViewModelCBuilderModule {
        ViewModelComponentBuilder bind(PowTVApplication_HiltComponents.ViewModelC.Builder builder);
    }

    public interface ActivityCBuilderModule {
        ActivityComponentBuilder bind(PowTVApplication_HiltComponents.ActivityC.Builder builder);
    }

    public interface ActivityRetainedCBuilderModule {
        ActivityRetainedComponentBuilder bind(PowTVApplication_HiltComponents.ActivityRetainedC.Builder builder);
    }

    public interface ServiceCBuilderModule {
        ServiceComponentBuilder bind(PowTVApplication_HiltComponents.ServiceC.Builder builder);
    }
}
