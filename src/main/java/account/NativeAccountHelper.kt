package account

/**
 * The card holder's account helper. CardDashboardAdapter's view holders construct one; no member of
 * it is called.
 */
class NativeAccountHelper
