package schema

/** The key of one cached value under a descriptor. */
class CacheKey
