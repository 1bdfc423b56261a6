/*
 * Sets every @Inject field declared on the target's own class, not its superclasses, to what the
 * application, which must implement Injector, provides for that field's type.
 */
package com.foundation.base.mvp

import android.content.Context
import javax.inject.Inject

object ComponentUtils {
    interface Injector { fun provide(type: Class<*>): Any }

    fun inject(target: Any, context: Context) {
        val injector = context.applicationContext as Injector
        target.javaClass.declaredFields.filter { it.isAnnotationPresent(Inject::class.java) }.forEach {
            it.isAccessible = true
            it.set(target, injector.provide(it.type))
        }
    }
}
