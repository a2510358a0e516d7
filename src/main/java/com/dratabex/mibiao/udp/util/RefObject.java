/*
 * Wraps one value in a public field that any holder can read or replace.
 */
package com.dratabex.mibiao.udp.util;

public final class RefObject<T>
{
    public T argValue;
    public RefObject(T refArg)
    {
        argValue = refArg;
    }
}
