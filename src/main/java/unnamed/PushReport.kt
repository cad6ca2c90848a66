package unnamed

import com.google.gson.Gson

data class PushReport(
    val title: String,
    val message: String,
    val pushUuid: String,
    val deviceUuid: String,
    val error: String,
) {
    fun serialize(): String = Gson().toJson(this)
}
