package factory

/** Holds an instance that factories build on. */
class InstanceHolder(val instance: Any?)
