/*
 * Finds and caches a child view of a Fragment's root view for a read-only delegated property, and
 * can run an initializer on it. The id is either given to the constructor or looked up from the
 * property name, converted to snake_case, as an "id" resource in the context's package. Each read
 * compares the fragment's current view with the cached root, and a new root forces a fresh lookup.
 * Reads before the fragment has a view throw.
 */
package com.galvemex.phonak.dsapp.views.remotecontrol.common.delegates

import android.view.View
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FindViewByIdDelegate<V : View> : ReadOnlyProperty<Fragment, V> {

    private var initWithId = false
    /**
     * 0 means not yet resolved when the id comes from the property name.
     */
    private var id: Int
    private var rootView: View? by WeakRefDelegate(null)
    private var view: V? by WeakRefDelegate(null)
    private val initializer: V.() -> Unit

    companion object {

        /**
         * Adds an underscore before each uppercase character and lowercases it, so "volumeSlider"
         * becomes "volume_slider" and "Button" becomes "_button".
         */
        private fun splitCamelCaseToSnakeCase(cc: String): String {
            val sb = StringBuilder()
            for (c in cc) {
                if (c.isUpperCase()) {
                    sb.append("_")
                }
                sb.append(c.lowercaseChar())
            }
            return sb.toString()
        }
    }

    constructor(id: Int, initializer: V.() -> Unit = {}) {
        this.id = id
        this.initWithId = true
        this.initializer = initializer
    }

    // Without an explicit id, the id is looked up from the property name (camelCase -> snake_case).
    constructor(initializer: V.() -> Unit = {}) {
        this.id = 0
        this.initWithId = false
        this.initializer = initializer
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): V {
        resolveResourceId(thisRef, property)
        // 0 means the name lookup found no resource, or 0 was passed as the explicit id.
        if(id == 0) {
            throw IllegalArgumentException(
                String.format(
                    "IdResource not found for [%s] looked for %s",
                    property.name,
                    getHumanReadableResId(thisRef, property)
                )
            )
        }

        if(thisRef.view == null) { throw IllegalStateException("Properties delegated to FindViewByIdDelegate may only be read after onCreateView(...) finished!") }
        // A new fragment view invalidates the cached child view.
        if(thisRef.view != rootView) {
            rootView = thisRef.view
            view = null
        }

        if(view == null) {
            view = thisRef.view?.findViewById(id)
            view ?: throw IllegalStateException("The view with the ${getHumanReadableResId(thisRef, property)} could not be found!")
            // Runs only after a fresh lookup, so once per fragment view, not on cached reads.
            initializer(view!!)
        }

        return view!!
    }

    private fun resolveResourceId(thisRef: Fragment, property: KProperty<*>){
        // A failed lookup leaves id at 0, so the next read tries again.
        if(id != 0 || initWithId) return

        if(thisRef.view == null) {
            throw IllegalStateException("Properties delegated to FindViewByIdDelegate may only be read after onCreateView(...) finished!")
        }

        if(thisRef.view?.resources == null){
            throw IllegalStateException("A fragment on using properties delegated to FindViewByIdDelegate must have valid resources!")
        }

        id = thisRef.view!!.resources.getIdentifier(
            splitCamelCaseToSnakeCase(property.name),
            "id",
            thisRef.context?.packageName
        )
    }

    private fun getHumanReadableResId(thisRef: Fragment, property: KProperty<*>): String {
        // Explicit ids show their resource name when a context exists, else the raw number.
        return if(initWithId) {
            "id [${thisRef.context?.resources?.getResourceName(id) ?: id}]"
        } else {
            "name [R.id.${splitCamelCaseToSnakeCase(property.name)}]"
        }
    }
}
