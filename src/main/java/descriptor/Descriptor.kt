package descriptor

/** Describes a cached type; caches are keyed by it. */
class Descriptor
