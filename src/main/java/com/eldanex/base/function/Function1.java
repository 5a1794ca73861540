/*
 * One-argument function from T to R that may throw checked exceptions.
 */
package com.eldanex.base.function;

public interface Function1<R,T> {
	R apply(T t) throws Exception;
}
