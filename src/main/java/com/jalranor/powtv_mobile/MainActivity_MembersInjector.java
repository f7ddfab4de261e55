/*
 * Fills MainActivity's settings, session and device repository fields from three providers.
 * create() captures the providers; injectMembers() asks each provider for a value and hands it to
 * a static setter that writes the field directly, so those fields must stay non-private. The
 * static setters can also be called on their own with instances already in hand.
 */
package com.jalranor.powtv_mobile;

import dagger.MembersInjector;

import com.jalranor.powtv_mobile.data.device.DeviceRepository;
import com.jalranor.powtv_mobile.data.session.SessionRepository;
import com.jalranor.powtv_mobile.data.settings.SettingsRepository;

import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
    private final Provider<SettingsRepository> settingsRepositoryProvider;

    private final Provider<SessionRepository> sessionRepositoryProvider;

    private final Provider<DeviceRepository> deviceRepositoryProvider;

    private MainActivity_MembersInjector(Provider<SettingsRepository> settingsRepositoryProvider,
        Provider<SessionRepository> sessionRepositoryProvider,
        Provider<DeviceRepository> deviceRepositoryProvider) {
        this.settingsRepositoryProvider = settingsRepositoryProvider;
        this.sessionRepositoryProvider = sessionRepositoryProvider;
        this.deviceRepositoryProvider = deviceRepositoryProvider;
    }

    /**
     * Order is settings, session, then device; each call asks its provider again, so whether
     * instances are shared across activities depends on how each provider is scoped.
     */
    @Override
    public void injectMembers(MainActivity instance) {
        injectSettingsRepository(instance, settingsRepositoryProvider.get());
        injectSessionRepository(instance, sessionRepositoryProvider.get());
        injectDeviceRepository(instance, deviceRepositoryProvider.get());
    }

    public static MembersInjector<MainActivity> create(
        Provider<SettingsRepository> settingsRepositoryProvider,
        Provider<SessionRepository> sessionRepositoryProvider,
        Provider<DeviceRepository> deviceRepositoryProvider) {
        return new MainActivity_MembersInjector(settingsRepositoryProvider, sessionRepositoryProvider, deviceRepositoryProvider);
    }

    /**
     * Direct field write with no null check, so a null argument leaves the field null.
     */
    public static void injectSettingsRepository(MainActivity instance,
        SettingsRepository settingsRepository) {
        instance.settingsRepository = settingsRepository;
    }

    public static void injectSessionRepository(MainActivity instance,
        SessionRepository sessionRepository) {
        instance.sessionRepository = sessionRepository;
    }

    public static void injectDeviceRepository(MainActivity instance,
        DeviceRepository deviceRepository) {
        instance.deviceRepository = deviceRepository;
    }
}
