/*
 * Process-wide static map from a string key to a reflected Method, plus a by-name search over a
 * class's public methods; ReflectionInvokeHelper uses both.
 */
package com.ucweb.h5runtime.utility;

import java.lang.reflect.Method;
import java.util.HashMap;

public class MethodCache {
	
	private static HashMap<String, Method> methodCache = new HashMap<String, Method>();

	public static void addMethod(String key, Method method) {
		// The first entry for a key wins; later adds under that key are ignored.
		if(!methodCache.containsKey(key))
		{
			methodCache.put(key, method);
		}	
	}
	
	public static Method getMethod(String key) {
		if(methodCache.containsKey(key))
		{
			return methodCache.get(key);
		}
		else
		{
			return null;
		}
	}
	
	public static Method getMethod(Class<?> clz, String methodName)
	{
		// getMethods includes inherited public methods in no guaranteed order, so with overloads
		// the match is whichever comes first; null if none match.
		Method[] allMethods = clz.getMethods();
		int length = allMethods.length;
		
		Method returnMethod = null;
		
		for(int i = 0;i < length;i++)
		{
			String tempMethodName = allMethods[i].getName();
			if(tempMethodName.equals(methodName))
			{
				returnMethod = allMethods[i];
			    break;
			}
		}
		return returnMethod;	
	}
}
