package remote

/** A request to the remote service for the value with this id. */
class RemoteRequest(val id: String?)
