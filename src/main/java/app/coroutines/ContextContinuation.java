/*
 * Continuation built from a coroutine context and a completion; invokeSuspend passes the incoming
 * result through u7.d_2.y and returns it unchanged.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;

public final class ContextContinuation extends y6.c_2 {
    public ContextContinuation(CoroutineContext coroutineContext, w6.a_2 completion) {
        super(coroutineContext, completion);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        u7.d_2.y(obj);
        return obj;
    }
}
