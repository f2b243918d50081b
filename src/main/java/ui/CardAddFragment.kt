package ui

import androidx.fragment.app.Fragment

/**
 * Named by the dashboard's back and result routing (BaseDashboardActivity); no screen of the app
 * opens it, so it has no view of its own.
 */
class CardAddFragment : Fragment()
