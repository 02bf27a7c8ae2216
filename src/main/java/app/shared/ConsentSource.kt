package app.shared

/** Where a consent state came from; code is the character that stands for it in a written state. */
enum class ConsentSource(val code: Char) {
    UNSET('0'),
    API('1'),
    MANIFEST('2'),
    TCF('3'),
    INITIALIZATION('4')
}
