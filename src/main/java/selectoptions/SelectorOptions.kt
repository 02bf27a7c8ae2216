package selectoptions

/** The options a selector is built with. */
class SelectorOptions
