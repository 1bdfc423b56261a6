/*
 * Reports one request outcome: a typed result, or a failure message that may be null.
 */
package com.niubi.interfaces.callback

interface IBaseCallback<T> {
    fun onSuccess(result: T)
    fun onFailed(msg: String?)
}
