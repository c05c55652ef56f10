/*
 * Exposes coroutine builders as stateless static methods that add no logic of their own.
 * withContext, launch and async forward to CoroutineImpl, and runBlocking forwards to BuildersKt,
 * each returning the callee's result unchanged.
 */
package coroutines;

import continuations.Continuation;
import continuations.CoroutineContext;
import functions.Function2;
import types.Unit;

/**
 * Static entry points that delegate to the coroutine builder implementations.
 */
public final class CoroutineBuildersKt {
    /**
     * frame is the caller's continuation. The declared Object return lets
     * CoroutineImpl.withContext hand back whatever it produces, not only a T.
     */
    public static final <T> Object withContext(CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block, Continuation<? super T> frame) {
        return CoroutineImpl.withContext(context, block, frame);
    }

    public static final Job launch(CoroutineScope launch, CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> block) {
        return CoroutineImpl.launch(launch, context, start, block);
    }

    /**
     * Untyped counterpart of launch: a raw Function2 plus mask and obj, all passed as-is to
     * CoroutineImpl.launch$default.
     */
    public static Job launch$default(CoroutineScope coroutineScope, CoroutineContext context, CoroutineStart coroutineStart, Function2 block, int mask, Object obj) {
        return CoroutineImpl.launch$default(coroutineScope, context, coroutineStart, block, mask, obj);
    }

    public static final <T> Deferred<T> async(CoroutineScope async, CoroutineContext context, CoroutineStart start, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block) {
        return CoroutineImpl.async(async, context, start, block);
    }

    /**
     * Same pass-through as launch$default, ending in CoroutineImpl.async$default and returning a
     * raw Deferred.
     */
    public static Deferred async$default(CoroutineScope coroutineScope, CoroutineContext context, CoroutineStart coroutineStart, Function2 block, int mask, Object obj) {
        return CoroutineImpl.async$default(coroutineScope, context, coroutineStart, block, mask, obj);
    }

    /**
     * Any InterruptedException thrown by BuildersKt.runBlocking propagates unchanged to the
     * caller.
     */
    public static final <T> T runBlocking(CoroutineContext context, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> block) throws InterruptedException {
        return BuildersKt.runBlocking(context, block);
    }

    public static Object runBlocking$default(CoroutineContext context, Function2 block, int mask, Object obj) throws InterruptedException {
        return BuildersKt.runBlocking$default(context, block, mask, obj);
    }
}
