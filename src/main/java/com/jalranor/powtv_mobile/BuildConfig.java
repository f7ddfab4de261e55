package com.jalranor.powtv_mobile;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.jalranor.powtv_mobile";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.7";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 118;
  public static final String TMDB_API_KEY = "YOUR_TMDB_API_KEY";
  public static final String SUPABASE_ANON_KEY = "YOUR_SUPABASE_ANON_KEY";
}
