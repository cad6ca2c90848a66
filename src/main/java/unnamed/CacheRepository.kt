package unnamed

import android.content.Context
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Keeps the newest cacheSize items as a JSON list in SharedPreferences under key.
 */
class CacheRepository<T>(
    context: Context,
    private val key: String,
    private val cacheSize: Int,
    private val listType: Type,
) {
    private val prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE)
    private val gson = Gson()

    @Synchronized
    fun save(item: T) {
        val items = (load() + item).takeLast(cacheSize)
        prefs.edit().putString(key, gson.toJson(items, listType)).apply()
    }

    fun load(): List<T> = prefs.getString(key, null)?.let { gson.fromJson<List<T>>(it, listType) } ?: emptyList()

    @Synchronized
    fun clear() {
        prefs.edit().remove(key).apply()
    }
}
