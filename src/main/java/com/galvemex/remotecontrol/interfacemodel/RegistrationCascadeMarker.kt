/*
 * Kotlin's DslMarker rule stops nested cascades calling outer receivers implicitly.
 */
package com.galvemex.remotecontrol.interfacemodel

import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.TYPE, AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
@kotlin.DslMarker
annotation class RegistrationCascadeMarker
