/*
 * Two callback forms for one result code and unionId: a single JSON object, or a JSON array.
 */
package com.seldalia.unitysdk.Interface;

import org.json.JSONArray;
import org.json.JSONObject;

public interface BillingCallbackInterface {
    void onCallback(int code, String unionId, JSONObject jsonObject);

    void onCallbackList(int code, String unionId, JSONArray jsonArray);
}
