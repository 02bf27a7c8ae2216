package http

/** An HTTP request method; value is its name on the request line, e.g. "GET". */
class RequestMethod(val value: String)
