package io.appmetrica.analytics.locationapi.internal

class LocationFilter
