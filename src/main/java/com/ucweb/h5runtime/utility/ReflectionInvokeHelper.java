/*
 * Resolves a JSON request to a method by class and name, invokes it, and passes any non-null
 * result's string form to H5GLSurfaceView with the caller's callbackId. Resolved methods are
 * cached in MethodCache so later calls skip reflection lookup.
 */
package com.ucweb.h5runtime.utility;

import com.ucweb.h5runtime.egl.H5GLSurfaceView;

import java.lang.reflect.Method;

public class ReflectionInvokeHelper {

	public static void callJava(String jsonArgs, int callbackId) {
		if ("".equals(jsonArgs))
			return;

		ParameterObject po = new ParameterObject(jsonArgs);

		try {
			if (po != null) {
				String clzName = po.getClassName();

				if (jsonArgs != null && jsonArgs != "") {
					try {

						String methodName = po.getMethodName();
						// The cache key joins class and method names, e.g. a.B and m give a.B_m.
						String key = clzName + "_" + methodName;
						Method method = MethodCache.getMethod(key);

						if (method == null) {
							Class<?> clzObj = Class.forName(clzName);

							if (clzObj != null) {
								method = MethodCache.getMethod(clzObj,
										methodName);
								MethodCache.addMethod(key, method);
							}
						}

						if (method != null) {
							Object result;

							// A method with parameters receives the args JSONObject, possibly
							// null, as its only argument. The null receiver means only static
							// methods can succeed.
							if (method.getParameterTypes().length > 0) {
								result = method.invoke(null, po.getArgs());
							} else {
								result = method.invoke(null);
							}

							if (result != null) {
								H5GLSurfaceView.queueOnCallJavaCallback(result
										.toString(), callbackId);
							}
						}
					} catch (Exception e) {
						// Failures such as an unknown class or a throwing target are only printed,
						// and no callback is queued.
						e.printStackTrace();
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
