package resources;

import com.dorbedex.dorbedex.R;

/**
 * Styleable ids of RobotoRippleTextView; each field holds the app's R value of the same resource.
 * Abstract so it is never instantiated.
 */
public abstract class StyleableIds
  {
    /**
     * The attribute array; each index field below is a position in it, used with TypedArray.
     */
    public static int[] rippleTextView = R.styleable.rippleTextView;
    public static int rippleTextView_alphaFactor = R.styleable.rippleTextView_alphaFactor;
    public static int rippleTextView_hover = R.styleable.rippleTextView_hover;
    public static int rippleTextView_rippleColor = R.styleable.rippleTextView_rippleColor;
  } // StyleableIds
