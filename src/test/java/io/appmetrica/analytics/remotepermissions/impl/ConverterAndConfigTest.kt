package io.appmetrica.analytics.remotepermissions.impl

import io.appmetrica.analytics.location.impl.LocationConfig
import io.appmetrica.analytics.locationapi.internal.LocationFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test

class ConverterAndConfigTest {

    @Test
    fun permissionsGoToTheProtoAndBack() {
        val proto = c().fromModel(a(setOf("camera", "location")))
        assertEquals(listOf("camera", "location"), proto.a!!.map { it.decodeToString() })
        assertEquals(a(setOf("camera", "location")), c().toModel(proto))
    }

    @Test
    fun missingOrRepeatedProtoEntriesCollapse() {
        assertEquals(a(emptySet()), c().toModel(f()))
        assertEquals(a(setOf("x")), c().toModel(f().apply { a = arrayOf("x".encodeToByteArray(), "x".encodeToByteArray()) }))
    }

    @Test
    fun locationConfigFallsBackToDefaults() {
        val filter = LocationFilter()
        val config = LocationConfig(locationFilter = filter)
        assertSame(filter, config.locationFilter)
        assertNotNull(config.cacheArguments)
    }
}
