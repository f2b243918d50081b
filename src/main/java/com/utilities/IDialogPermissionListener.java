/*
 * Callbacks for the allow and deny buttons of a permission dialog.
 */
package com.utilities;

public interface IDialogPermissionListener {
    void onDialogAllowPressed();
    void onDialogDenyPressed();
}
