package com.jalranor.powtv_mobile.core;

public final class R {
  private R() {}

  public static final class drawable {
    public static int app_logo = 2131230801;

    public static int app_logo_vector = 2131230802;

    public static int ic_download = 2131230898;

    private drawable() {}
  }

  public static final class string {
    public static int about;

    public static int activation_required;

    public static int active_profile;

    public static int actors;

    public static int add;

    public static int add_first_playlist_desc;

    public static int add_m3u_list;

    public static int add_playlist;

    public static int add_playlist_qr;

    public static int add_to_favorites;

    public static int add_xtream_account;

    public static int advanced;

    public static int all_categories;

    public static int app_name;

    public static int app_settings;

    public static int audio_subtitles;

    public static int auto_check_10s;

    public static int auto_pip_mode;

    public static int available_sources;

    public static int back;

    public static int benefit_1;

    public static int benefit_2;

    public static int benefit_3;

    public static int benefit_4;

    public static int cancel;

    public static int cast;

    public static int casting;

    public static int categories;

    public static int change_profile;

    public static int channels;

    public static int check_status;

    public static int choose_language;

    public static int choose_playlist;

    public static int choose_profile;

    public static int choose_theme;

    public static int clear;

    public static int clear_all;

    public static int clear_all_caps;

    public static int clear_all_question;

    public static int clear_cache;

    public static int clear_favorites_question;

    public static int clear_history_question;

    public static int close;

    public static int confirm;

    public static int connecting;

    public static int consult_policy_qr;

    public static int content_downloading;

    public static int continue_action;

    public static int dark;

    public static int data;

    public static int delete;

    public static int delete_all_favorites_confirm;

    public static int delete_all_history_confirm;

    public static int delete_playlist_confirm;

    public static int delete_playlist_confirm_full;

    public static int delete_playlist_question;

    public static int delete_temp_files;

    public static int delete_temp_files_downloads;

    public static int delete_watch_history_confirm;

    public static int device;

    public static int device_id;

    public static int device_info;

    public static int device_key;

    public static int device_key_error_network;

    public static int device_key_error_server;

    public static int device_not_activated;

    public static int device_status;

    public static int director;

    public static int disabled;

    public static int disclaimer_text;

    public static int download_channel_description;

    public static int download_channel_name;

    public static int download_failed;

    public static int downloading_progress;

    public static int downloads;

    public static int edit_playlist;

    public static int english;

    public static int enter_new_key;

    public static int epg;

    public static int epg_action_record;

    public static int epg_action_record_cancel;

    public static int epg_action_reminder_cancel;

    public static int epg_action_watch;

    public static int epg_never;

    public static int epg_offset;

    public static int epg_offset_desc;

    public static int epg_source_url;

    public static int epg_status;

    public static int epg_status_empty;

    public static int epg_status_value;

    public static int epg_unavailable;

    public static int epg_updated_progress;

    public static int epg_updating_progress;

    public static int episode_number;

    public static int episodes;

    public static int err_clear_cache;

    public static int err_clear_history;

    public static int err_epg_failed;

    public static int err_load_series;

    public static int err_no_active_playlist;

    public static int err_no_active_profile;

    public static int err_no_m3u_url;

    public static int err_xtream_incomplete;

    public static int error;

    public static int expand;

    public static int expiration;

    public static int external_player_chooser_title;

    public static int favorites;

    public static int featured_movies;

    public static int french;

    public static int full_guide;

    public static int general;

    public static int genre_action;

    public static int genre_action_adventure;

    public static int genre_adventure;

    public static int genre_animation;

    public static int genre_comedy;

    public static int genre_crime;

    public static int genre_documentary;

    public static int genre_drama;

    public static int genre_family;

    public static int genre_fantasy;

    public static int genre_history;

    public static int genre_horror;

    public static int genre_kids;

    public static int genre_music;

    public static int genre_mystery;

    public static int genre_news;

    public static int genre_reality;

    public static int genre_romance;

    public static int genre_scifi;

    public static int genre_scifi_fantasy;

    public static int genre_soap;

    public static int genre_talk;

    public static int genre_thriller;

    public static int genre_tv_movie;

    public static int genre_war;

    public static int genre_war_politics;

    public static int genre_western;

    public static int guide;

    public static int guide_tab_setting;

    public static int guide_tab_setting_desc;

    public static int guide_tab_title;

    public static int hide_reorder;

    public static int history;

    public static int hold_menu_delete_profile;

    public static int home_title;

    public static int import_background;

    public static int import_channels;

    public static int import_clearing_cache;

    public static int import_connecting;

    public static int import_deleting;

    public static int import_done;

    public static int import_downloading;

    public static int import_extra_source;

    public static int import_fetching_categories;

    public static int import_finalizing;

    public static int import_movies;

    public static int import_preparing;

    public static int import_preparing_home;

    public static int import_reading;

    public static int import_series;

    public static int import_update_done;

    public static int install;

    public static int language;

    public static int language_select_subtitle;

    public static int language_select_title;

    public static int last_epg_update;

    public static int last_update;

    public static int later;

    public static int leave_empty_epg;

    public static int license_checking;

    public static int license_status;

    public static int license_trial_days_left;

    public static int license_trial_last_day;

    public static int lifetime;

    public static int light;

    public static int live;

    public static int live_tv;

    public static int live_tv_categories;

    public static int loading;

    public static int loading_playlist;

    public static int logout;

    public static int m3u_link;

    public static int m3u_url;

    public static int manage_devices_on;

    public static int manage_offline_content;

    public static int manage_status_web;

    public static int media_portal;

    public static int media_portal_caps;

    public static int more_info;

    public static int movies_categories;

    public static int movies_series_live;

    public static int movies_series_live_search;

    public static int movies_title;

    public static int my_favorites;

    public static int my_list;

    public static int network;

    public static int new_playlist;

    public static int new_update;

    public static int new_update_available;

    public static int next_episode;

    public static int no_downloads;

    public static int no_epg;

    public static int no_epg_info;

    public static int no_favorites_added;

    public static int no_history;

    public static int no_other_source;

    public static int no_playlist;

    public static int no_playlist_found;

    public static int no_program;

    public static int no_result;

    public static int no_result_found;

    public static int no_seek;

    public static int no_track_available;

    public static int nothing_to_load;

    public static int ok_to_open;

    public static int original_title;

    public static int other_sources;

    public static int password;

    public static int personal_list;

    public static int pip;

    public static int play;

    public static int playback_engine;

    public static int playback_error;

    public static int player;

    public static int playlist_loading_stay;

    public static int playlist_loading_subtitle;

    public static int playlist_loading_title;

    public static int playlist_name;

    public static int playlist_step_channels;

    public static int playlist_step_home;

    public static int playlist_step_movies;

    public static int playlist_step_series;

    public static int playlist_switch_failed;

    public static int playlist_url_hint;

    public static int playlist_will_be_deleted;

    public static int playlists;

    public static int powtv_disclaimer;

    public static int privacy_policy;

    public static int profile;

    public static int profile_err_cloud_sync;

    public static int profile_err_name_required;

    public static int profile_err_no_active;

    public static int profile_err_no_loaded;

    public static int profile_err_not_found;

    public static int profile_err_unexpected;

    public static int profile_err_url_required;

    public static int profile_err_xtream_creds;

    public static int qr_code_lines;

    public static int ready_offline;

    public static int rec_notif_channel;

    public static int rec_notif_done_text;

    public static int rec_notif_done_title;

    public static int rec_notif_failed_text;

    public static int rec_notif_failed_title;

    public static int rec_notif_stop;

    public static int rec_notif_text;

    public static int rec_notif_title;

    public static int recent_channels;

    public static int recent_movies;

    public static int recent_series;

    public static int recently_added;

    public static int recently_added_channels;

    public static int recently_watched;

    public static int recently_watched_movies;

    public static int refresh_all;

    public static int refresh_epg;

    public static int refresh_interval;

    public static int refresh_now;

    public static int refresh_playlist;

    public static int release_date;

    public static int reminder_add;

    public static int reminder_channel_name;

    public static int reminder_removed;

    public static int reminder_set;

    public static int reminder_starts_at;

    public static int remove_from_favorites;

    public static int replay;

    public static int resume;

    public static int resume_watching;

    public static int save;

    public static int scan_qr_or_add_manual;

    public static int scan_to_access;

    public static int scan_to_add;

    public static int scan_to_add_quickly;

    public static int search;

    public static int search_movie_series_channel;

    public static int search_placeholder;

    public static int seasons;

    public static int security_key_changed;

    public static int select_category;

    public static int select_channel;

    public static int select_playlist_to_start;

    public static int select_profile_or_logout;

    public static int series_categories;

    public static int series_title;

    public static int server_url;

    public static int server_url_hint;

    public static int settings;

    public static int similar;

    public static int similar_vein;

    public static int skip;

    public static int skip_intro;

    public static int sort_added;

    public static int sort_by;

    public static int sort_name;

    public static int sort_rating;

    public static int start_typing_search;

    public static int stopped;

    public static int storage;

    public static int subtitles;

    public static int success;

    public static int sync;

    public static int synopsis;

    public static int system;

    public static int terms_of_use;

    public static int theme;

    public static int title_channel_series;

    public static int trailer;

    public static int trending_movies;

    public static int trending_movies_week;

    public static int trending_series;

    public static int tv_guide;

    public static int unknown;

    public static int unlock;

    public static int update;

    public static int update_epg;

    public static int update_preferences;

    public static int updating;

    public static int user;

    public static int username;

    public static int validate;

    public static int version;

    public static int vlc_not_installed_message;

    public static int vlc_not_installed_title;

    public static int vlc_not_installed_toast;

    public static int waiting;

    public static int waiting_connection;

    public static int watch_content_to_appear;

    public static int watch_history;

    public static int whats_new;

    public static int who_is_watching;

    public static int xtream_codes;

    public static int your_device;

    public static int your_playlists;

    public static int your_playlists_lower;

    static {
      settings = 2131755731;
      app_settings = 2131755051;
      language = 2131755373;
      theme = 2131755796;
      device = 2131755163;
      user = 2131755837;
      search_placeholder = 2131755715;
      no_result_found = 2131755520;
      start_typing_search = 2131755761;
      guide_tab_setting = 2131755327;
      guide_tab_setting_desc = 2131755328;
      update_epg = 2131755834;
      epg_source_url = 2131755204;
      leave_empty_epg = 2131755380;
      epg_offset = 2131755202;
      epg_offset_desc = 2131755203;
      no_epg_info = 2131755509;
      guide_tab_title = 2131755329;
      no_epg = 2131755508;
      full_guide = 2131755297;
      epg_status_empty = 2131755206;
      epg_status = 2131755205;
      last_epg_update = 2131755376;
      categories = 2131755092;
      no_program = 2131755517;
      synopsis = 2131755791;
      select_channel = 2131755723;
      sort_by = 2131755752;
      clear_all = 2131755104;
      all_categories = 2131755048;
      sort_name = 2131755754;
      sort_added = 2131755751;
      no_track_available = 2131755523;
      audio_subtitles = 2131755056;
      language_select_title = 2131755375;
      language_select_subtitle = 2131755374;
      english = 2131755193;
      french = 2131755296;
      auto_pip_mode = 2131755062;
      choose_theme = 2131755102;
      light = 2131755393;
      dark = 2131755132;
      system = 2131755792;
      downloads = 2131755188;
      manage_offline_content = 2131755464;
      recently_added_channels = 2131755657;
      recent_channels = 2131755653;
      recent_movies = 2131755654;
      recent_series = 2131755655;
      featured_movies = 2131755293;
      trending_movies = 2131755825;
      trending_series = 2131755827;
      no_favorites_added = 2131755511;
      data = 2131755133;
      refresh_interval = 2131755680;
      auto_check_10s = 2131755061;
      refresh_now = 2131755682;
      watch_history = 2131755848;
      history = 2131755341;
      confirm = 2131755114;
      clear_history_question = 2131755110;
      no_history = 2131755512;
      storage = 2131755768;
      no_downloads = 2131755507;
      tv_guide = 2131755828;
      watch_content_to_appear = 2131755847;
      delete_all_favorites_confirm = 2131755153;
      delete_all_history_confirm = 2131755154;
      reminder_add = 2131755687;
      reminder_channel_name = 2131755688;
      reminder_removed = 2131755689;
      reminder_set = 2131755690;
      reminder_starts_at = 2131755691;
      epg_action_watch = 2131755199;
      epg_action_record = 2131755196;
      epg_action_record_cancel = 2131755197;
      epg_action_reminder_cancel = 2131755198;
      m3u_link = 2131755460;
      scan_to_add_quickly = 2131755704;
      server_url = 2131755729;
      m3u_url = 2131755461;
      scan_qr_or_add_manual = 2131755701;
      add_first_playlist_desc = 2131755041;
      play = 2131755557;
      movies_title = 2131755474;
      series_title = 2131755728;
      scan_to_access = 2131755702;
      actors = 2131755039;
      no_result = 2131755519;
      search_movie_series_channel = 2131755711;
      rec_notif_channel = 2131755645;
      rec_notif_title = 2131755652;
      rec_notif_text = 2131755651;
      rec_notif_stop = 2131755650;
      rec_notif_done_title = 2131755647;
      rec_notif_done_text = 2131755646;
      rec_notif_failed_title = 2131755649;
      rec_notif_failed_text = 2131755648;
      loading_playlist = 2131755398;
      playlist_loading_title = 2131755590;
      playlist_loading_subtitle = 2131755589;
      playlist_step_home = 2131755593;
      playlist_step_movies = 2131755594;
      playlist_step_series = 2131755595;
      playlist_step_channels = 2131755592;
      playlist_loading_stay = 2131755588;
      import_connecting = 2131755349;
      import_preparing = 2131755357;
      import_downloading = 2131755352;
      import_reading = 2131755359;
      import_background = 2131755346;
      import_extra_source = 2131755353;
      import_fetching_categories = 2131755354;
      import_clearing_cache = 2131755348;
      import_channels = 2131755347;
      import_movies = 2131755356;
      import_series = 2131755360;
      import_finalizing = 2131755355;
      import_preparing_home = 2131755358;
      import_update_done = 2131755361;
      import_done = 2131755351;
      import_deleting = 2131755350;
      epg_unavailable = 2131755208;
      epg_updating_progress = 2131755211;
      epg_updated_progress = 2131755210;
      no_seek = 2131755521;
      connecting = 2131755127;
      downloading_progress = 2131755187;
      content_downloading = 2131755130;
      download_failed = 2131755185;
      download_channel_name = 2131755184;
      download_channel_description = 2131755183;
      similar_vein = 2131755748;
      err_no_active_profile = 2131755226;
      err_load_series = 2131755224;
      err_no_m3u_url = 2131755227;
      err_epg_failed = 2131755223;
      err_clear_history = 2131755222;
      err_xtream_incomplete = 2131755228;
      err_no_active_playlist = 2131755225;
      ok_to_open = 2131755528;
      skip = 2131755749;
      skip_intro = 2131755750;
      back = 2131755064;
      replay = 2131755693;
      resume = 2131755696;
      next_episode = 2131755502;
      episode_number = 2131755216;
      player = 2131755562;
      vlc_not_installed_title = 2131755843;
      vlc_not_installed_message = 2131755842;
      cancel = 2131755085;
      install = 2131755365;
      vlc_not_installed_toast = 2131755844;
      external_player_chooser_title = 2131755288;
      playback_error = 2131755561;
      subtitles = 2131755786;
      pip = 2131755556;
      episodes = 2131755219;
      series_categories = 2131755727;
      resume_watching = 2131755697;
      disabled = 2131755174;
      sort_rating = 2131755755;
      cast = 2131755088;
      casting = 2131755089;
      add_playlist = 2131755043;
      hide_reorder = 2131755340;
      edit_playlist = 2131755190;
      refresh_playlist = 2131755683;
      playback_engine = 2131755560;
      active_profile = 2131755038;
      playlist_switch_failed = 2131755597;
      add = 2131755040;
      choose_playlist = 2131755100;
      no_playlist = 2131755515;
      playlist_name = 2131755591;
      live_tv_categories = 2131755396;
      favorites = 2131755291;
      movies_categories = 2131755471;
      add_xtream_account = 2131755046;
      add_m3u_list = 2131755042;
      live_tv = 2131755395;
      channels = 2131755097;
      movies_series_live = 2131755472;
      movies_series_live_search = 2131755473;
      recently_watched_movies = 2131755659;
      title_channel_series = 2131755797;
      error = 2131755229;
      manage_devices_on = 2131755463;
      manage_status_web = 2131755467;
      device_status = 2131755172;
      license_checking = 2131755384;
      license_status = 2131755389;
      expiration = 2131755286;
      validate = 2131755840;
      device_not_activated = 2131755171;
      about = 2131755035;
      version = 2131755841;
      disclaimer_text = 2131755175;
      lifetime = 2131755392;
      add_playlist_qr = 2131755044;
      profile = 2131755607;
      change_profile = 2131755096;
      close = 2131755111;
      select_playlist_to_start = 2131755724;
      check_status = 2131755098;
      logout = 2131755402;
      select_category = 2131755722;
      clear_all_caps = 2131755105;
      clear_all_question = 2131755106;
      profile_err_unexpected = 2131755617;
      profile_err_name_required = 2131755613;
      profile_err_url_required = 2131755618;
      profile_err_xtream_creds = 2131755619;
      nothing_to_load = 2131755527;
      profile_err_no_active = 2131755614;
      profile_err_no_loaded = 2131755615;
      profile_err_not_found = 2131755616;
      profile_err_cloud_sync = 2131755612;
      new_playlist = 2131755499;
      scan_to_add = 2131755703;
      delete_playlist_question = 2131755158;
      delete_playlist_confirm_full = 2131755157;
      consult_policy_qr = 2131755129;
      powtv_disclaimer = 2131755602;
      terms_of_use = 2131755795;
      privacy_policy = 2131755606;
      your_playlists = 2131755853;
      new_update_available = 2131755501;
      license_trial_last_day = 2131755391;
      license_trial_days_left = 2131755390;
      genre_action_adventure = 2131755300;
      genre_scifi_fantasy = 2131755318;
      genre_war_politics = 2131755324;
      genre_tv_movie = 2131755322;
      qr_code_lines = 2131755638;
      hold_menu_delete_profile = 2131755343;
      choose_profile = 2131755101;
      other_sources = 2131755538;
      search = 2131755707;
      original_title = 2131755531;
      release_date = 2131755686;
      trailer = 2131755802;
      similar = 2131755747;
      genre_action = 2131755299;
      genre_adventure = 2131755301;
      genre_animation = 2131755302;
      genre_comedy = 2131755303;
      genre_crime = 2131755304;
      genre_documentary = 2131755305;
      genre_drama = 2131755306;
      genre_family = 2131755307;
      genre_fantasy = 2131755308;
      genre_history = 2131755309;
      genre_horror = 2131755310;
      genre_kids = 2131755311;
      genre_music = 2131755312;
      genre_mystery = 2131755313;
      genre_news = 2131755314;
      genre_reality = 2131755315;
      genre_romance = 2131755316;
      genre_scifi = 2131755317;
      genre_soap = 2131755319;
      genre_talk = 2131755320;
      genre_thriller = 2131755321;
      genre_war = 2131755323;
      genre_western = 2131755325;
      who_is_watching = 2131755850;
      enter_new_key = 2131755194;
      security_key_changed = 2131755720;
      device_key_error_network = 2131755168;
      device_key_error_server = 2131755169;
      device_key = 2131755167;
      device_id = 2131755165;
      your_device = 2131755852;
      guide = 2131755326;
      live = 2131755394;
      personal_list = 2131755555;
      my_list = 2131755490;
      home_title = 2131755345;
      add_to_favorites = 2131755045;
      loading = 2131755397;
      seasons = 2131755719;
      sync = 2131755790;
      unlock = 2131755830;
      my_favorites = 2131755489;
      password = 2131755554;
      ready_offline = 2131755644;
      delete_temp_files = 2131755160;
      delete_temp_files_downloads = 2131755161;
      continue_action = 2131755131;
      waiting_connection = 2131755846;
      no_playlist_found = 2131755516;
      waiting = 2131755845;
      more_info = 2131755470;
      refresh_all = 2131755675;
      success = 2131755788;
      activation_required = 2131755037;
      advanced = 2131755047;
      app_name = 2131755050;
      available_sources = 2131755063;
      benefit_1 = 2131755067;
      benefit_2 = 2131755068;
      benefit_3 = 2131755069;
      benefit_4 = 2131755070;
      choose_language = 2131755099;
      clear = 2131755103;
      clear_cache = 2131755107;
      clear_favorites_question = 2131755109;
      delete = 2131755150;
      delete_playlist_confirm = 2131755156;
      delete_watch_history_confirm = 2131755162;
      device_info = 2131755166;
      director = 2131755173;
      epg = 2131755195;
      epg_never = 2131755201;
      epg_status_value = 2131755207;
      err_clear_cache = 2131755221;
      expand = 2131755285;
      general = 2131755298;
      last_update = 2131755377;
      later = 2131755378;
      media_portal = 2131755468;
      media_portal_caps = 2131755469;
      network = 2131755496;
      new_update = 2131755500;
      no_other_source = 2131755514;
      playlist_url_hint = 2131755598;
      playlist_will_be_deleted = 2131755599;
      playlists = 2131755600;
      recently_added = 2131755656;
      recently_watched = 2131755658;
      refresh_epg = 2131755676;
      remove_from_favorites = 2131755692;
      save = 2131755699;
      select_profile_or_logout = 2131755725;
      server_url_hint = 2131755730;
      stopped = 2131755767;
      trending_movies_week = 2131755826;
      unknown = 2131755829;
      update = 2131755831;
      update_preferences = 2131755835;
      updating = 2131755836;
      username = 2131755839;
      whats_new = 2131755849;
      xtream_codes = 2131755851;
      your_playlists_lower = 2131755854;
    }

    private string() {}
  }
}
