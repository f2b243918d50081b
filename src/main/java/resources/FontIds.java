package resources;

import com.dorbedex.dorbedex.R;

/**
 * Font ids; each field holds the app's R value of the same resource.
 * Abstract so it is never instantiated.
 */
public abstract class FontIds
  {
    /**
     * Field names drop the roboto_ prefix of the font resources.
     */
    public static int bold = R.font.roboto_bold;
    public static int regular = R.font.roboto_regular;
  } // FontIds
