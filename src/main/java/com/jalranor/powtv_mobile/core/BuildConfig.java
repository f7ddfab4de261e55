package com.jalranor.powtv_mobile.core;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.jalranor.powtv_mobile.core";

  public static final String OPENSUBTITLES_API_KEY = "YOUR_OPENSUBTITLES_API_KEY";

  public static final String SUPABASE_ANON_KEY = "YOUR_SUPABASE_ANON_KEY";

  public static final String TMDB_API_KEY = "YOUR_TMDB_API_KEY";

  public static final String TRAKT_CLIENT_ID = "YOUR_TRAKT_CLIENT_ID";

  public static final String TRAKT_CLIENT_SECRET = "YOUR_TRAKT_CLIENT_SECRET";
}
