/*
 * Lays out the component tree: SingletonC is the root, ActivityRetainedC and ServiceC sit under
 * it, ActivityC and ViewModelC under ActivityRetainedC, FragmentC and ViewC under ActivityC, and
 * ViewWithFragmentC under FragmentC. A parent reaches a child only through a module whose
 * subcomponents attribute names that child and whose @Binds maps the child's Builder to a Hilt
 * builder interface. Hilt's managers and other callers get bindings and child builders by casting
 * a component to the entry point interfaces it implements. Each component has one scope
 * annotation, which fixes where a scoped binding can live and how long its instance is kept.
 */
package com.jalranor.powtv_mobile.tv;

import com.jalranor.powtv_mobile.data.epg.EpgSyncWorker;
import com.jalranor.powtv_mobile.data.recording.RecordingAlarmReceiver;
import com.jalranor.powtv_mobile.data.recording.RecordingBootReceiver;
import com.jalranor.powtv_mobile.data.recording.RecordingService;
import com.jalranor.powtv_mobile.data.reminder.ReminderAlarmReceiver;
import com.jalranor.powtv_mobile.data.repository.PlaylistSyncWorker;
import com.jalranor.powtv_mobile.data.trakt.TraktSyncWorker;
import com.jalranor.powtv_mobile.di.DatabaseModule;
import com.jalranor.powtv_mobile.di.NetworkModule;
import com.jalranor.powtv_mobile.di.PlaybackModule;
import com.jalranor.powtv_mobile.di.SessionModule;
import com.jalranor.powtv_mobile.di.SettingsModule;
import com.jalranor.powtv_mobile.ui.screens.player.PlayerViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.AuthViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.EssaiViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.FavoritesViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.HistoryViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.LanguageSelectViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.LicenseViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.PairingViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.PlaylistSwitchViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileInfoEditViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileSelectionViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.SplashViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.TraktSheetViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.UpdateViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class TvApplication_HiltComponents {
  /**
   * No instances are made; the outer class only groups the nested components and modules.
   */
  private TvApplication_HiltComponents() {
  }

  /**
   * Installed in SingletonC, so ServiceC is a direct child of the root and can use singleton
   * bindings but none from the activity branch.
   */
  @dagger.Module(
      subcomponents = TvApplication_HiltComponents.ServiceC.class
  )
  abstract interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(TvApplication_HiltComponents.ServiceC.Builder builder);
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    /**
     * Through ServiceComponentBuilder's service(...) setter, the running Service becomes a binding
     * inside ServiceC.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Installed in ActivityRetainedC, so ViewModelC can use retained-scoped and singleton bindings,
   * but nothing from ActivityC or FragmentC, which are not its parents.
   */
  @dagger.Module(
      subcomponents = TvApplication_HiltComponents.ViewModelC.class
  )
  abstract interface ViewModelCBuilderModule {
    /**
     * The ViewModelComponentBuilder that the activity-level factory uses to create a component for
     * a view model comes from this binding.
     */
    @Binds
    ViewModelComponentBuilder bind(TvApplication_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * Each BindsModule puts one view model's provider into the factory map. A view model left out
   * cannot be created by HiltViewModelFactory. These entries must name the same 24 view models as
   * the KeyModule list in ActivityRetainedC.
   */
  @Subcomponent(
      modules = {
          AuthViewModel_HiltModules.BindsModule.class,
          DetailsViewModel_HiltModules.BindsModule.class,
          EssaiViewModel_HiltModules.BindsModule.class,
          FavoritesViewModel_HiltModules.BindsModule.class,
          GlobalPlayerViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HistoryViewModel_HiltModules.BindsModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          LanguageSelectViewModel_HiltModules.BindsModule.class,
          LicenseViewModel_HiltModules.BindsModule.class,
          LiveTvViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MoviesViewModel_HiltModules.BindsModule.class,
          PairingViewModel_HiltModules.BindsModule.class,
          PlayerViewModel_HiltModules.BindsModule.class,
          PlaylistSwitchViewModel_HiltModules.BindsModule.class,
          ProfileInfoEditViewModel_HiltModules.BindsModule.class,
          ProfileSelectionViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SeriesViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SplashViewModel_HiltModules.BindsModule.class,
          TraktSheetViewModel_HiltModules.BindsModule.class,
          UpdateViewModel_HiltModules.BindsModule.class,
          WhoIsWatchingViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // The factory passes the SavedStateHandle and ViewModelLifecycle of the view model being
    // created into this builder, so both are injectable inside ViewModelC. A fresh ViewModelC is
    // built for each view model, so @ViewModelScoped objects are shared only within that one view
    // model. HiltViewModelFactory casts the built component to ViewModelFactoriesEntryPoint to
    // read the provider map that the BindsModules fill.
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  @dagger.Module(
      subcomponents = TvApplication_HiltComponents.ActivityRetainedC.class
  )
  abstract interface ActivityRetainedCBuilderModule {
    /**
     * The retained-component manager gets this builder from the root through the
     * ActivityRetainedComponentBuilderEntryPoint that SingletonC implements.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(
        TvApplication_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * The 24 KeyModules record which classes are Hilt view models; a class whose key is missing is
   * not routed to the Hilt factory. The lifecycle and saved-state wrapper modules live here, next
   * to the builder modules that make ActivityC and ViewModelC children of this component. Dropping
   * either builder module leaves that child unreachable.
   */
  @Subcomponent(
      modules = {
          AuthViewModel_HiltModules.KeyModule.class,
          DetailsViewModel_HiltModules.KeyModule.class,
          EssaiViewModel_HiltModules.KeyModule.class,
          FavoritesViewModel_HiltModules.KeyModule.class,
          GlobalPlayerViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          HistoryViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          LanguageSelectViewModel_HiltModules.KeyModule.class,
          LicenseViewModel_HiltModules.KeyModule.class,
          LiveTvViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MoviesViewModel_HiltModules.KeyModule.class,
          PairingViewModel_HiltModules.KeyModule.class,
          PlayerViewModel_HiltModules.KeyModule.class,
          PlaylistSwitchViewModel_HiltModules.KeyModule.class,
          ProfileInfoEditViewModel_HiltModules.KeyModule.class,
          ProfileSelectionViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SeriesViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          SplashViewModel_HiltModules.KeyModule.class,
          TraktSheetViewModel_HiltModules.KeyModule.class,
          TvApplication_HiltComponents.ActivityCBuilderModule.class,
          TvApplication_HiltComponents.ViewModelCBuilderModule.class,
          UpdateViewModel_HiltModules.KeyModule.class,
          WhoIsWatchingViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // ActivityComponentManager casts ActivityRetainedC to ActivityComponentBuilderEntryPoint to
    // get the activity builder. The lifecycle entry point is reached the same way, so removing
    // either interface breaks that lookup.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Installed in ActivityRetainedC, so ActivityC sees retained-scoped and singleton bindings. It
   * sees none from ViewModelC, which is its sibling and not its parent.
   */
  @dagger.Module(
      subcomponents = TvApplication_HiltComponents.ActivityC.class
  )
  abstract interface ActivityCBuilderModule {
    /**
     * ActivityComponentManager obtains ActivityComponentBuilder here and passes in the Activity,
     * which then becomes injectable inside ActivityC.
     */
    @Binds
    ActivityComponentBuilder bind(TvApplication_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * By implementing MainActivity_GeneratedInjector, ActivityC becomes the component whose
   * injectMainActivity fills MainActivity. The DefaultViewModelFactories and ActivityCreator entry
   * points let the activity's view model factory find the view model keys and the ViewModelC
   * builder, both bound in the parent ActivityRetainedC.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          TvApplication_HiltComponents.FragmentCBuilderModule.class,
          TvApplication_HiltComponents.ViewCBuilderModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // FragmentComponentManager and ViewComponentManager use the fragment and view builder entry
    // points on ActivityC to create child components for this activity's fragments and views.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  @dagger.Module(
      subcomponents = TvApplication_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * FragmentComponentManager requests FragmentComponentBuilder and supplies the Fragment, which
     * then becomes a binding inside FragmentC.
     */
    @Binds
    FragmentComponentBuilder bind(TvApplication_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC: ViewC serves views that get their component from the activity rather
   * than from a fragment.
   */
  @dagger.Module(
      subcomponents = TvApplication_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * ViewComponentManager obtains ViewComponentBuilder through this binding and supplies the
     * View.
     */
    @Binds
    ViewComponentBuilder bind(TvApplication_HiltComponents.ViewC.Builder builder);
  }

  @dagger.Module(
      subcomponents = TvApplication_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Reached through the ViewWithFragmentComponentBuilderEntryPoint that FragmentC implements.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(
        TvApplication_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    /**
     * The View passed to this builder's view(...) setter becomes injectable in ViewC.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * FragmentEntryPoint gives a fragment its default view model factory, as ActivityEntryPoint does
   * for an activity. ViewWithFragmentComponentBuilderEntryPoint is how views inside this fragment
   * get their component.
   */
  @Subcomponent(
      modules = TvApplication_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Like ViewC's builder it takes the View, but the component it builds has FragmentC as parent.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Root component. The app-wide modules and the builders for the retained and service subtrees
   * are installed here. Its scope is the javax Singleton that the shared classes use. Workers,
   * receivers and RecordingService get their dependencies through the entry point interfaces listed below, by casting this
   * component. Removing one of those interfaces makes that class fail at runtime.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          DatabaseModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class,
          PlaybackModule.class,
          SessionModule.class,
          SettingsModule.class,
          TvApplication_HiltComponents.ActivityRetainedCBuilderModule.class,
          TvApplication_HiltComponents.ServiceCBuilderModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements TvApplication_GeneratedInjector,
      EpgSyncWorker.EpgSyncEntryPoint,
      RecordingAlarmReceiver.Deps,
      RecordingBootReceiver.Deps,
      ReminderAlarmReceiver.Deps,
      PlaylistSyncWorker.PlaylistSyncEntryPoint,
      TraktSyncWorker.TraktSyncEntryPoint,
      RecordingService.HiltDeps,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }
}
