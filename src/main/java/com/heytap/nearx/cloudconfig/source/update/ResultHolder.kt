package com.heytap.nearx.cloudconfig.source.update

import com.heytap.nearx.cloudconfig.a.FileSupplier

/** Runs its supplier once, on first read of [result]. */
abstract class ResultHolder<I, O>(private val supplier: FileSupplier) {
    @Suppress("UNCHECKED_CAST")
    val result: O by lazy { supplier.run() as O }
}
