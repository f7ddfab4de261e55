package androidx.recyclerview;

public final class R {
  private R() {}

  public static final class attr {
    public static int fastScrollEnabled;

    public static int fastScrollHorizontalThumbDrawable;

    public static int fastScrollHorizontalTrackDrawable;

    public static int fastScrollVerticalThumbDrawable;

    public static int fastScrollVerticalTrackDrawable;

    public static int layoutManager;

    public static int recyclerViewStyle;

    public static int reverseLayout;

    public static int spanCount;

    public static int stackFromEnd;

    static {
      layoutManager = 2130968766;
      spanCount = 2130968869;
      reverseLayout = 2130968837;
      stackFromEnd = 2130968875;
      fastScrollEnabled = 2130968721;
      fastScrollVerticalThumbDrawable = 2130968724;
      fastScrollVerticalTrackDrawable = 2130968725;
      fastScrollHorizontalThumbDrawable = 2130968722;
      fastScrollHorizontalTrackDrawable = 2130968723;
      recyclerViewStyle = 2130968830;
    }

    private attr() {}
  }

  public static final class dimen {
    public static int fastscroll_default_thickness;

    public static int fastscroll_margin;

    public static int fastscroll_minimum_range;

    public static int item_touch_helper_max_drag_scroll_per_frame;

    public static int item_touch_helper_swipe_escape_max_velocity;

    public static int item_touch_helper_swipe_escape_velocity;

    static {
      item_touch_helper_max_drag_scroll_per_frame = 2131165319;
      item_touch_helper_swipe_escape_velocity = 2131165321;
      item_touch_helper_swipe_escape_max_velocity = 2131165320;
      fastscroll_default_thickness = 2131165309;
      fastscroll_minimum_range = 2131165311;
      fastscroll_margin = 2131165310;
    }

    private dimen() {}
  }

  public static final class id {
    public static int item_touch_helper_previous_elevation;

    static {
      item_touch_helper_previous_elevation = 2131361960;
    }

    private id() {}
  }

  public static final class styleable {
    public static int[] RecyclerView;

    public static int RecyclerView_android_clipToPadding;

    public static int RecyclerView_android_descendantFocusability;

    public static int RecyclerView_android_orientation;

    public static int RecyclerView_fastScrollEnabled;

    public static int RecyclerView_fastScrollHorizontalThumbDrawable;

    public static int RecyclerView_fastScrollHorizontalTrackDrawable;

    public static int RecyclerView_fastScrollVerticalThumbDrawable;

    public static int RecyclerView_fastScrollVerticalTrackDrawable;

    public static int RecyclerView_layoutManager;

    public static int RecyclerView_reverseLayout;

    public static int RecyclerView_spanCount;

    public static int RecyclerView_stackFromEnd;

    static {
      int[] attrs = new int[12];
      attrs[0] = 16842948;
      attrs[1] = 16842987;
      attrs[2] = 16842993;
      attrs[3] = 2130968721;
      attrs[4] = 2130968722;
      attrs[5] = 2130968723;
      attrs[6] = 2130968724;
      attrs[7] = 2130968725;
      attrs[8] = 2130968766;
      attrs[9] = 2130968837;
      attrs[10] = 2130968869;
      attrs[11] = 2130968875;
      RecyclerView = attrs;
      RecyclerView_android_clipToPadding = 1;
      RecyclerView_android_descendantFocusability = 2;
      RecyclerView_android_orientation = 0;
      RecyclerView_fastScrollEnabled = 3;
      RecyclerView_fastScrollHorizontalThumbDrawable = 4;
      RecyclerView_fastScrollHorizontalTrackDrawable = 5;
      RecyclerView_fastScrollVerticalThumbDrawable = 6;
      RecyclerView_fastScrollVerticalTrackDrawable = 7;
      RecyclerView_layoutManager = 8;
      RecyclerView_reverseLayout = 9;
      RecyclerView_spanCount = 10;
      RecyclerView_stackFromEnd = 11;
    }

    private styleable() {}
  }
}
