package io.appmetrica.analytics.coreapi.internal.data

interface ProtobufConverter<M, P> {
    fun fromModel(model: M): P

    fun toModel(nano: P): M
}
