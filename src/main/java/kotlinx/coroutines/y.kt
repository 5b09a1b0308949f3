package kotlinx.coroutines

import org.o.r.g.z5.d
import org.o.r.g.z5.f

/*
 * Job that can be completed with a value and also serves as its own select clause.
 */
internal class y<T>(parent: g2?) : o2(true), x<T>, d<T> {
    /**
     * The cast is unchecked; it relies on a successful completion storing a T, as o0 does.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun O(): T = c0() as T

    override fun v(): d<T> = this

    override fun <R> e(select: f<R>, block: suspend (T) -> R) =
            c1(select, block)

    @Suppress("UNCHECKED_CAST")
    override fun n(): T = t0() as T

    init { F0(parent) }

    override fun h(exception: Throwable): Boolean = N0(b0(exception))

    override fun o0(value: T): Boolean = N0(value)

    override fun z0(): Boolean = true
}
