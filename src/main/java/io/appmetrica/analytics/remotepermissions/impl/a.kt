package io.appmetrica.analytics.remotepermissions.impl

data class a(val a: Set<String>)
