package provided

/** A value that a module provides. */
open class ProvidedValue
