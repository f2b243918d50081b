package com.utilities;

import app.ui.CardCreateFragment;

/**
 * The card step screen opened for the step after check-card-exists (from the card form, card info
 * and a "cid" deep link): the card create/update screen, which the dashboard activity backs out of
 * through its edit-mode and unsaved-changes checks. requestCode counts the camera requests that
 * the activity starts for it.
 */
public class NextStepFragment extends CardCreateFragment {

    public static int requestCode = 0;
}
