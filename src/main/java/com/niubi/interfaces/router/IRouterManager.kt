/*
 * Opens the screen registered for a path, passing optional parameters.
 */
package com.niubi.interfaces.router

import android.content.Context

interface IRouterManager {
    fun routeToPath(context: Context, path: String, params: Map<String, Any?>?)
}
