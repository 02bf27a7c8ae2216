package status

/** An error with a numeric code and its description. */
class ErrorInfo(val code: Int, val description: String?)
