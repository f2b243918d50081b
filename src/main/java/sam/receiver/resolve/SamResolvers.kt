package sam.receiver.resolve

/** Tells which SAM interfaces take their first parameter as a receiver. */
interface SamWithReceiverResolver

/**
 * Has no members; it only marks a type.
 */
interface SamResolverProvider
