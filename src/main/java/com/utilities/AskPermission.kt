/*
 * Checks Android runtime permissions for an activity and either calls the listener's
 * onDialogAllowPressed at once when everything is already granted, or asks the system for the
 * permissions, sometimes after an Allow/Deny explanation dialog. All the work happens inside the
 * secondary constructors; the primary constructor is empty and the object keeps no state, so
 * creating an instance is the call. When a request is made, the listener is not called here; the
 * result comes back through the activity's permission-result callback under the given request
 * code. Both paths write a flag to EncryptedPrefs, keyed by the first permission's name.
 */
package com.utilities

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.camera.overlay.CameraOverlayActivity
import com.zenmedex.model.Organization
import app.prefs.EncryptedPrefs
import resources.StringIds

class AskPermission() {

    /**
     * Shortcut for the camera or the gallery. It builds a second AskPermission with isDeny false,
     * so handlePermissionsWithoutDeny runs and the title and message passed here are never shown;
     * that path's single-permission dialog loads the camera strings by itself.
     */
    constructor(
        mActivity: FragmentActivity,
        isFromCamera: Boolean,
    ) : this() {
        // The camera needs its permission, the gallery the storage one (request code 7, whose
        // result BaseDashboardActivity turns into the gallery).
        if (isFromCamera) {
            // Uses request code 8. When the permissions are already granted, the listener opens
            // CameraOverlayActivity right away through Utils.startActivityResult with 2 and true.
            AskPermission(
                Constants.cameraPermissionsRequired, 8, mActivity,
                false, mActivity.getString(StringIds.CAMERA_PERMISSION_TITLE),
                mActivity.getString(StringIds.CAMERA_PERMISSION_MSG), object : IDialogPermissionListener {
                    override fun onDialogAllowPressed() {
                        Utils.startActivityResult(
                            mActivity, CameraOverlayActivity::class.java,
                            2, true
                        )

                    }

                    override fun onDialogDenyPressed() {
                    }
                })
        } else {
            // On Android 13 (TIRAMISU) and above the list named for API 33 is used, and the older
            // storage list below it.
            AskPermission(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Constants.storagePermissionsRequiredforapi33 else Constants.storagePermissionsRequired,
                7, mActivity, false, null, "", object : IDialogPermissionListener {
                    override fun onDialogAllowPressed() {
                        // Runs only when the storage permissions were already granted, so the
                        // gallery opens without any request.
                        Utils.galleryOpen(mActivity, 1)
                    }

                    override fun onDialogDenyPressed() {
                    }
                })
        }
    }

    /**
     * Context must be an Activity, or the cast below throws ClassCastException. With isDeny true,
     * the caller's title and value are shown in the explanation dialog; with false, they are
     * ignored. A fresh EncryptedPrefs is created on every call.
     */
    constructor(
        permissionsRequired: Array<String>,
        requestCode: Int?,
        context: Context,
        isDeny: Boolean,
        title: String?,
        value: String,
        permissionListener: IDialogPermissionListener,
    ) : this() {
        val mActivity = context as Activity
        val sharedPreferenceData = EncryptedPrefs()
        if (isDeny) {

            handlePermissions(
                permissionsRequired,
                requestCode,
                mActivity,
                title,
                value,
                permissionListener,
                sharedPreferenceData
            )
        } else {

            handlePermissionsWithoutDeny(
                permissionsRequired,
                requestCode,
                mActivity,
                permissionListener,
                sharedPreferenceData
            )
        }
    }

    /**
     * An array of exactly two entries is checked as a pair; any other size is treated as a single
     * permission and only index 0 is checked, so an empty array throws
     * ArrayIndexOutOfBoundsException. requestCode must be non-null whenever something is still
     * missing, because every request uses requestCode!!.
     */
    private fun handlePermissions(
        permissionsRequired: Array<String>,
        requestCode: Int?,
        mActivity: Activity,
        title: String?,
        value: String?,
        permissionListener: IDialogPermissionListener,
        sharedPreferenceData: EncryptedPrefs,
    ) {
        if (permissionsRequired.size == 2) {
            // The pair counts as missing if either one is not granted, and the request then asks
            // for both together.
            if (ContextCompat.checkSelfPermission(
                    mActivity,
                    permissionsRequired[0]
                ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    mActivity,
                    permissionsRequired[1]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Explain the permission first when the system asks for a rationale
                if ((ActivityCompat.shouldShowRequestPermissionRationale(
                        mActivity,
                        permissionsRequired[0]
                    ) || ActivityCompat.shouldShowRequestPermissionRationale(
                        mActivity,
                        permissionsRequired[1]
                    ))
                ) {
                    // On Allow the system request is made. Deny does nothing, so no request is
                    // sent and the listener is not called.
                    val dialogBox = DialogBox(
                        mActivity,
                        title, value, mActivity.resources
                            .getString(StringIds.ALLOW), mActivity.resources
                            .getString(StringIds.DENY), object : IDialogBoxListener {
                            override fun onDialogOkPressed() {
                                ActivityCompat.requestPermissions(
                                    mActivity,
                                    permissionsRequired, requestCode!!
                                )
                            }

                            override fun onDialogCancelPressed() {
                            }

                            // IDialogBoxListener also carries input and list-selection callbacks,
                            // which this dialog leaves empty.
                            override fun getInputData(input: CharSequence) {}
                            override fun getListSelectData(
                                position: Int,
                                selectData: String,
                                selectDataUrl: String,
                                organization: Organization,
                            ) {
                            }
                        })
                } else {
                    // No rationale is needed both on the very first request and after the user has
                    // chosen not to be asked again; in the second case the system returns a denial
                    // without showing any UI.
                    ActivityCompat.requestPermissions(
                        mActivity,
                        permissionsRequired, requestCode!!
                    )
                }
                // Remember that this permission has been asked for
                sharedPreferenceData.putBoolean2(
                    mActivity, permissionsRequired[0], true
                )
            } else {
                // Already granted, so the listener runs synchronously, before the constructor
                // returns.
                permissionListener.onDialogAllowPressed()
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    mActivity, permissionsRequired[0]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        mActivity, permissionsRequired[0]
                    )
                ) {
                    // Same flow as the two-permission dialog, but the rationale check covers only
                    // index 0.
                    val dialogBox = DialogBox(
                        mActivity,
                        title, value, mActivity.resources
                            .getString(StringIds.ALLOW), mActivity.resources
                            .getString(StringIds.DENY), object : IDialogBoxListener {
                            override fun onDialogOkPressed() {
                                ActivityCompat.requestPermissions(
                                    mActivity,
                                    permissionsRequired, requestCode!!
                                )
                            }

                            override fun onDialogCancelPressed() {
                            }

                            override fun getInputData(input: CharSequence) {}
                            override fun getListSelectData(
                                position: Int,
                                selectData: String,
                                selectDataUrl: String,
                                organization: Organization,
                            ) {
                            }
                        })
                } else {
                    ActivityCompat.requestPermissions(
                        mActivity,
                        permissionsRequired, requestCode!!
                    )
                }
                sharedPreferenceData.putBoolean2(
                    mActivity, permissionsRequired[0], true
                )
            } else {
                permissionListener.onDialogAllowPressed()
            }
        }
    }

    /**
     * Unlike handlePermissions, a pair is always requested directly with no dialog. A single
     * permission that needs a rationale gets a dialog with the fixed camera title and message,
     * whatever permission is being asked for.
     */
    private fun handlePermissionsWithoutDeny(
        permissionsRequired: Array<String>,
        requestCode: Int?,
        mActivity: Activity,
        permissionListener: IDialogPermissionListener,
        sharedPreferenceData: EncryptedPrefs,
    ) {
        if (permissionsRequired.size == 2) {
            if (ContextCompat.checkSelfPermission(
                    mActivity, permissionsRequired[0]
                ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    mActivity, permissionsRequired[1]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Sent straight away, even if the system would want a rationale for one of the
                // two.
                ActivityCompat.requestPermissions(
                    mActivity, permissionsRequired, requestCode!!
                )
                sharedPreferenceData.putBoolean2(
                    mActivity, permissionsRequired[0], true
                )
            } else {
                permissionListener.onDialogAllowPressed()
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    mActivity, permissionsRequired[0]
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        mActivity, permissionsRequired[0]
                    )
                ) {
                    // Allow triggers the request; Deny leaves the permission ungranted and calls
                    // nothing.
                    DialogBox(
                        mActivity,
                        mActivity.getString(StringIds.CAMERA_PERMISSION_TITLE),
                        mActivity.getString(StringIds.CAMERA_PERMISSION_MSG),
                        mActivity.resources.getString(StringIds.ALLOW),
                        mActivity.resources.getString(StringIds.DENY),
                        object : IDialogBoxListener {
                            override fun onDialogOkPressed() {
                                ActivityCompat.requestPermissions(
                                    mActivity,
                                    permissionsRequired, requestCode!!
                                )
                            }

                            override fun onDialogCancelPressed() {
                            }

                            override fun getInputData(input: CharSequence) {}
                            override fun getListSelectData(
                                position: Int,
                                selectData: String,
                                selectDataUrl: String,
                                organization: Organization,
                            ) {
                            }
                        })
                } else {
                    ActivityCompat.requestPermissions(
                        mActivity,
                        permissionsRequired, requestCode!!
                    )
                }
                // Written whether the dialog was shown or the request was sent directly.
                sharedPreferenceData.putBoolean2(
                    mActivity, permissionsRequired[0], true
                )
            } else {
                // Every permission is granted, so the caller's action runs immediately.
                permissionListener.onDialogAllowPressed()
            }
        }
    }
}
