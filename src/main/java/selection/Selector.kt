package selection

/** Selects among values. */
class Selector
