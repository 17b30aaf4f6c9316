/*
 * Lazily creates one T from the argument of the first call, using double-checked locking;
 * arguments passed on later calls are ignored.
 */
package app.common

abstract class SingletonHolder<out T: Any, in A>(private val initializer: (A?) -> T?) {
    @Volatile
    private var value: T? = null

    // double-checked locking around the lazily created instance
    fun getOrCreate(a: A?): T {
        if (value != null) return value!!
        synchronized(this) {
            if (value == null) value = initializer.invoke(a)
            // A null result from the initializer throws here, and the next call tries to create
            // the instance again.
            return value!!
        }
    }

    fun getInstance(a: A?) = getOrCreate(a)

}
