package dashboard.viewmodel

/** A marker the view model holds for a completed sign-in; it carries nothing. */
class AuthSuccessEvent
