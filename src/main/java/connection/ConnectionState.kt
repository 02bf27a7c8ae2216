package connection

/** Whether a connection is in progress; changes are made under lock. */
class ConnectionState {
    val lock = Any()
    var inProgress = false
}
