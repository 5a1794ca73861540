/*
 * Resolves a dotted key to the longest prefix, cut at a dot, that the set contains.
 */
package com.eldanex.base.util;

import java.util.Set;

public class SetUtil 
{
	// 在集合中查找 key，找不到时逐级去掉最后一个 "." 之后的部分再查找
	public static String findMatch(String key, Set<String> set) 
	{
		if(key == null || set == null)
			return null;
		String result = null;
		// e.g. "a.b.c" against {"a.b"} misses, is trimmed to "a.b" and hits; a key that runs out
		// of dots without a hit returns null.
		while(result == null)
		{
			if(set.contains(key))
				result = key;
			else
				result = null;
			int index = key.lastIndexOf(".");
			if(index < 0)
				break;
			key = key.substring(0, index);
		}
		return result;
	}
	
}
