package com.galvemex.phonak.dsapp.commonui.utils.delegates

import android.view.View
import androidx.annotation.IdRes
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Instances of FindSubViewByIdDelegate can be used to provide properties of a host view that
 * are backed by its sub views.
 *
 * Unless an id is passed, the view is searched for using the name of the field on which a
 * delegate reference is held. Assuming identifiers are defined with the snake_case style e.g.
 * the field `parentHeader : FrameLayout` references the id `parent_header`.
 *
 * The referenced view is looked up with findViewById on first access and kept afterwards.
 */
class FindSubViewByIdDelegate<HostView : View, TargetView : View> : ReadOnlyProperty<HostView, TargetView> {
    /**
     * Cached per delegate instance, not per host, so the first host's view is returned for every
     * later thisRef.
     */
    private var view: TargetView? = null

    private var id: Int = 0
    private var initWithId = false

    constructor(@IdRes id: Int) {
        this.id = id
        this.initWithId = true
    }
    constructor()

    override fun getValue(thisRef: HostView, property: KProperty<*>): TargetView {
        // Name lookup runs only without an explicit id. A found id is kept, but a failed one stays
        // 0 and is looked up again on each access before throwing.
        if (id == 0 && !initWithId) {
            val resources = thisRef.resources

            if (resources == null) {
                throw IllegalStateException(resourcesWereNull)
            } else {
                id = resources.getIdentifier(
                    splitCamelCaseToSnakeCase(property.name),
                    "id",
                    thisRef.context.packageName
                )
            }
        }

        // getIdentifier returns 0 when no resource matches. An explicit id of 0 or View.NO_ID is
        // rejected the same way.
        if (id == 0 || id == View.NO_ID) {
            throw IllegalArgumentException(
                String.format(
                    identifierNotFound,
                    getQualifiedName(thisRef, property),
                    getHumanReadableResId(property)
                )
            )
        }

        var view = view
        // Only a non-null result is cached, so a missing view is searched for again on the next
        // access.
        if (view == null) {
            view = thisRef.findViewById<TargetView>(id)
            this.view = view
        }

        if (view == null) {
            throw IllegalStateException(String.format(viewWasNull, getHumanReadableResId(property)))
        } else {
            return view
        }
    }

    private fun getHumanReadableResId(property: KProperty<*>): String {
        return if (initWithId) "id [$id]" else "name [R.id.${splitCamelCaseToSnakeCase(property.name)}]"
    }

    companion object {
        private const val resourcesWereNull = "A fragment on using properties delegated to FindViewByIdDelegate must have valid resources!"
        private const val viewWasNull = "The view with the id [%s] could not be found!"
        private const val identifierNotFound = "IdRes not found for [%s] looked for %s"

        private fun getQualifiedName(thisRef: Any, property: KProperty<*>): String {
            return "${thisRef.javaClass.simpleName}.${property.name}"
        }

        /**
         * Prefixes each uppercase letter with an underscore and lowercases it, e.g. "parentHeader"
         * -> "parent_header". A leading capital also gets one: "Header" -> "_header".
         */
        private fun splitCamelCaseToSnakeCase(cc: String): String {
            val sb = StringBuilder()
            cc.forEach { character ->
                if (character.isUpperCase()) sb.append("_")
                sb.append(character.toLowerCase())
            }
            return sb.toString()
        }
    }
}
