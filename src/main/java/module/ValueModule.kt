package module

/** A module that provides one value. */
class ValueModule(val value: Any?)
