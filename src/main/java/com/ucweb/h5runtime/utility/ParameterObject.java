/*
 * Parses a JSON request naming a class, a method and an optional args object.
 */
package com.ucweb.h5runtime.utility;

import org.json.JSONObject;

public class ParameterObject {

	private String clz;
	private String method;
	private JSONObject args;

	public static final String CLZ = "clz";
	public static final String METHOD = "method";
	public static final String ARGS = "args";

	public String getClassName() {
		return clz;
	}

	public String getMethodName() {
		return method;
	}

	public JSONObject getArgs() {
		return args;
	}

	public ParameterObject(String jsonStr) {

		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json != null) {
				// A missing clz or method makes get throw, which the catch swallows: {"clz":"a.B"}
				// sets clz but leaves method and args null.
				this.clz = json.get(CLZ).toString();
				this.method = json.get(METHOD).toString();	
				// args stays null when the key is absent; a non-object value throws and also
				// leaves it null.
				if(json.has(ARGS))
				{
					this.args = json.getJSONObject(ARGS);
				}		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
