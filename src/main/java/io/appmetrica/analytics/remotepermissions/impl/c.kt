/*
 * Converts a to f and back, encoding each string in a as UTF-8 bytes and decoding them again on
 * return.
 */
package io.appmetrica.analytics.remotepermissions.impl

import io.appmetrica.analytics.coreapi.internal.data.ProtobufConverter

class c : ProtobufConverter<a, f> {

    override fun fromModel(model: a) = model.toProto()

    /**
     * A null f.a gives an empty set, and repeated strings collapse into one entry.
     */
    override fun toModel(nano: f) = a(nano.a?.map(ByteArray::decodeToString)?.toSet() ?: emptySet())

    private fun a.toProto() =
        f()
            .apply {
                a = this@toProto.a.map(String::encodeToByteArray).toTypedArray()
            }
}
