package app.scope

/** Which kinds of declarations a lookup asks for. */
class DescriptorKindFilter
