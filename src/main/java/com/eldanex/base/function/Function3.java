/*
 * Three-argument function returning R that may throw checked exceptions.
 */
package com.eldanex.base.function;

public interface Function3<R,T1,T2,T3> {
	R apply(T1 t1,T2 t2,T3 t3) throws Exception; 
}
