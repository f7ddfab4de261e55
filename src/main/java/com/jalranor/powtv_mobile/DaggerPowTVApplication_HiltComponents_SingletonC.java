/*
 * Assembles the app's object graph for Hilt. SingletonCImpl keeps one provider per
 * application-wide object: four data stores, two OkHttpClient instances, the Retrofit services,
 * the app database and the repositories. The retained, activity, fragment, view, service and view
 * model components below it read those provider fields directly. Each provider is a
 * SwitchingProvider whose integer id picks a case in get(), and that case fetches its own
 * dependencies from other providers, so objects are built lazily, on first request, in the order
 * their constructors need them. Singleton providers are wrapped in DoubleCheck and return the same
 * instance after the first successful build, while view model providers construct a new view model
 * on every get(). Every builder needs its required argument before build(), and the view models
 * that take a SavedStateHandle read it from the ViewModelCImpl built for them.
 */
package com.jalranor.powtv_mobile;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.jalranor.powtv_mobile.data.api.SupabaseService;
import com.jalranor.powtv_mobile.data.api.TmdbApiService;
import com.jalranor.powtv_mobile.data.api.XtreamApiService;
import com.jalranor.powtv_mobile.data.auth.AuthRepository;
import com.jalranor.powtv_mobile.data.auth.VerificateurLiaisonCompte;
import com.jalranor.powtv_mobile.data.device.DeviceRepository;
import com.jalranor.powtv_mobile.data.download.DownloadRepository;
import com.jalranor.powtv_mobile.data.epg.EpgDao;
import com.jalranor.powtv_mobile.data.epg.EpgRepository;
import com.jalranor.powtv_mobile.data.local.AppDatabase;
import com.jalranor.powtv_mobile.data.local.PlaylistDao;
import com.jalranor.powtv_mobile.data.network.ResolveurDns;
import com.jalranor.powtv_mobile.data.parser.M3UParser;
import com.jalranor.powtv_mobile.data.playback.PlaybackRepository;
import com.jalranor.powtv_mobile.data.recording.RecordingRepository;
import com.jalranor.powtv_mobile.data.reminder.ReminderRepository;
import com.jalranor.powtv_mobile.data.repository.ActivateurDePlaylist;
import com.jalranor.powtv_mobile.data.repository.PlaylistMatcher;
import com.jalranor.powtv_mobile.data.repository.PlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.PlaylistSyncManager;
import com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository;
import com.jalranor.powtv_mobile.data.repository.TmdbRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.session.UserProfileRepository;
import com.jalranor.powtv_mobile.data.settings.SettingsRepository;
import com.jalranor.powtv_mobile.data.subtitle.OpenSubtitlesApiService;
import com.jalranor.powtv_mobile.data.subtitle.SubtitleRepository;
import com.jalranor.powtv_mobile.data.trakt.TraktApiService;
import com.jalranor.powtv_mobile.data.trakt.TraktOutboxRepository;
import com.jalranor.powtv_mobile.data.trakt.TraktRepository;
import com.jalranor.powtv_mobile.data.update.UpdateDownloader;
import com.jalranor.powtv_mobile.data.update.UpdateRepository;
import com.jalranor.powtv_mobile.di.DatabaseModule_ProvideAppDatabaseFactory;
import com.jalranor.powtv_mobile.di.DatabaseModule_ProvideEpgDaoFactory;
import com.jalranor.powtv_mobile.di.DatabaseModule_ProvidePlaylistDaoFactory;
import com.jalranor.powtv_mobile.di.NetworkModule_ProvideGsonFactory;
import com.jalranor.powtv_mobile.di.NetworkModule_ProvideMediaOkHttpClientFactory;
import com.jalranor.powtv_mobile.di.NetworkModule_ProvideOkHttpClientFactory;
import com.jalranor.powtv_mobile.di.NetworkModule_ProvideOpenSubtitlesApiServiceFactory;
import com.jalranor.powtv_mobile.di.NetworkModule_ProvideRetrofitFactory;
import com.jalranor.powtv_mobile.di.NetworkModule_ProvideSupabaseServiceFactory;
import com.jalranor.powtv_mobile.di.NetworkModule_ProvideTmdbApiServiceFactory;
import com.jalranor.powtv_mobile.di.NetworkModule_ProvideTraktApiServiceFactory;
import com.jalranor.powtv_mobile.di.NetworkModule_ProvideXtreamApiServiceFactory;
import com.jalranor.powtv_mobile.di.PlaybackModule_ProvidePlaybackDataStoreFactory;
import com.jalranor.powtv_mobile.di.SessionModule_ProvideSessionDataStoreFactory;
import com.jalranor.powtv_mobile.di.SettingsModule_ProvideSettingsDataStoreFactory;
import com.jalranor.powtv_mobile.di.SettingsModule_ProvideTmdbCacheDataStoreFactory;
import com.jalranor.powtv_mobile.ui.screens.category.CategoryGridViewModel;
import com.jalranor.powtv_mobile.ui.screens.category.CategoryGridViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.screens.category.CategoryGridViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.category.CategoryGridViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.downloads.DownloadsViewModel;
import com.jalranor.powtv_mobile.ui.screens.downloads.DownloadsViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.screens.downloads.DownloadsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.downloads.DownloadsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.main.MainViewModel;
import com.jalranor.powtv_mobile.ui.screens.main.MainViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.screens.main.MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.main.MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.movies.MoviesViewModel;
import com.jalranor.powtv_mobile.ui.screens.movies.MoviesViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.screens.movies.MoviesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.movies.MoviesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.player.PlayerViewModel;
import com.jalranor.powtv_mobile.ui.screens.player.PlayerViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.screens.player.PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.player.PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.series.SeriesViewModel;
import com.jalranor.powtv_mobile.ui.screens.series.SeriesViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.screens.series.SeriesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.series.SeriesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.settings.CategoryVisibilityViewModel;
import com.jalranor.powtv_mobile.ui.screens.settings.CategoryVisibilityViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.screens.settings.CategoryVisibilityViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.settings.CategoryVisibilityViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.settings.EditPlaylistViewModel;
import com.jalranor.powtv_mobile.ui.screens.settings.EditPlaylistViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.screens.settings.EditPlaylistViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.settings.EditPlaylistViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.tmdb.TmdbListViewModel;
import com.jalranor.powtv_mobile.ui.screens.tmdb.TmdbListViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.screens.tmdb.TmdbListViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.screens.tmdb.TmdbListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.AuthViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.AuthViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.EssaiViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.EssaiViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.EssaiViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.EssaiViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.FavoritesViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.FavoritesViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.FavoritesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.FavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.HistoryViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.HistoryViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.HistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.HistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.LanguageSelectViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.LanguageSelectViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.LanguageSelectViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.LanguageSelectViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.LicenseViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.LicenseViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.LicenseViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.LicenseViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.PairingViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.PairingViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.PairingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.PairingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.PlaylistSwitchViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.PlaylistSwitchViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.PlaylistSwitchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.PlaylistSwitchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileInfoEditViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileInfoEditViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileInfoEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileInfoEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileSelectionViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileSelectionViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.ProfileSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.SplashViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.SplashViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.SplashViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.SplashViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.TraktSheetViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.TraktSheetViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.TraktSheetViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.TraktSheetViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.UpdateViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.UpdateViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel;
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel_HiltModules;
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The outer holder has a private constructor, so it is never instantiated. Its only entry point is
 * the static builder(), and every component and builder lives in its nested classes.
 */
public final class DaggerPowTVApplication_HiltComponents_SingletonC {
  private DaggerPowTVApplication_HiltComponents_SingletonC() {
  }

  /**
   * Each call returns a fresh Builder. A typical chain is
   * builder().applicationContextModule(module).build(), which yields one SingletonCImpl. A second
   * chain on another builder would produce a separate SingletonCImpl with its own DoubleCheck
   * caches, so its repositories would be different objects from the first graph's.
   */
  public static Builder builder() {
    return new Builder(0);
  }

  /**
   * applicationContextModule must be set before build(). The setter rejects null with
   * NullPointerException, and a builder whose setter was never called fails in build(), where
   * Preconditions.checkBuilderRequirement throws IllegalStateException.
   */
  public static final class Builder {
    /**
     * This field stays null until the setter runs. build() hands it to SingletonCImpl, which keeps
     * it for every later Context or Application lookup made by the switching providers.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * The int argument is ignored, and this constructor only delegates to the private no-argument
     * one. builder() passes 0, as do the other callers of the int-taking builder constructors in
     * this class.
     */
    public Builder(int unused) {
      this();
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Objects.requireNonNull(applicationContextModule);
      return this;
    }

    /**
     * The declared return type is the component interface, but the object is a SingletonCImpl. Its
     * constructor creates all 36 application-wide providers at once without building any of the
     * objects behind them.
     */
    public PowTVApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Builds the view component that sits under a fragment. It carries the four enclosing
   * components, so the result can reach singleton, retained, activity and fragment scope. The
   * caller supplies only the View.
   */
  public static final class ViewWithFragmentCBuilder implements PowTVApplication_HiltComponents.ViewWithFragmentC.Builder {
    /**
     * The four parent references are set once by the constructor and passed unchanged to the
     * component at build time.
     */
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    /**
     * The View is required. The setter rejects null with NullPointerException, and build() fails
     * with IllegalStateException while this field is still null.
     */
    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    /**
     * The trailing int is ignored. FragmentCImpl.viewWithFragmentComponentBuilder is the caller
     * and passes 0.
     */
    public ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, int unused) {
      this(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Objects.requireNonNull(view);
      return this;
    }

    @Override
    public PowTVApplication_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // Each build creates a new ViewWithFragmentCImpl and nothing caches it, so two builds for
      // the same View give two distinct components with the same parents.
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Builds a view component directly under an activity, with no fragment in between.
   * ActivityCImpl.viewComponentBuilder creates it with that activity's own singleton, retained and
   * activity references.
   */
  public static final class ViewCBuilder implements PowTVApplication_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    /**
     * The View is required and follows the same rules as in the other builders: it is rejected
     * when null at the setter, and an unset field makes build() throw.
     */
    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    public ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, int unused) {
      this(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Objects.requireNonNull(view);
      return this;
    }

    @Override
    public PowTVApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      // Returns a new ViewCImpl on every build. The singleton, retained and activity components
      // are shared by reference, not rebuilt.
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Builds the per-view-model component. ActivityCImpl hands one out from
   * getViewModelComponentBuilder and another inside the factory from
   * getHiltInternalFactoryFactory. The caller supplies the SavedStateHandle and lifecycle of the
   * view model about to be created.
   */
  public static final class ViewModelCBuilder implements PowTVApplication_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Whatever handle is set here is the one that view models with a SavedStateHandle parameter
     * receive, through ViewModelCImpl.savedStateHandleOf. A handle from another view model would
     * therefore reach the wrong view model.
     */
    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    public ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, int unused) {
      this(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * The two setters can be called in either order, but both must be called before build().
     * Calling a setter again before build replaces the earlier value.
     */
    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Objects.requireNonNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Objects.requireNonNull(viewModelLifecycle);
      return this;
    }

    @Override
    public PowTVApplication_HiltComponents.ViewModelC build() {
      // A setter that was never called leaves its field null, and checkBuilderRequirement then
      // throws IllegalStateException before the ViewModelCImpl constructor runs.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // Every build creates a new ViewModelCImpl and, with it, a fresh set of 32
      // SwitchingProviders. The singleton and retained components are reused as they are.
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Builds the activity component. ActivityRetainedCImpl.activityComponentBuilder is the source,
   * so each activity component is tied to one retained component for its whole life.
   */
  public static final class ActivityCBuilder implements PowTVApplication_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * The activity is required. It is rejected when null at the setter and checked again in
     * build() before any component is created.
     */
    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    public ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, int unused) {
      this(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Objects.requireNonNull(activity);
      return this;
    }

    @Override
    public PowTVApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      // Creates a new ActivityCImpl on each build. The singleton and retained components passed in
      // are shared references, so every activity component under one retained component sees the
      // same retained lifecycle.
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Builds the fragment component. ActivityCImpl.fragmentComponentBuilder passes its own
   * references, so each fragment component sits under exactly that activity component.
   */
  public static final class FragmentCBuilder implements PowTVApplication_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    /**
     * The fragment is required and uses the same null handling as the other builders:
     * NullPointerException at the setter, IllegalStateException at build() if it was never set.
     */
    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    public FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl, int unused) {
      this(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Objects.requireNonNull(fragment);
      return this;
    }

    @Override
    public PowTVApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      // Each build gives a new FragmentCImpl under the same activity component. Several fragments
      // of one activity therefore share that activity's view model factory source.
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Component for a view inside a fragment. It declares no bindings or injection methods here and
   * keeps only references to its four parent components.
   */
  public static final class ViewWithFragmentCImpl extends PowTVApplication_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    public ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }
  }

  /**
   * Component for a view directly under an activity. Like ViewWithFragmentCImpl, it keeps only its
   * parent references and adds no injection methods.
   */
  public static final class ViewCImpl extends PowTVApplication_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    public ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  /**
   * Component created once per view model request. initialize assigns one SwitchingProvider per
   * view model class, and getHiltViewModelMap exposes them keyed by class name. Each provider
   * builds its view model from singleton providers plus, for some cases, this component's
   * SavedStateHandle.
   */
  public static final class ViewModelCImpl extends PowTVApplication_HiltComponents.ViewModelC {
    /**
     * Held so that savedStateHandleOf can pass it to the five cases that take a handle:
     * CategoryGridViewModel (1), CategoryVisibilityViewModel (2), DetailsViewModel (3),
     * PlayerViewModel (19) and TmdbListViewModel (28).
     */
    private final SavedStateHandle savedStateHandle;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * This self reference is handed to each SwitchingProvider, so its get() can reach
     * savedStateHandleOf for this particular component.
     */
    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Raw Provider fields, one per view model. None is wrapped in DoubleCheck, so each get()
     * constructs a new view model, and this component keeps no built view model.
     */
    Provider authViewModelProvider;

    Provider categoryGridViewModelProvider;

    Provider categoryVisibilityViewModelProvider;

    Provider detailsViewModelProvider;

    Provider downloadsViewModelProvider;

    Provider editPlaylistViewModelProvider;

    Provider essaiViewModelProvider;

    Provider favoritesViewModelProvider;

    Provider globalPlayerViewModelProvider;

    Provider historyViewModelProvider;

    Provider homeViewModelProvider;

    Provider languageSelectViewModelProvider;

    Provider licenseViewModelProvider;

    Provider liveTvViewModelProvider;

    Provider loginViewModelProvider;

    Provider mainViewModelProvider;

    Provider moviesViewModelProvider;

    /**
     * Serves the MoviesViewModel in ui.viewmodel (id 17), while moviesViewModelProvider serves the
     * one in screens.movies (id 16). The two classes share a simple name but are different types
     * with different constructors.
     */
    Provider moviesViewModelProvider2;

    Provider pairingViewModelProvider;

    Provider playerViewModelProvider;

    Provider playlistSwitchViewModelProvider;

    Provider profileInfoEditViewModelProvider;

    Provider profileSelectionViewModelProvider;

    Provider searchViewModelProvider;

    Provider seriesViewModelProvider;

    /**
     * Serves the SeriesViewModel in ui.viewmodel (id 25), while seriesViewModelProvider serves the
     * screens.series class (id 24).
     */
    Provider seriesViewModelProvider2;

    Provider settingsViewModelProvider;

    Provider splashViewModelProvider;

    Provider tmdbListViewModelProvider;

    Provider traktSheetViewModelProvider;

    Provider updateViewModelProvider;

    Provider whoIsWatchingViewModelProvider;

    /**
     * The handle is stored before initialize runs. The order is not strictly needed, because
     * SwitchingProvider reads the field only inside get(), after construction has finished.
     */
    public ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      initialize(savedStateHandleParam, viewModelLifecycleParam);
    }

    /**
     * Static accessor used inside SwitchingProvider.get. It returns the same handle for every view
     * model built through this component instance.
     */
    public static SavedStateHandle savedStateHandleOf(ViewModelCImpl impl) {
      return impl.savedStateHandle;
    }

    /**
     * Nothing is constructed here, because each provider only records its id. Ids 0 to 31 follow
     * the alphabetical order of the view model simple names and are the case numbers in
     * SwitchingProvider.get. If a field were paired with the wrong id, it would hand out a
     * different view model under that key, and nothing in this class would detect the mismatch.
     */
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.authViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.categoryGridViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.categoryVisibilityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.detailsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.downloadsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.editPlaylistViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.essaiViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.favoritesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.globalPlayerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.historyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.homeViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.languageSelectViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.licenseViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.liveTvViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.loginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.mainViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.moviesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.moviesViewModelProvider2 = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.pairingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.playerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.playlistSwitchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.profileInfoEditViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.profileSelectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.searchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.seriesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
      this.seriesViewModelProvider2 = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.splashViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.tmdbListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
      this.traktSheetViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
      this.updateViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
      this.whoIsWatchingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 31);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // The 32 given to builderWithExpectedSize tracks the number of put(...) calls below, one for
      // each view model id 0 to 31. Adding or removing a view model means changing both literals, the
      // fields, the ids in initialize, the cases in SwitchingProvider.get and getViewModelKeys in
      // ActivityCImpl together.
      ImmutableMap.Builder<String, javax.inject.Provider<ViewModel>> mapBuilder = ImmutableMap.builderWithExpectedSize(32);
      // Keys are the lazyClassKeyName strings of each view model's binds key class, so the map can
      // be built without loading the view model classes themselves.
      mapBuilder.put(AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, authViewModelProvider);
      mapBuilder.put(CategoryGridViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, categoryGridViewModelProvider);
      mapBuilder.put(CategoryVisibilityViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, categoryVisibilityViewModelProvider);
      mapBuilder.put(DetailsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, detailsViewModelProvider);
      mapBuilder.put(DownloadsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, downloadsViewModelProvider);
      mapBuilder.put(EditPlaylistViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, editPlaylistViewModelProvider);
      mapBuilder.put(EssaiViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, essaiViewModelProvider);
      mapBuilder.put(FavoritesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, favoritesViewModelProvider);
      mapBuilder.put(GlobalPlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, globalPlayerViewModelProvider);
      mapBuilder.put(HistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, historyViewModelProvider);
      mapBuilder.put(HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, homeViewModelProvider);
      mapBuilder.put(LanguageSelectViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, languageSelectViewModelProvider);
      mapBuilder.put(LicenseViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, licenseViewModelProvider);
      mapBuilder.put(LiveTvViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, liveTvViewModelProvider);
      mapBuilder.put(LoginViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, loginViewModelProvider);
      mapBuilder.put(MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, mainViewModelProvider);
      // The short name here is the screens.movies key class imported at the top, and the next line
      // names the ui.viewmodel one in full. If their two lazyClassKeyName strings were equal,
      // mapBuilder.build() would throw IllegalArgumentException for the duplicate key.
      mapBuilder.put(MoviesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, moviesViewModelProvider);
      mapBuilder.put(com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, moviesViewModelProvider2);
      mapBuilder.put(PairingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, pairingViewModelProvider);
      mapBuilder.put(PlayerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, playerViewModelProvider);
      mapBuilder.put(PlaylistSwitchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, playlistSwitchViewModelProvider);
      mapBuilder.put(ProfileInfoEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, profileInfoEditViewModelProvider);
      mapBuilder.put(ProfileSelectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, profileSelectionViewModelProvider);
      mapBuilder.put(SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, searchViewModelProvider);
      mapBuilder.put(SeriesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, seriesViewModelProvider);
      // As with MoviesViewModel, the fully qualified ui.viewmodel key sits next to the imported
      // screens.series key, and only distinct key strings let build() succeed.
      mapBuilder.put(com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, seriesViewModelProvider2);
      mapBuilder.put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, settingsViewModelProvider);
      mapBuilder.put(SplashViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, splashViewModelProvider);
      mapBuilder.put(TmdbListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, tmdbListViewModelProvider);
      mapBuilder.put(TraktSheetViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, traktSheetViewModelProvider);
      mapBuilder.put(UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, updateViewModelProvider);
      mapBuilder.put(WhoIsWatchingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, whoIsWatchingViewModelProvider);
      // The map is rebuilt on every call of getHiltViewModelMap, so a duplicate key would surface
      // when the map is first requested, not when the component is created.
      ImmutableMap<String, javax.inject.Provider<ViewModel>> map = mapBuilder.build();
      // Wraps the string-keyed map so callers can look it up by Class, the declared key type. The
      // provider objects are the same ones stored in the fields.
      return LazyClassKeyMap.of(map);
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // This returns the empty map whatever view models are registered. No assisted entries are
      // added anywhere in this class.
      return ImmutableMap.of();
    }

    /**
     * A single class serves all 32 view model bindings. The id chosen in initialize picks the
     * case, and every case reads its dependencies from the singleton component at the moment get()
     * runs.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Fixed at construction. initialize assigns only the values 0 to 31, and any other value
       * reaches the default branch.
       */
      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Repository arguments come from DoubleCheck-wrapped singleton providers, so two view
        // models built here receive the same repository objects. Only the view model itself is new
        // on each call.
        switch (id) {
          case 0: // com.jalranor.powtv_mobile.ui.viewmodel.AuthViewModel
          // AuthViewModel needs only AuthRepository. Its first get() on a cold graph still builds
          // DeviceRepository, SupabaseService, UserProfileRepository and SessionRepository,
          // because the singleton AuthRepository case reads them.
          return (T) new AuthViewModel((AuthRepository) singletonCImpl.authRepositoryProvider.get());

          case 1: // com.jalranor.powtv_mobile.ui.screens.category.CategoryGridViewModel
          // The handle comes from the ViewModelCImpl that owns this provider, that is, the one
          // built for this very view model request.
          return (T) new CategoryGridViewModel(ViewModelCImpl.savedStateHandleOf(viewModelCImpl), (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get(), (SessionRepository) singletonCImpl.sessionRepositoryProvider.get());

          case 2: // com.jalranor.powtv_mobile.ui.screens.settings.CategoryVisibilityViewModel
          return (T) new CategoryVisibilityViewModel(ViewModelCImpl.savedStateHandleOf(viewModelCImpl), (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get());

          case 3: // com.jalranor.powtv_mobile.ui.viewmodel.DetailsViewModel
          // Takes seven arguments: the handle plus six singleton repositories. PlaylistRepository
          // is the heaviest of them and, on first use, pulls in the Xtream service, both HTTP
          // clients, the database, PlaylistSyncManager and PlaylistMatcher.
          return (T) new DetailsViewModel(ViewModelCImpl.savedStateHandleOf(viewModelCImpl), (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (SessionRepository) singletonCImpl.sessionRepositoryProvider.get(), (TmdbRepository) singletonCImpl.tmdbRepositoryProvider.get(), (PlaybackRepository) singletonCImpl.playbackRepositoryProvider.get(), (TraktRepository) singletonCImpl.traktRepositoryProvider.get(), (DownloadRepository) singletonCImpl.downloadRepositoryProvider.get());

          case 4: // com.jalranor.powtv_mobile.ui.screens.downloads.DownloadsViewModel
          // DownloadRepository needs only the Context, so on a cold graph this view model builds
          // nothing beyond that one repository.
          return (T) new DownloadsViewModel((DownloadRepository) singletonCImpl.downloadRepositoryProvider.get());

          case 5: { // com.jalranor.powtv_mobile.ui.screens.settings.EditPlaylistViewModel
            // checkNotNullFromProvides throws NullPointerException if the module yields a null
            // Context, so the view model constructor never receives null here. The same pair of
            // lines recurs in every view model case that takes a Context.
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // Receives both PlaylistRepository and XtreamApiService. The repository holds the same
            // Xtream service instance, because singleton case 18 reads it from the same cached
            // provider.
            return (T) new EditPlaylistViewModel(context, (SessionRepository) singletonCImpl.sessionRepositoryProvider.get(), (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (SupabasePlaylistRepository) singletonCImpl.supabasePlaylistRepositoryProvider.get(), (PlaybackRepository) singletonCImpl.playbackRepositoryProvider.get(), (XtreamApiService) singletonCImpl.provideXtreamApiServiceProvider.get());
          }

          case 6: // com.jalranor.powtv_mobile.ui.viewmodel.EssaiViewModel
          // Only DeviceRepository is needed, but on a cold graph that single get() still builds
          // the whole network chain behind SupabaseService.
          return (T) new EssaiViewModel((DeviceRepository) singletonCImpl.deviceRepositoryProvider.get());

          case 7: // com.jalranor.powtv_mobile.ui.viewmodel.FavoritesViewModel
          return (T) new FavoritesViewModel((PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get());

          case 8: { // com.jalranor.powtv_mobile.ui.viewmodel.GlobalPlayerViewModel
            // Dependencies are fetched into locals in constructor order. That also fixes
            // evaluation order, so on a cold graph PlaybackRepository is built before
            // PlaylistRepository. Reordering these lines changes only construction order, not
            // which instances are passed.
            PlaybackRepository playbackRepository = (PlaybackRepository) singletonCImpl.playbackRepositoryProvider.get();
            PlaylistRepository playlistRepository = (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get();
            SessionRepository sessionRepository = (SessionRepository) singletonCImpl.sessionRepositoryProvider.get();
            SettingsRepository settingsRepository = (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get();
            SubtitleRepository subtitleRepository = (SubtitleRepository) singletonCImpl.subtitleRepositoryProvider.get();
            TraktRepository traktRepository = (TraktRepository) singletonCImpl.traktRepositoryProvider.get();
            TmdbRepository tmdbRepository = (TmdbRepository) singletonCImpl.tmdbRepositoryProvider.get();
            // M3UParser is constructed directly with new rather than through a provider. Each
            // GlobalPlayerViewModel therefore gets its own parser, while every other argument is a
            // shared singleton.
            M3UParser m3uParser = new M3UParser();
            RecordingRepository recordingRepository = (RecordingRepository) singletonCImpl.recordingRepositoryProvider.get();
            // Both clients have type OkHttpClient. The general one (id 4) must come before the
            // media one (id 17) in the constructor call, and swapping the two locals would still
            // compile.
            OkHttpClient okHttpClient = (OkHttpClient) singletonCImpl.provideOkHttpClientProvider.get();
            OkHttpClient mediaOkHttpClient = (OkHttpClient) singletonCImpl.provideMediaOkHttpClientProvider.get();
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // Context is the last of twelve arguments here, unlike EditPlaylistViewModel and
            // HomeViewModel, where it comes first. Each call matches its own constructor's order.
            return (T) new GlobalPlayerViewModel(playbackRepository, playlistRepository, sessionRepository, settingsRepository, subtitleRepository, traktRepository, tmdbRepository, m3uParser, recordingRepository, okHttpClient, mediaOkHttpClient, context);
          }

          case 9: // com.jalranor.powtv_mobile.ui.viewmodel.HistoryViewModel
          return (T) new HistoryViewModel((PlaybackRepository) singletonCImpl.playbackRepositoryProvider.get(), (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get());

          case 10: { // com.jalranor.powtv_mobile.ui.viewmodel.HomeViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // Nine arguments: Context first, then eight singletons. They include EpgRepository,
            // whose singleton case also builds the app database and reads the EPG DAO from it.
            return (T) new HomeViewModel(context, (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (TmdbRepository) singletonCImpl.tmdbRepositoryProvider.get(), (PlaybackRepository) singletonCImpl.playbackRepositoryProvider.get(), (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get(), (SessionRepository) singletonCImpl.sessionRepositoryProvider.get(), (EpgRepository) singletonCImpl.epgRepositoryProvider.get(), (TraktRepository) singletonCImpl.traktRepositoryProvider.get(), (UserProfileRepository) singletonCImpl.userProfileRepositoryProvider.get());
          }

          case 11: // com.jalranor.powtv_mobile.ui.viewmodel.LanguageSelectViewModel
          return (T) new LanguageSelectViewModel((SettingsRepository) singletonCImpl.settingsRepositoryProvider.get());

          case 12: // com.jalranor.powtv_mobile.ui.viewmodel.LicenseViewModel
          // LicenseViewModel gets DeviceRepository and AuthRepository. The Auth case also reads
          // the same DeviceRepository, so both arguments refer to one device object.
          return (T) new LicenseViewModel((DeviceRepository) singletonCImpl.deviceRepositoryProvider.get(), (AuthRepository) singletonCImpl.authRepositoryProvider.get());

          case 13: // com.jalranor.powtv_mobile.ui.viewmodel.LiveTvViewModel
          // LiveTvViewModel receives the Application that provideApplication derives from the
          // module's Context, not the Context itself. The ui.viewmodel MoviesViewModel and
          // SeriesViewModel (cases 17 and 25) do the same, while the other view models take the
          // Context.
          return (T) new LiveTvViewModel((PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get(), (EpgRepository) singletonCImpl.epgRepositoryProvider.get(), (SessionRepository) singletonCImpl.sessionRepositoryProvider.get(), (PlaybackRepository) singletonCImpl.playbackRepositoryProvider.get(), (RecordingRepository) singletonCImpl.recordingRepositoryProvider.get(), (ReminderRepository) singletonCImpl.reminderRepositoryProvider.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(SingletonCImpl.applicationContextModuleOf(singletonCImpl)));

          case 14: // com.jalranor.powtv_mobile.ui.viewmodel.LoginViewModel
          // LoginViewModel uses both PlaylistRepository and SupabasePlaylistRepository. The latter
          // holds the same PlaylistRepository singleton (singleton case 30), so both paths act on
          // one repository object.
          return (T) new LoginViewModel((PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (SessionRepository) singletonCImpl.sessionRepositoryProvider.get(), (SupabasePlaylistRepository) singletonCImpl.supabasePlaylistRepositoryProvider.get(), (DeviceRepository) singletonCImpl.deviceRepositoryProvider.get(), (AuthRepository) singletonCImpl.authRepositoryProvider.get(), (TmdbRepository) singletonCImpl.tmdbRepositoryProvider.get(), (UserProfileRepository) singletonCImpl.userProfileRepositoryProvider.get());

          case 15: // com.jalranor.powtv_mobile.ui.screens.main.MainViewModel
          // ActivateurDePlaylist is built from PlaylistRepository and TmdbRepository (singleton
          // case 33). MainViewModel, PlaylistSwitchViewModel, SettingsViewModel and
          // WhoIsWatchingViewModel all reach that same instance.
          return (T) new MainViewModel((SessionRepository) singletonCImpl.sessionRepositoryProvider.get(), (TraktRepository) singletonCImpl.traktRepositoryProvider.get(), (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (ActivateurDePlaylist) singletonCImpl.activateurDePlaylistProvider.get());

          case 16: { // com.jalranor.powtv_mobile.ui.screens.movies.MoviesViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // This is the screens.movies MoviesViewModel: Context first, seven arguments in all,
            // TmdbRepository included. Case 17 builds the other MoviesViewModel with the
            // Application last and no TmdbRepository.
            return (T) new MoviesViewModel(context, (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (TmdbRepository) singletonCImpl.tmdbRepositoryProvider.get(), (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get(), (PlaybackRepository) singletonCImpl.playbackRepositoryProvider.get(), (SessionRepository) singletonCImpl.sessionRepositoryProvider.get(), (TraktRepository) singletonCImpl.traktRepositoryProvider.get());
          }

          case 17: // com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel
          // The fully qualified name selects the ui.viewmodel class, because the simple name
          // MoviesViewModel in this class refers to the imported screens.movies type.
          return (T) new com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel((PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get(), (SessionRepository) singletonCImpl.sessionRepositoryProvider.get(), (PlaybackRepository) singletonCImpl.playbackRepositoryProvider.get(), (TraktRepository) singletonCImpl.traktRepositoryProvider.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(SingletonCImpl.applicationContextModuleOf(singletonCImpl)));

          case 18: // com.jalranor.powtv_mobile.ui.viewmodel.PairingViewModel
          // PairingViewModel takes SupabaseService itself next to four repositories that also use
          // it. All of them share the one instance built by singleton case 2.
          return (T) new PairingViewModel((SupabaseService) singletonCImpl.provideSupabaseServiceProvider.get(), (DeviceRepository) singletonCImpl.deviceRepositoryProvider.get(), (AuthRepository) singletonCImpl.authRepositoryProvider.get(), (UserProfileRepository) singletonCImpl.userProfileRepositoryProvider.get(), (SupabasePlaylistRepository) singletonCImpl.supabasePlaylistRepositoryProvider.get());

          case 19: // com.jalranor.powtv_mobile.ui.screens.player.PlayerViewModel
          // The SavedStateHandle is the last of five arguments here, after four singleton
          // repositories, which differs from cases 1, 2, 3 and 28, where it comes first.
          return (T) new PlayerViewModel((PlaybackRepository) singletonCImpl.playbackRepositoryProvider.get(), (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (SessionRepository) singletonCImpl.sessionRepositoryProvider.get(), (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get(), ViewModelCImpl.savedStateHandleOf(viewModelCImpl));

          case 20: // com.jalranor.powtv_mobile.ui.viewmodel.PlaylistSwitchViewModel
          // PlaylistSwitchViewModel gets the session and user profile repositories plus the shared
          // ActivateurDePlaylist. On a cold graph, that activator pulls in the playlist and TMDB
          // chains.
          return (T) new PlaylistSwitchViewModel((SessionRepository) singletonCImpl.sessionRepositoryProvider.get(), (UserProfileRepository) singletonCImpl.userProfileRepositoryProvider.get(), (ActivateurDePlaylist) singletonCImpl.activateurDePlaylistProvider.get());

          case 21: { // com.jalranor.powtv_mobile.ui.viewmodel.ProfileInfoEditViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // Eight arguments with Context first. It combines the Xtream service with the
            // playlist, EPG and playback repositories, and PlaylistRepository holds that same
            // Xtream service instance.
            return (T) new ProfileInfoEditViewModel(context, (SessionRepository) singletonCImpl.sessionRepositoryProvider.get(), (SupabasePlaylistRepository) singletonCImpl.supabasePlaylistRepositoryProvider.get(), (XtreamApiService) singletonCImpl.provideXtreamApiServiceProvider.get(), (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get(), (PlaybackRepository) singletonCImpl.playbackRepositoryProvider.get(), (EpgRepository) singletonCImpl.epgRepositoryProvider.get());
          }

          case 22: { // com.jalranor.powtv_mobile.ui.viewmodel.ProfileSelectionViewModel
            // The locals keep the argument order explicit. The Context is fetched last and goes
            // last in the constructor call.
            SessionRepository sessionRepository = (SessionRepository) singletonCImpl.sessionRepositoryProvider.get();
            PlaylistRepository playlistRepository = (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get();
            TmdbRepository tmdbRepository = (TmdbRepository) singletonCImpl.tmdbRepositoryProvider.get();
            PlaybackRepository playbackRepository = (PlaybackRepository) singletonCImpl.playbackRepositoryProvider.get();
            SupabasePlaylistRepository supabasePlaylistRepository = (SupabasePlaylistRepository) singletonCImpl.supabasePlaylistRepositoryProvider.get();
            UserProfileRepository userProfileRepository = (UserProfileRepository) singletonCImpl.userProfileRepositoryProvider.get();
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            return (T) new ProfileSelectionViewModel(sessionRepository, playlistRepository, tmdbRepository, playbackRepository, supabasePlaylistRepository, userProfileRepository, context);
          }

          case 23: // com.jalranor.powtv_mobile.ui.viewmodel.SearchViewModel
          return (T) new SearchViewModel((PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get(), (SessionRepository) singletonCImpl.sessionRepositoryProvider.get());

          case 24: { // com.jalranor.powtv_mobile.ui.screens.series.SeriesViewModel
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // This is the screens.series SeriesViewModel: Context first, TmdbRepository included.
            // Case 25 builds the ui.viewmodel class with the Application last and no
            // TmdbRepository.
            return (T) new SeriesViewModel(context, (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (TmdbRepository) singletonCImpl.tmdbRepositoryProvider.get(), (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get(), (PlaybackRepository) singletonCImpl.playbackRepositoryProvider.get(), (SessionRepository) singletonCImpl.sessionRepositoryProvider.get(), (TraktRepository) singletonCImpl.traktRepositoryProvider.get());
          }

          case 25: // com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel
          return (T) new com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel((PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get(), (SessionRepository) singletonCImpl.sessionRepositoryProvider.get(), (PlaybackRepository) singletonCImpl.playbackRepositoryProvider.get(), (TraktRepository) singletonCImpl.traktRepositoryProvider.get(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(SingletonCImpl.applicationContextModuleOf(singletonCImpl)));

          case 26: { // com.jalranor.powtv_mobile.ui.viewmodel.SettingsViewModel
            // SettingsViewModel has the widest dependency list here: thirteen singletons plus
            // Context. It receives ResolveurDns directly as well as through the HTTP clients
            // inside other repositories. Its own dependencies do not reach AuthRepository,
            // ReminderRepository, SupabasePlaylistRepository, VerificateurLiaisonCompte or the two
            // update classes.
            PlaylistRepository playlistRepository = (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get();
            SessionRepository sessionRepository = (SessionRepository) singletonCImpl.sessionRepositoryProvider.get();
            SettingsRepository settingsRepository = (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get();
            EpgRepository epgRepository = (EpgRepository) singletonCImpl.epgRepositoryProvider.get();
            PlaybackRepository playbackRepository = (PlaybackRepository) singletonCImpl.playbackRepositoryProvider.get();
            DownloadRepository downloadRepository = (DownloadRepository) singletonCImpl.downloadRepositoryProvider.get();
            DeviceRepository deviceRepository = (DeviceRepository) singletonCImpl.deviceRepositoryProvider.get();
            SubtitleRepository subtitleRepository = (SubtitleRepository) singletonCImpl.subtitleRepositoryProvider.get();
            TraktRepository traktRepository = (TraktRepository) singletonCImpl.traktRepositoryProvider.get();
            RecordingRepository recordingRepository = (RecordingRepository) singletonCImpl.recordingRepositoryProvider.get();
            UserProfileRepository userProfileRepository = (UserProfileRepository) singletonCImpl.userProfileRepositoryProvider.get();
            ResolveurDns resolveurDns = (ResolveurDns) singletonCImpl.resolveurDnsProvider.get();
            ActivateurDePlaylist activateurDePlaylist = (ActivateurDePlaylist) singletonCImpl.activateurDePlaylistProvider.get();
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            return (T) new SettingsViewModel(playlistRepository, sessionRepository, settingsRepository, epgRepository, playbackRepository, downloadRepository, deviceRepository, subtitleRepository, traktRepository, recordingRepository, userProfileRepository, resolveurDns, activateurDePlaylist, context);
          }

          case 27: // com.jalranor.powtv_mobile.ui.viewmodel.SplashViewModel
          // SplashViewModel needs AuthRepository, SupabasePlaylistRepository and
          // UserProfileRepository together. Singleton case 30 reads PlaylistRepository, so
          // building a splash view model on a cold graph also builds the whole playlist chain.
          return (T) new SplashViewModel((SessionRepository) singletonCImpl.sessionRepositoryProvider.get(), (DeviceRepository) singletonCImpl.deviceRepositoryProvider.get(), (AuthRepository) singletonCImpl.authRepositoryProvider.get(), (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get(), (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (SupabasePlaylistRepository) singletonCImpl.supabasePlaylistRepositoryProvider.get(), (UserProfileRepository) singletonCImpl.userProfileRepositoryProvider.get());

          case 28: // com.jalranor.powtv_mobile.ui.screens.tmdb.TmdbListViewModel
          // The handle comes first, then four singletons. TmdbRepository here is the same instance
          // that ActivateurDePlaylist and the other TMDB-using view models hold.
          return (T) new TmdbListViewModel(ViewModelCImpl.savedStateHandleOf(viewModelCImpl), (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (TmdbRepository) singletonCImpl.tmdbRepositoryProvider.get(), (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get(), (SessionRepository) singletonCImpl.sessionRepositoryProvider.get());

          case 29: // com.jalranor.powtv_mobile.ui.viewmodel.TraktSheetViewModel
          // TraktRepository depends on the Trakt API service, SettingsRepository and the outbox
          // repository (singleton case 22), so this view model does not build the playlist chain
          // through that argument.
          return (T) new TraktSheetViewModel((TraktRepository) singletonCImpl.traktRepositoryProvider.get(), (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (TmdbRepository) singletonCImpl.tmdbRepositoryProvider.get());

          case 30: // com.jalranor.powtv_mobile.ui.viewmodel.UpdateViewModel
          // Among the bindings here, only this view model reads the update providers, so
          // UpdateRepository and UpdateDownloader are built on its first creation.
          return (T) new UpdateViewModel((UpdateRepository) singletonCImpl.updateRepositoryProvider.get(), (UpdateDownloader) singletonCImpl.updateDownloaderProvider.get(), (SupabasePlaylistRepository) singletonCImpl.supabasePlaylistRepositoryProvider.get());

          case 31: { // com.jalranor.powtv_mobile.ui.viewmodel.WhoIsWatchingViewModel
            // Six singletons, then Context. ActivateurDePlaylist and SupabasePlaylistRepository
            // both hold PlaylistRepository, so all three arguments act on one playlist repository.
            UserProfileRepository userProfileRepository = (UserProfileRepository) singletonCImpl.userProfileRepositoryProvider.get();
            SessionRepository sessionRepository = (SessionRepository) singletonCImpl.sessionRepositoryProvider.get();
            PlaylistRepository playlistRepository = (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get();
            PlaybackRepository playbackRepository = (PlaybackRepository) singletonCImpl.playbackRepositoryProvider.get();
            SupabasePlaylistRepository supabasePlaylistRepository = (SupabasePlaylistRepository) singletonCImpl.supabasePlaylistRepositoryProvider.get();
            ActivateurDePlaylist activateurDePlaylist = (ActivateurDePlaylist) singletonCImpl.activateurDePlaylistProvider.get();
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            return (T) new WhoIsWatchingViewModel(userProfileRepository, sessionRepository, playlistRepository, playbackRepository, supabasePlaylistRepository, activateurDePlaylist, context);
          }

          // Any id outside 0 to 31 throws AssertionError with that id. initialize assigns only
          // those ids, so reaching this branch means a provider was created with a number that has
          // no case.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builds the retained component that Hilt keeps across an activity's configuration changes.
   * SingletonCImpl.retainedComponentBuilder hands it out, and the caller must supply the
   * SavedStateHandleHolder.
   */
  public static final class ActivityRetainedCBuilder implements PowTVApplication_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    public ActivityRetainedCBuilder(SingletonCImpl singletonCImpl, int unused) {
      this(singletonCImpl);
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Objects.requireNonNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public PowTVApplication_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      // Each build creates a new retained component with its own cached lifecycle provider.
      // Activity and view model builders made from it keep pointing back to this one retained
      // component.
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Builds the service component, obtained from SingletonCImpl.serviceComponentBuilder. The
   * Service must be set before build(), or build() throws IllegalStateException.
   */
  public static final class ServiceCBuilder implements PowTVApplication_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    public ServiceCBuilder(SingletonCImpl singletonCImpl, int unused) {
      this(singletonCImpl);
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Objects.requireNonNull(service);
      return this;
    }

    @Override
    public PowTVApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      // Returns a new ServiceCImpl on each build. It hangs directly under the singleton, with no
      // activity or retained component in between.
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Retained component: it owns a cached lifecycle object and hands out activity and view model
   * builders that all point back to it.
   */
  public static final class ActivityRetainedCImpl extends PowTVApplication_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Because this provider is DoubleCheck-wrapped, getActivityRetainedLifecycle returns the same
     * RetainedLifecycleImpl every time within one retained component, and a new retained component
     * gets a new one.
     */
    Provider provideActivityRetainedLifecycleProvider;

    public ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;
      initialize(savedStateHandleHolderParam);
    }

    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // The one case below supplies the lifecycle object. Unlike the view model providers, it
      // passes through DoubleCheck.provider before being stored.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<RetainedLifecycleImpl>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call returns a new builder tied to this retained component. The 0 is the ignored int
      // of the builder's public constructor.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl, 0);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The value built by case 0 is a RetainedLifecycleImpl but is cast here to
      // ActivityRetainedLifecycle, which RetainedLifecycleImpl implements.
      return (ActivityRetainedLifecycle) provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Uses the same id switch as the other SwitchingProvider classes but has a single case, id 0.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0:
          // Creates a new RetainedLifecycleImpl on every call. Sharing comes only from the
          // DoubleCheck wrapper set up in initialize.
          return (T) new RetainedLifecycleImpl();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Activity component: it injects MainActivity's fields, supplies the view model factory and key
   * map, and creates fragment, view and view model builders that keep pointing at this activity
   * and its retained component.
   */
  public static final class ActivityCImpl extends PowTVApplication_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    public ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // Delegates to the private helper, which sets the fields on the given instance and returns
      // that same instance.
      injectMainActivity2(mainActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // The key map is rebuilt on every call, and the ViewModelCBuilder is handed over unbuilt. No
      // view model component exists until its setters are called and build() runs.
      Map viewModelKeys = getViewModelKeys();
      ViewModelCBuilder builder = new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl, 0);
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(viewModelKeys, builder);
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Uses each view model's KeyModule key class, not the BindsModule key that
      // getHiltViewModelMap uses. A view model listed here with no provider in that map would have
      // nothing to build it.
      ImmutableMap.Builder<String, Boolean> mapBuilder = ImmutableMap.builderWithExpectedSize(32);
      // Each value is whatever the view model's KeyModule.provide() returns, stored as returned,
      // and the key strings come from the matching lazyClassKeyName constants.
      mapBuilder.put(AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AuthViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(CategoryGridViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CategoryGridViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(CategoryVisibilityViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CategoryVisibilityViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(DetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DetailsViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(DownloadsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DownloadsViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(EditPlaylistViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, EditPlaylistViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(EssaiViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, EssaiViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(FavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FavoritesViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(GlobalPlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, GlobalPlayerViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(HistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HistoryViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(HomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HomeViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(LanguageSelectViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LanguageSelectViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(LicenseViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LicenseViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(LiveTvViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LiveTvViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LoginViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MainViewModel_HiltModules.KeyModule.provide());
      // Both MoviesViewModel classes appear here too, each under the key class from its own
      // package, matching the two Movies entries in getHiltViewModelMap.
      mapBuilder.put(MoviesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MoviesViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, com.jalranor.powtv_mobile.ui.viewmodel.MoviesViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(PairingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PairingViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(PlayerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PlayerViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(PlaylistSwitchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PlaylistSwitchViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(ProfileInfoEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileInfoEditViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(ProfileSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileSelectionViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SearchViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(SeriesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SeriesViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, com.jalranor.powtv_mobile.ui.viewmodel.SeriesViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SettingsViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(SplashViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SplashViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(TmdbListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TmdbListViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(TraktSheetViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TraktSheetViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UpdateViewModel_HiltModules.KeyModule.provide());
      mapBuilder.put(WhoIsWatchingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WhoIsWatchingViewModel_HiltModules.KeyModule.provide());
      ImmutableMap<String, Boolean> map = mapBuilder.build();
      return LazyClassKeyMap.of(map);
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // This path is separate from getHiltInternalFactoryFactory. It returns another new builder
      // with the same parents, not the one held by that factory.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl, 0);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Fragment builders get this activity component as parent, which is how FragmentCImpl can
      // forward view model factory requests back here.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, 0);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, 0);
    }

    /**
     * All three values come from DoubleCheck-wrapped singleton providers, so MainActivity holds
     * the same SettingsRepository, SessionRepository and DeviceRepository objects that view models
     * receive. On a cold graph the first injection builds them, and DeviceRepository pulls in the
     * network stack.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectSettingsRepository(instance, (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get());
      MainActivity_MembersInjector.injectSessionRepository(instance, (SessionRepository) singletonCImpl.sessionRepositoryProvider.get());
      MainActivity_MembersInjector.injectDeviceRepository(instance, (DeviceRepository) singletonCImpl.deviceRepositoryProvider.get());
      return instance;
    }
  }

  /**
   * Fragment component: it has no view model map of its own and uses its activity's. It can also
   * create builders for views inside the fragment.
   */
  public static final class FragmentCImpl extends PowTVApplication_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    public FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Forwards to the activity component, so a fragment's view model factory uses the same keys
      // and parents as its activity's. Each call still creates a new factory and builder inside
      // ActivityCImpl.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, 0);
    }
  }

  /**
   * Service component holding only the singleton reference. It adds no bindings or injection
   * methods here.
   */
  public static final class ServiceCImpl extends PowTVApplication_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    public ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;
    }
  }

  /**
   * This holds the application-wide bindings, one provider field per binding, each passed through
   * DoubleCheck.provider. The other components read these fields directly, so every view model,
   * activity injection and accessor below goes through the same providers.
   */
  public static final class SingletonCImpl extends PowTVApplication_HiltComponents.SingletonC {
    /**
     * Kept for the component's lifetime. Every Context and Application lookup in the singleton and
     * view model switching providers reaches it through applicationContextModuleOf.
     */
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * These fields stay null until initialize assigns them. initialize runs from the constructor
     * and calls no get(), so no provider can be read before all of them are set.
     */
    Provider provideGsonProvider;

    /**
     * There are four DataStore<Preferences> fields: settings (id 7), session (8), playback (16)
     * and TMDB cache (27). They differ only by field name and id, so reading the wrong field
     * compiles but reaches a different store.
     */
    Provider provideSettingsDataStoreProvider;

    Provider provideSessionDataStoreProvider;

    Provider settingsRepositoryProvider;

    Provider resolveurDnsProvider;

    /**
     * The general client (id 4) underlies retrofitBuilder, and so every Retrofit service here. It
     * is also passed directly to PlaylistRepository, PlaylistSyncManager, SubtitleRepository and
     * GlobalPlayerViewModel.
     */
    Provider provideOkHttpClientProvider;

    Provider provideSupabaseServiceProvider;

    Provider deviceRepositoryProvider;

    Provider sessionRepositoryProvider;

    Provider userProfileRepositoryProvider;

    Provider authRepositoryProvider;

    Provider verificateurLiaisonCompteProvider;

    Provider provideAppDatabaseProvider;

    Provider epgRepositoryProvider;

    Provider recordingRepositoryProvider;

    Provider providePlaybackDataStoreProvider;

    Provider reminderRepositoryProvider;

    /**
     * The media client (id 17) is built from ResolveurDns alone, while the general client also
     * takes the Context. Both use the same ResolveurDns instance.
     */
    Provider provideMediaOkHttpClientProvider;

    Provider provideXtreamApiServiceProvider;

    Provider playlistSyncManagerProvider;

    Provider playlistMatcherProvider;

    Provider playlistRepositoryProvider;

    Provider provideTraktApiServiceProvider;

    Provider traktOutboxRepositoryProvider;

    Provider traktRepositoryProvider;

    Provider provideTmdbApiServiceProvider;

    Provider provideTmdbCacheDataStoreProvider;

    Provider tmdbRepositoryProvider;

    Provider playbackRepositoryProvider;

    Provider downloadRepositoryProvider;

    Provider supabasePlaylistRepositoryProvider;

    Provider provideOpenSubtitlesApiServiceProvider;

    Provider subtitleRepositoryProvider;

    Provider activateurDePlaylistProvider;

    Provider updateRepositoryProvider;

    Provider updateDownloaderProvider;

    /**
     * Storing the module before initialize matters only for later get() calls, which read it
     * through applicationContextModuleOf.
     */
    public SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
    }

    /**
     * Static accessor so nested switching providers can read the module from the SingletonCImpl
     * they hold.
     */
    public static ApplicationContextModule applicationContextModuleOf(SingletonCImpl impl) {
      return impl.applicationContextModule;
    }

    /**
     * Assignment order here follows neither the switch ids (Gson is id 3 but assigned first) nor
     * any need. Providers only record an id, and dependencies are fetched from these fields inside
     * get(), by which time all of them are assigned.
     */
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.provideGsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(singletonCImpl, 3));
      this.provideSettingsDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<DataStore<Preferences>>(singletonCImpl, 7));
      this.provideSessionDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<DataStore<Preferences>>(singletonCImpl, 8));
      this.settingsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SettingsRepository>(singletonCImpl, 6));
      this.resolveurDnsProvider = DoubleCheck.provider(new SwitchingProvider<ResolveurDns>(singletonCImpl, 5));
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 4));
      this.provideSupabaseServiceProvider = DoubleCheck.provider(new SwitchingProvider<SupabaseService>(singletonCImpl, 2));
      this.deviceRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DeviceRepository>(singletonCImpl, 1));
      this.sessionRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SessionRepository>(singletonCImpl, 11));
      this.userProfileRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserProfileRepository>(singletonCImpl, 10));
      this.authRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthRepository>(singletonCImpl, 9));
      this.verificateurLiaisonCompteProvider = DoubleCheck.provider(new SwitchingProvider<VerificateurLiaisonCompte>(singletonCImpl, 0));
      this.provideAppDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(singletonCImpl, 13));
      this.epgRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<EpgRepository>(singletonCImpl, 12));
      this.recordingRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<RecordingRepository>(singletonCImpl, 14));
      this.providePlaybackDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<DataStore<Preferences>>(singletonCImpl, 16));
      this.reminderRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ReminderRepository>(singletonCImpl, 15));
      this.provideMediaOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 17));
      this.provideXtreamApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<XtreamApiService>(singletonCImpl, 19));
      this.playlistSyncManagerProvider = DoubleCheck.provider(new SwitchingProvider<PlaylistSyncManager>(singletonCImpl, 20));
      this.playlistMatcherProvider = DoubleCheck.provider(new SwitchingProvider<PlaylistMatcher>(singletonCImpl, 21));
      this.playlistRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PlaylistRepository>(singletonCImpl, 18));
      this.provideTraktApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<TraktApiService>(singletonCImpl, 23));
      this.traktOutboxRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<TraktOutboxRepository>(singletonCImpl, 24));
      this.traktRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<TraktRepository>(singletonCImpl, 22));
      this.provideTmdbApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<TmdbApiService>(singletonCImpl, 26));
      this.provideTmdbCacheDataStoreProvider = DoubleCheck.provider(new SwitchingProvider<DataStore<Preferences>>(singletonCImpl, 27));
      this.tmdbRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<TmdbRepository>(singletonCImpl, 25));
      this.playbackRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackRepository>(singletonCImpl, 28));
      this.downloadRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DownloadRepository>(singletonCImpl, 29));
      this.supabasePlaylistRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SupabasePlaylistRepository>(singletonCImpl, 30));
      this.provideOpenSubtitlesApiServiceProvider = DoubleCheck.provider(new SwitchingProvider<OpenSubtitlesApiService>(singletonCImpl, 32));
      this.subtitleRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SubtitleRepository>(singletonCImpl, 31));
      this.activateurDePlaylistProvider = DoubleCheck.provider(new SwitchingProvider<ActivateurDePlaylist>(singletonCImpl, 33));
      this.updateRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UpdateRepository>(singletonCImpl, 34));
      this.updateDownloaderProvider = DoubleCheck.provider(new SwitchingProvider<UpdateDownloader>(singletonCImpl, 35));
    }

    /**
     * VerificateurLiaisonCompte is the only member injected into the application. The first call
     * on a cold graph builds it together with its device, auth and profile chain.
     */
    @Override
    public void injectPowTVApplication(PowTVApplication powTVApplication) {
      injectPowTVApplication2(powTVApplication);
    }

    /**
     * Returns an empty immutable set, so no value is contributed here for this setting.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Returns a new retained builder on every call. Every retained component it produces shares
      // this singleton's providers and their cached objects.
      return new ActivityRetainedCBuilder(singletonCImpl, 0);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl, 0);
    }

    /**
     * Worked order on a cold graph. get() on id 0 first builds DeviceRepository (id 1), then
     * AuthRepository (id 9). That needs UserProfileRepository (id 10), which needs
     * SessionRepository (id 11), while DeviceRepository and SupabaseService come from cache. When
     * id 0 then asks for UserProfileRepository, it is already cached.
     */
    private PowTVApplication injectPowTVApplication2(PowTVApplication instance) {
      PowTVApplication_MembersInjector.injectVerificateurLiaisonCompte(instance, (VerificateurLiaisonCompte) verificateurLiaisonCompteProvider.get());
      return instance;
    }

    /**
     * Not cached here. Each call passes the cached AppDatabase to provideEpgDao, so repeated calls
     * always go through the same database instance.
     */
    public EpgDao epgDao() {
      return DatabaseModule_ProvideEpgDaoFactory.provideEpgDao((AppDatabase) provideAppDatabaseProvider.get());
    }

    @Override
    public EpgRepository epgRepository() {
      // This accessor and the ones below return the cached singleton, the same object injected
      // into view models, so callers that use them share state with those view models.
      return (EpgRepository) epgRepositoryProvider.get();
    }

    @Override
    public OkHttpClient mediaOkHttp() {
      return (OkHttpClient) provideMediaOkHttpClientProvider.get();
    }

    /**
     * Like epgDao, this goes through the cached database. Cases 18 and 20 each call it once, so
     * PlaylistRepository and PlaylistSyncManager both get a DAO from the same database.
     */
    public PlaylistDao playlistDao() {
      return DatabaseModule_ProvidePlaylistDaoFactory.providePlaylistDao((AppDatabase) provideAppDatabaseProvider.get());
    }

    @Override
    public PlaylistRepository playlistRepository() {
      return (PlaylistRepository) playlistRepositoryProvider.get();
    }

    @Override
    public RecordingRepository recordingRepository() {
      return (RecordingRepository) recordingRepositoryProvider.get();
    }

    @Override
    public ReminderRepository reminderRepository() {
      return (ReminderRepository) reminderRepositoryProvider.get();
    }

    /**
     * Not cached. Each call runs provideRetrofit with the cached Gson and general OkHttpClient,
     * and the DoubleCheck wrapper of each API service case keeps that service to one instance even
     * though the builder is requested once per service.
     */
    public Retrofit.Builder retrofitBuilder() {
      return NetworkModule_ProvideRetrofitFactory.provideRetrofit((Gson) provideGsonProvider.get(), (OkHttpClient) provideOkHttpClientProvider.get());
    }

    @Override
    public SessionRepository sessionRepository() {
      return (SessionRepository) sessionRepositoryProvider.get();
    }

    @Override
    public TraktRepository traktRepository() {
      return (TraktRepository) traktRepositoryProvider.get();
    }

    /**
     * Builds application-wide objects for ids 0 to 35. Every instance is passed to
     * DoubleCheck.provider in initialize, so each case runs once per SingletonCImpl when it
     * succeeds. A case that throws leaves nothing cached and runs again on the next get().
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.jalranor.powtv_mobile.data.auth.VerificateurLiaisonCompte
          // The three arguments are evaluated left to right. AuthRepository also reads
          // DeviceRepository and UserProfileRepository, and both come back from cache as the very
          // objects passed here.
          return (T) new VerificateurLiaisonCompte((DeviceRepository) singletonCImpl.deviceRepositoryProvider.get(), (AuthRepository) singletonCImpl.authRepositoryProvider.get(), (UserProfileRepository) singletonCImpl.userProfileRepositoryProvider.get());

          case 1: { // com.jalranor.powtv_mobile.data.device.DeviceRepository
            // On a cold graph this first get() builds seven objects before DeviceRepository, in
            // this order: Gson, the settings and session data stores, SettingsRepository,
            // ResolveurDns, the general OkHttpClient and SupabaseService. retrofitBuilder needs
            // Gson and the client, and the client needs ResolveurDns, which needs
            // SettingsRepository.
            SupabaseService supabaseService = (SupabaseService) singletonCImpl.provideSupabaseServiceProvider.get();
            // The Context is read from the module inside each get(), and every case that needs it
            // repeats this read and the null check before handing it on.
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            return (T) new DeviceRepository(supabaseService, context);
          }

          case 2: // com.jalranor.powtv_mobile.data.api.SupabaseService
          // SupabaseService, XtreamApiService (19), TraktApiService (23), TmdbApiService (26) and
          // OpenSubtitlesApiService (32) are each created from a retrofitBuilder() call, so they
          // share one Gson and one general OkHttpClient.
          return (T) NetworkModule_ProvideSupabaseServiceFactory.provideSupabaseService(singletonCImpl.retrofitBuilder());

          case 3: // com.google.gson.Gson
          // Has no dependencies. The same Gson instance reaches the Retrofit builder,
          // RecordingRepository, PlaylistRepository and PlaylistSyncManager.
          return (T) NetworkModule_ProvideGsonFactory.provideGson();

          case 4: { // okhttp3.OkHttpClient
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // The general client takes the Context and ResolveurDns. Because ResolveurDns reads
            // SettingsRepository, building this client also builds the settings and session data
            // stores.
            return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(context, (ResolveurDns) singletonCImpl.resolveurDnsProvider.get());
          }

          case 5: // com.jalranor.powtv_mobile.data.network.ResolveurDns
          // ResolveurDns is shared by both OkHttpClients and EpgRepository, and SettingsViewModel
          // also receives it directly.
          return (T) new ResolveurDns((SettingsRepository) singletonCImpl.settingsRepositoryProvider.get());

          case 6: // com.jalranor.powtv_mobile.data.settings.SettingsRepository
          // Both arguments have type DataStore<Preferences>. The first must be the settings data
          // store (id 7) and the second the session data store (id 8). Swapping them still
          // compiles, so only the argument order keeps them apart.
          return (T) new SettingsRepository((DataStore<Preferences>) singletonCImpl.provideSettingsDataStoreProvider.get(), (DataStore<Preferences>) singletonCImpl.provideSessionDataStoreProvider.get());

          case 7: { // settings data store
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // This settings store reaches only SettingsRepository (case 6) and RecordingRepository
            // (case 14).
            return (T) SettingsModule_ProvideSettingsDataStoreFactory.provideSettingsDataStore(context);
          }

          case 8: { // session data store
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // The session store is the most widely shared of the four. SettingsRepository,
            // UserProfileRepository, SessionRepository, PlaylistRepository, PlaybackRepository and
            // SupabasePlaylistRepository all receive this one instance.
            return (T) SessionModule_ProvideSessionDataStoreFactory.provideSessionDataStore(context);
          }

          case 9: { // com.jalranor.powtv_mobile.data.auth.AuthRepository
            // On a cold graph this case builds DeviceRepository with its network chain before
            // UserProfileRepository. When reached from case 0, DeviceRepository is already cached.
            SupabaseService supabaseService = (SupabaseService) singletonCImpl.provideSupabaseServiceProvider.get();
            DeviceRepository deviceRepository = (DeviceRepository) singletonCImpl.deviceRepositoryProvider.get();
            UserProfileRepository userProfileRepository = (UserProfileRepository) singletonCImpl.userProfileRepositoryProvider.get();
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            return (T) new AuthRepository(supabaseService, deviceRepository, userProfileRepository, context);
          }

          case 10: // com.jalranor.powtv_mobile.data.session.UserProfileRepository
          // UserProfileRepository gets the session data store directly and also through
          // SessionRepository, and both refer to the same store instance.
          return (T) new UserProfileRepository((DataStore<Preferences>) singletonCImpl.provideSessionDataStoreProvider.get(), (SupabaseService) singletonCImpl.provideSupabaseServiceProvider.get(), (DeviceRepository) singletonCImpl.deviceRepositoryProvider.get(), (SessionRepository) singletonCImpl.sessionRepositoryProvider.get());

          case 11: // com.jalranor.powtv_mobile.data.session.SessionRepository
          // SessionRepository depends only on the session data store, which makes it cheap to
          // build and lets many other cases depend on it without pulling in the network chain.
          return (T) new SessionRepository((DataStore<Preferences>) singletonCImpl.provideSessionDataStoreProvider.get());

          case 12: { // com.jalranor.powtv_mobile.data.epg.EpgRepository
            // reads the companion so EpgRepository is initialized first
            Object companion = EpgRepository.Companion;
            // appDatabase and epgDao both come from the one cached AppDatabase (id 13), so the
            // repository and its DAO work against the same database object.
            SessionRepository sessionRepository = (SessionRepository) singletonCImpl.sessionRepositoryProvider.get();
            AppDatabase appDatabase = (AppDatabase) singletonCImpl.provideAppDatabaseProvider.get();
            EpgDao epgDao = singletonCImpl.epgDao();
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            ResolveurDns resolveurDns = (ResolveurDns) singletonCImpl.resolveurDnsProvider.get();
            return (T) new EpgRepository(sessionRepository, appDatabase, epgDao, context, resolveurDns);
          }

          case 13: { // com.jalranor.powtv_mobile.data.local.AppDatabase
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // The database is shared by EpgRepository, PlaylistRepository and PlaylistSyncManager,
            // both directly and through the epgDao and playlistDao accessors.
            return (T) DatabaseModule_ProvideAppDatabaseFactory.provideAppDatabase(context);
          }

          case 14: { // com.jalranor.powtv_mobile.data.recording.RecordingRepository
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // RecordingRepository takes the settings data store, not the playback one, along with
            // the shared Gson.
            return (T) new RecordingRepository(context, (DataStore<Preferences>) singletonCImpl.provideSettingsDataStoreProvider.get(), (Gson) singletonCImpl.provideGsonProvider.get());
          }

          case 15: { // com.jalranor.powtv_mobile.data.reminder.ReminderRepository
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // ReminderRepository takes the playback data store (id 16), so ReminderRepository,
            // PlaylistRepository and PlaybackRepository all hold the same playback store object.
            return (T) new ReminderRepository(context, (DataStore<Preferences>) singletonCImpl.providePlaybackDataStoreProvider.get());
          }

          case 16: { // playback data store
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            return (T) PlaybackModule_ProvidePlaybackDataStoreFactory.providePlaybackDataStore(context);
          }

          case 17: // media okhttp3.OkHttpClient
          // Unlike the general client, this one never goes into retrofitBuilder. It reaches only
          // PlaylistRepository, PlaylistSyncManager, GlobalPlayerViewModel and the mediaOkHttp
          // accessor.
          return (T) NetworkModule_ProvideMediaOkHttpClientFactory.provideMediaOkHttpClient((ResolveurDns) singletonCImpl.resolveurDnsProvider.get());

          case 18: { // com.jalranor.powtv_mobile.data.repository.PlaylistRepository
            // Locals are evaluated top to bottom, so on a cold graph the Xtream service, both
            // clients, the database and Gson are built before PlaylistSyncManager is requested.
            XtreamApiService xtreamApiService = (XtreamApiService) singletonCImpl.provideXtreamApiServiceProvider.get();
            OkHttpClient okHttpClient = (OkHttpClient) singletonCImpl.provideOkHttpClientProvider.get();
            OkHttpClient mediaOkHttpClient = (OkHttpClient) singletonCImpl.provideMediaOkHttpClientProvider.get();
            PlaylistDao playlistDao = singletonCImpl.playlistDao();
            AppDatabase appDatabase = (AppDatabase) singletonCImpl.provideAppDatabaseProvider.get();
            Gson gson = (Gson) singletonCImpl.provideGsonProvider.get();
            SettingsRepository settingsRepository = (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get();
            SessionRepository sessionRepository = (SessionRepository) singletonCImpl.sessionRepositoryProvider.get();
            // PlaylistSyncManager (id 20) asks for the same service, clients, database, Gson and
            // repositories that this case has just fetched, so each of them comes from cache.
            PlaylistSyncManager playlistSyncManager = (PlaylistSyncManager) singletonCImpl.playlistSyncManagerProvider.get();
            PlaylistMatcher playlistMatcher = (PlaylistMatcher) singletonCImpl.playlistMatcherProvider.get();
            // The playback data store (id 16) comes before the session data store (id 8) in the
            // constructor call. Both are DataStore<Preferences>, so the compiler cannot catch an
            // exchange.
            DataStore<Preferences> playbackDataStore = (DataStore<Preferences>) singletonCImpl.providePlaybackDataStoreProvider.get();
            DataStore<Preferences> sessionDataStore = (DataStore<Preferences>) singletonCImpl.provideSessionDataStoreProvider.get();
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // There are thirteen arguments. Besides the two data stores, the two OkHttpClient
            // values also share a type, with the general client first and the media client second.
            return (T) new PlaylistRepository(xtreamApiService, okHttpClient, mediaOkHttpClient, playlistDao, appDatabase, gson, settingsRepository, sessionRepository, playlistSyncManager, playlistMatcher, playbackDataStore, sessionDataStore, context);
          }

          case 19: // com.jalranor.powtv_mobile.data.api.XtreamApiService
          // Follows the same Retrofit path as SupabaseService, through its own retrofitBuilder()
          // call.
          return (T) NetworkModule_ProvideXtreamApiServiceFactory.provideXtreamApiService(singletonCImpl.retrofitBuilder());

          case 20: { // com.jalranor.powtv_mobile.data.repository.PlaylistSyncManager
            XtreamApiService xtreamApiService = (XtreamApiService) singletonCImpl.provideXtreamApiServiceProvider.get();
            OkHttpClient okHttpClient = (OkHttpClient) singletonCImpl.provideOkHttpClientProvider.get();
            OkHttpClient mediaOkHttpClient = (OkHttpClient) singletonCImpl.provideMediaOkHttpClientProvider.get();
            AppDatabase appDatabase = (AppDatabase) singletonCImpl.provideAppDatabaseProvider.get();
            PlaylistDao playlistDao = singletonCImpl.playlistDao();
            Gson gson = (Gson) singletonCImpl.provideGsonProvider.get();
            SettingsRepository settingsRepository = (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get();
            SessionRepository sessionRepository = (SessionRepository) singletonCImpl.sessionRepositoryProvider.get();
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // The order here differs from PlaylistRepository: appDatabase comes before
            // playlistDao, while case 18 passes playlistDao first. These two types differ, so the
            // compiler checks them.
            return (T) new PlaylistSyncManager(xtreamApiService, okHttpClient, mediaOkHttpClient, appDatabase, playlistDao, gson, settingsRepository, sessionRepository, context);
          }

          case 21: // com.jalranor.powtv_mobile.data.repository.PlaylistMatcher
          // PlaylistMatcher has no dependencies. Its provider is still passed through
          // DoubleCheck.provider like the others.
          return (T) new PlaylistMatcher();

          case 22: // com.jalranor.powtv_mobile.data.trakt.TraktRepository
          // TraktRepository combines the Trakt API service (23), SettingsRepository and the outbox
          // repository (24). None of these needs PlaylistRepository, so building Trakt support
          // does not build the playlist chain.
          return (T) new TraktRepository((TraktApiService) singletonCImpl.provideTraktApiServiceProvider.get(), (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get(), (TraktOutboxRepository) singletonCImpl.traktOutboxRepositoryProvider.get());

          case 23: // com.jalranor.powtv_mobile.data.trakt.TraktApiService
          return (T) NetworkModule_ProvideTraktApiServiceFactory.provideTraktApiService(singletonCImpl.retrofitBuilder());

          case 24: { // com.jalranor.powtv_mobile.data.trakt.TraktOutboxRepository
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            return (T) new TraktOutboxRepository(context);
          }

          case 25: { // com.jalranor.powtv_mobile.data.repository.TmdbRepository
            TmdbApiService tmdbApiService = (TmdbApiService) singletonCImpl.provideTmdbApiServiceProvider.get();
            DataStore<Preferences> tmdbCacheDataStore = (DataStore<Preferences>) singletonCImpl.provideTmdbCacheDataStoreProvider.get();
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // TmdbRepository uses its own cache data store (27), separate from the settings,
            // session and playback stores.
            return (T) new TmdbRepository(tmdbApiService, tmdbCacheDataStore, context);
          }

          case 26: // com.jalranor.powtv_mobile.data.api.TmdbApiService
          return (T) NetworkModule_ProvideTmdbApiServiceFactory.provideTmdbApiService(singletonCImpl.retrofitBuilder());

          case 27: { // TMDB cache data store
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            return (T) SettingsModule_ProvideTmdbCacheDataStoreFactory.provideTmdbCacheDataStore(context);
          }

          case 28: // com.jalranor.powtv_mobile.data.playback.PlaybackRepository
          // The playback data store comes first and the session data store second. Both are
          // DataStore<Preferences>, so their order is the only check.
          return (T) new PlaybackRepository((DataStore<Preferences>) singletonCImpl.providePlaybackDataStoreProvider.get(), (DataStore<Preferences>) singletonCImpl.provideSessionDataStoreProvider.get(), (SessionRepository) singletonCImpl.sessionRepositoryProvider.get());

          case 29: { // com.jalranor.powtv_mobile.data.download.DownloadRepository
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            return (T) new DownloadRepository(context);
          }

          case 30: // com.jalranor.powtv_mobile.data.repository.SupabasePlaylistRepository
          // Six arguments, including PlaylistRepository and the session data store. On a cold
          // graph this case also builds the playlist chain, and AuthRepository with
          // DeviceRepository and UserProfileRepository.
          return (T) new SupabasePlaylistRepository((SupabaseService) singletonCImpl.provideSupabaseServiceProvider.get(), (DeviceRepository) singletonCImpl.deviceRepositoryProvider.get(), (AuthRepository) singletonCImpl.authRepositoryProvider.get(), (SessionRepository) singletonCImpl.sessionRepositoryProvider.get(), (PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (DataStore<Preferences>) singletonCImpl.provideSessionDataStoreProvider.get());

          case 31: { // com.jalranor.powtv_mobile.data.subtitle.SubtitleRepository
            OpenSubtitlesApiService openSubtitlesApiService = (OpenSubtitlesApiService) singletonCImpl.provideOpenSubtitlesApiServiceProvider.get();
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            OkHttpClient okHttpClient = (OkHttpClient) singletonCImpl.provideOkHttpClientProvider.get();
            SettingsRepository settingsRepository = (SettingsRepository) singletonCImpl.settingsRepositoryProvider.get();
            // OpenSubtitlesApiService (32) goes through retrofitBuilder like the other API
            // services, while the general OkHttpClient is also passed in directly. Both come from
            // the same cached client.
            return (T) new SubtitleRepository(openSubtitlesApiService, context, okHttpClient, settingsRepository);
          }

          case 32: // com.jalranor.powtv_mobile.data.subtitle.OpenSubtitlesApiService
          return (T) NetworkModule_ProvideOpenSubtitlesApiServiceFactory.provideOpenSubtitlesApiService(singletonCImpl.retrofitBuilder());

          case 33: // com.jalranor.powtv_mobile.data.repository.ActivateurDePlaylist
          // Needs PlaylistRepository and TmdbRepository. The four view models that take an
          // ActivateurDePlaylist share this one instance.
          return (T) new ActivateurDePlaylist((PlaylistRepository) singletonCImpl.playlistRepositoryProvider.get(), (TmdbRepository) singletonCImpl.tmdbRepositoryProvider.get());

          case 34: { // com.jalranor.powtv_mobile.data.update.UpdateRepository
            SupabaseService supabaseService = (SupabaseService) singletonCImpl.provideSupabaseServiceProvider.get();
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // UpdateRepository shares the one SupabaseService instance with DeviceRepository,
            // AuthRepository, UserProfileRepository, SupabasePlaylistRepository and
            // PairingViewModel.
            return (T) new UpdateRepository(supabaseService, context);
          }

          case 35: { // com.jalranor.powtv_mobile.data.update.UpdateDownloader
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(SingletonCImpl.applicationContextModuleOf(singletonCImpl));
            Preconditions.checkNotNullFromProvides(context);
            // UpdateDownloader needs only the Context, so building it touches no other provider.
            return (T) new UpdateDownloader(context);
          }

          // Any id outside 0 to 35 throws AssertionError. initialize assigns each of those 36 ids
          // exactly once.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
