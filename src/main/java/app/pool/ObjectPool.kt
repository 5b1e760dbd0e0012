package app.pool

/**
 * An object pool that allows reuse of previously allocated objects.
 */
open class ObjectPool {
	@JvmField
	val items: Array<Any?>
	@JvmField
	var size = 0

	/** 0 when created with an explicit maximum size, 1 for the default-sized pool. */
	@JvmField
	val mode: Int

	constructor(maxSize: Int) {
		mode = 0
		if (maxSize <= 0) {
			throw IllegalArgumentException("The max pool size must be > 0")
		}
		items = arrayOfNulls<Any>(maxSize)
	}

	constructor() {
		mode = 1
		items = arrayOfNulls<Any>(256)
	}

    /**
     * Obtain an existing instance from the pool, if available.
     */
	open fun acquire(): Any? {
		// Pooled items form a stack, so the most recently released item is acquired first.
		if (size > 0) {
			val item = items[size - 1]
			// Clearing the slot drops the pool's reference to the handed-out item.
			items[size - 1] = null
			size--
			return item
		}
		return null
	}

    /**
     * Release an instance back to the pool.
     */
	open fun release(instance: s.c_2?) {
		// When the pool is full, the instance is silently dropped.
		if (size < items.size) {
			items[size] = instance
			size++
		}
	}

    /**
     * Release an instance back to the pool; throws if that same instance is already pooled.
     */
	open fun releaseUnique(instance: Any): Boolean {
		// Identity scan of pooled slots, costing O(size) per call.
		for (i in 0 until size) {
			if (items[i] === instance) {
				throw IllegalStateException("Already in the pool!")
			}
		}
		if (size < items.size) {
			items[size] = instance
			size++
			return true
		}
		return false
	}
}
