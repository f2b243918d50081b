package com.utilities

/**
 * Ask Permission  for the user if the permission is denied
 */
interface IDialogAskPermission {
    /**
     * Do something when permission dialog is called for camera
     */
    fun onAskPermissionDialogForCamera()
    /**
     * Do something when permission dialog is called for Gallery
     */
    fun onAskPermissionDialogForGallery()
}
