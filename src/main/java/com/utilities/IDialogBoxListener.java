/*
 * Callbacks a dialog reports back: the button presses, the entered text, and a chosen list item
 * with its organization.
 */
package com.utilities;

import com.zenmedex.model.Organization;

public interface IDialogBoxListener {
    void onDialogOkPressed();
    void onDialogCancelPressed();
    void getInputData(CharSequence data);
    void getListSelectData(int catID, String name, String photoUrl, Organization organizationDTO);
}
