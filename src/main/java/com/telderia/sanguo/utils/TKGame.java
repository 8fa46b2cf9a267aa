/*
 * Forwards game analytics from JSON messages to the TalkingDataGA SDK: custom events with optional
 * parameters, the player account and its level, virtual currency rewards and charges, and item
 * purchase and use. The account returned by setAccount is kept in a static field, so setLevel
 * needs setAccount to have run first.
 */
package com.telderia.sanguo.utils;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TKGame
{
  private static TDGAAccount account = null;

  public static void onEvent(JSONObject json) throws JSONException {
    // A message without an event key is ignored without error.
    if (json.has("event")) {
      String event = json.getString("event");

      if (json.has("map")) {
        // map holds a JSON object encoded as a string, not a nested object. Each value is read
        // with getString, so numbers arrive in their string form.
        JSONObject map = new JSONObject(
          json.getString("map"));
        HashMap<String, Object> hash = new HashMap<String, Object>();
        Iterator<String> keys = map.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          hash.put(key, map.getString(key));
        }
        TalkingDataGA.onEvent(event, hash);
      }
      else {
        // Events without parameters still pass an empty map.
        TalkingDataGA.onEvent(event, new HashMap<String, Object>());
      }
    }
  }

  public static void setAccount(JSONObject json) throws JSONException {
    String acco = json.getString("account");
    account = TDGAAccount.setAccount(acco);
    // The area value is used as the game server name for this account.
    account.setGameServer(json.getString("area"));
  }

  public static void setLevel(JSONObject json) throws JSONException {
    account.setLevel(json.getInt("level"));
  }

  public static void onReward(JSONObject json) throws JSONException
  {
    int amount = json.getInt("amount");
    String origin = json.getString("origin");
    TDGAVirtualCurrency.onReward(amount, origin);
  }

  public static void onPurchase(JSONObject json)
    throws JSONException
  {
    String item = json.getString("item");
    int itemNumber = json.getInt("count");
    double priceInVirtualCurrency = json.getDouble("price");
    TDGAItem.onPurchase(item, itemNumber, priceInVirtualCurrency);
  }

  public static void onUse(JSONObject json) throws JSONException {
    String item = json.getString("item");
    int itemNumber = json.getInt("count");
    TDGAItem.onUse(item, itemNumber);
  }

  public static void recharge(String orderId, double iapId, double currencyAmount, String paymentType)
  {
    // Records the start of a charge keyed by orderId, with a fixed currency type and CNY;
    // rechargeSuccess later completes it using the same orderId.
    TDGAVirtualCurrency.onChargeRequest(orderId, "元宝", iapId, "CNY", currencyAmount, paymentType);
  }

  public static void rechargeSuccess(JSONObject json)
    throws JSONException
  {
    String orderId = json.getString("orderId");
    TDGAVirtualCurrency.onChargeSuccess(orderId);
  }
}
