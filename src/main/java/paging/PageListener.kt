package paging

/** Told when the current page, the scroll state or a page's scale changes. */
interface PageListener {
    fun onIndex(index: Int)

    fun onScale(index: Int, scale: Float)

    fun onStateChanged(state: Int)
}
