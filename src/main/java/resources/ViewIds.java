package resources;

import com.dorbedex.dorbedex.R;

/**
 * View ids; each field holds the app's R value of the same resource.
 * Abstract so it is never instantiated.
 */
public abstract class ViewIds
  {
    /**
     * Not final, so callers read the current R value at runtime instead of an inlined copy.
     */
    public static int activity_country_selection_alpha = R.id.activity_country_selection_alpha;
    public static int activity_country_selection_list_list_view = R.id.activity_country_selection_list_list_view;
    public static int activity_country_selection_list_side_bar = R.id.activity_country_selection_list_side_bar;
    public static int activity_country_selection_list_toolbar = R.id.activity_country_selection_list_toolbar;
    public static int parentView = R.id.parentView;
    public static int relativeCameraImageLayout = R.id.relativeCameraImageLayout;
  } // ViewIds
