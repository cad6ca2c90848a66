package io.appmetrica.analytics.remotepermissions.impl

class f {
    @JvmField
    var a: Array<ByteArray>? = null
}
