/*
 * Asks the server for a calling card's data. It posts the common form values built from the
 * activated card and, when a card id is given, appends the id, PIN and phone number to the URL as
 * query parameters. The reply must be a JSON object with both "error" and "msg". The "msg" value
 * is a JSON array, of which only the last element is kept and stored in serverMessage as a
 * one-element array string.
 */
package com.qualavan.ccpal.net;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.qualavan.ccpal.C;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.PostHelper;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetDACard extends ServerTalk {
	private String card_ID;
	private String card_Pincode;
	private String card_PhoneNum;

	public GetDACard(Context context, String callingCardId,
			String callingCardPIN, String callingCardPhoneNum) {
		super(context);
		card_ID = callingCardId;
		card_Pincode = callingCardPIN;
		card_PhoneNum = callingCardPhoneNum;
	}

	@Override
	public HttpPost prepareHttpPostRequest() throws IOException {
		CardInfo ci = StorageUtils.getActivitedCard(_context);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values = PostHelper.getCommonValues(values, ci, _context);

		Log.d("ccpal", "GetDACard::prepareHttpPostRequest() sends values: "
				+ values.toString());

		HttpPost request = null;
		// A null or empty id, or the string "-1", sends no query at all, so the PIN and phone are
		// ignored. For example, id "12", PIN "34" and an empty phone give "?pcid=12&pcd=34".
		if (card_ID == null || card_ID.length() <= 0 || "-1".equals(card_ID)) {
			request = new HttpPost(
					C.URL_SERVER_GET_CARD);
		} else {
			String urlStr = C.URL_SERVER_GET_CARD + "?pcid="
					+ URLEncoder.encode(card_ID, "UTF-8");
			// Query values are URL-encoded.
			if (card_Pincode != null && card_Pincode.length() > 0) {
				urlStr += "&pcd=" + URLEncoder.encode(card_Pincode, "UTF-8");
			}
			if (card_PhoneNum != null && card_PhoneNum.length() > 0) {
				urlStr += "&pnum=" + URLEncoder.encode(card_PhoneNum, "UTF-8");
			}
			request = new HttpPost(urlStr);
		}
		
		// the PIN code is masked in the log
		String logUrl = request.getURI().toString();
		if (card_Pincode != null && card_Pincode.length() > 0) {
			// The exact encoded PIN parameter is swapped out, so the example URL is logged as
			// "?pcid=12&pcd=***".
			logUrl = logUrl.replace("&pcd=" + URLEncoder.encode(card_Pincode, "UTF-8"), "&pcd=***");
		}
		Log.d("ccpal", logUrl);
		// add headers
		request.setHeader("User-Agent", "Android;" + android.os.Build.VERSION.RELEASE + ";" +
				android.os.Build.MODEL + ";");
        UrlEncodedFormEntity urle = new UrlEncodedFormEntity(values);        	        
        request.setEntity(urle);
	
		return request;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected boolean processHttpPostResponse(HttpResponse response) {
		try {
			HttpEntity ent = response.getEntity();
			String recv = super.httpEntityToString(ent);

			JSONObject jObj = new JSONObject(recv);
			// Only the presence of both keys is checked. The "error" value itself is not inspected
			// here.
			if (jObj.has("error") && jObj.has("msg")) {
				String data = jObj.getString("msg");
				Log.d("ccpal", "response card info:" + data);
				JSONArray jsonArray = new JSONArray(data);
				// For an array of three card objects, data becomes "[" plus the third object's
				// text plus "]". An array of one element keeps the server's original text.
				if (jsonArray.length() > 1) {
					data = "[" + jsonArray.get(jsonArray.length() - 1).toString() + "]";
				}
				// An empty array reports failure and leaves serverMessage unchanged.
				if ("[]".equals(data)) {
					return false;
				}
				serverMessage = data;
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			MyLog.e("ccpal", "GetDACard error:" + e.getMessage());
		}
		// A parse or network failure reports failure, leaving serverMessage unchanged.
		return false;
	}
}
