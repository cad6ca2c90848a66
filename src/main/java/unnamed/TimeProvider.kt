package unnamed

fun interface TimeProvider {
    fun currentTimeMillis(): Long
}
