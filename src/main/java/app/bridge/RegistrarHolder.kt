/*
 * Holds a PigeonRegistrar in a read-only property for code that needs the registrar.
 */
package app.bridge

class RegistrarHolder(val pigeonRegistrar: PigeonRegistrar, kind: Int)
