package app.resources2;

import com.dorbedex.dorbedex.R;

/**
 * Styleable ids of CircleRippleLayout; each field holds the app's R value of the same resource.
 * Abstract so it is never instantiated.
 */
public abstract class Styleable
  {
    /**
     * The array lists the attributes; each index field below points into it for TypedArray reads.
     */
    public static int[] CircleRippleLayout = R.styleable.CircleRippleLayout;
    public static int endColor = R.styleable.CircleRippleLayout_endColor;
    public static int margin = R.styleable.CircleRippleLayout_margin;
    public static int startColor = R.styleable.CircleRippleLayout_startColor;
  } // Styleable
