package resources;

import com.dorbedex.dorbedex.R;

/**
 * String ids read by name; each field holds the app's R value of the same resource.
 * Abstract so it is never instantiated.
 */
public abstract class StringIds
  {
    /**
     * Field names keep each resource name's own case, upper or lower, exactly as the resource
     * spells it.
     */
    public static int ALLOW = R.string.ALLOW;
    public static int camera_open_failed = R.string.camera_open_failed;
    public static int CAMERA_PERMISSION_MSG = R.string.CAMERA_PERMISSION_MSG;
    public static int CAMERA_PERMISSION_TITLE = R.string.CAMERA_PERMISSION_TITLE;
    public static int DENY = R.string.DENY;
    /**
     * The flash strings come as a set of auto, off and on.
     */
    public static int IDS_CAM_FLASH_AUTO = R.string.IDS_CAM_FLASH_AUTO;
    public static int IDS_CAM_FLASH_OFF = R.string.IDS_CAM_FLASH_OFF;
    public static int IDS_CAM_FLASH_ON = R.string.IDS_CAM_FLASH_ON;
    public static int IDS_CAM_FLIP_BACK = R.string.IDS_CAM_FLIP_BACK;
    public static int IDS_CAM_FLIP_FRONT = R.string.IDS_CAM_FLIP_FRONT;
    public static int IDS_CAMERA = R.string.IDS_CAMERA;
    public static int IDS_WANT_PERMISSION_TO_USE_CAMERA = R.string.IDS_WANT_PERMISSION_TO_USE_CAMERA;
  } // StringIds
