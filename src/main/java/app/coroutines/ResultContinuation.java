/*
 * Continuation built from a completion only; invokeSuspend passes the result through u7.d_2.y and
 * returns it unchanged.
 */
package app.coroutines;

import y6.g_2;

public final class ResultContinuation extends g_2 {
    public ResultContinuation(w6.a_2 completion) {
        super(completion);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        u7.d_2.y(obj);
        return obj;
    }
}
