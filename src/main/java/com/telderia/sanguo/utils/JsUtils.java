/*
 * Keeps payment and platform values in static fields shared across the app; setPayInfo fills some
 * of them from JSON and getPlatData formats others.
 */
package com.telderia.sanguo.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsUtils
{
  public static String qhUid = "";
  public static int Uid;
  public static int cpid = 0;

  public static String type = "";
  public static int ServerID;
  public static int RecargeAmount = 0;

  public static String payBackURL;

  public static String accessToken;

  public static String setPayInfo(JSONObject json)
    throws JSONException
  {
    // Throws JSONException if amount, serverID or uid is missing, possibly after earlier fields
    // have already been set.
    RecargeAmount = json.getInt("amount");
    ServerID = json.getInt("serverID");
    Uid = json.getInt("uid");
    return "1";
  }

  public static String getPlatData() throws JSONException {
    // Joins the two values with a pipe; for example, type "" and cpid 0 give |0.
    return type + "|" + String.valueOf(cpid);
  }
}
