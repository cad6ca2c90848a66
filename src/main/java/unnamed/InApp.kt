package unnamed

/**
 * An in-app message; a null delay shows it as soon as it arrives.
 */
data class InApp(
    val id: String,
    val isPriority: Boolean = false,
    val delay: Delay? = null,
) {
    data class Delay(val value: Long)
}
