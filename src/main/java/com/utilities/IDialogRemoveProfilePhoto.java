/*
 * A single callback asking the implementer to remove the profile photo.
 */
package com.utilities;

public interface IDialogRemoveProfilePhoto {

    void doRemoveProfilePhoto();

}
