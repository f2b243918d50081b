package app.lookup

/** Where in the code a name is looked up from. */
interface LookupLocation
