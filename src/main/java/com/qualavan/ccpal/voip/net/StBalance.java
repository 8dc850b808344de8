/*
 * Server talk that asks for the account balance, using the signal and language stored by earlier
 * activation or verification. On code 1000 it saves the result string as the balance.
 */
package com.qualavan.ccpal.voip.net;

import android.content.Context;

import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.voip.SipConfig;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StBalance extends StSipTalk {

	public StBalance(Context context) {
		super(context);
	}

	@Override
	public HttpPost prepareHttpPostRequest() throws IOException {
		// The signal comes from storage, so it is whatever the last successful activation or
		// verification saved.
		String signal = SipStorageUtils.getSipSignal(_context);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("signal", signal));
		nameValuePairs.add(new BasicNameValuePair("lang", StorageUtils.getSipLang(_context)));
		
		String URL = SipConfig.URL_SERVER_BALANCE();
		HttpPost httpPost = new HttpPost(URL);
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
		return httpPost;
	}

	@Override
	public boolean processHttpPostResponse(HttpResponse httpResponse)
			throws Exception {
		String resp = super.httpEntityToString(httpResponse.getEntity());

		JSONObject jObj = new JSONObject(resp);
		if (jObj.has("code")) {
			// Only code 1000 counts as success, and the balance is stored as the raw result text
			// without parsing. Any other code returns false and leaves the stored balance as it
			// was, and a missing code throws.
			if (jObj.getInt("code")==1000) {
				String bal = jObj.getString("result");
				SipStorageUtils.setSipBalance(_context, bal);
				return true;
			} else 
				return false;
		} else {
			throw new Exception(
					"Server response does not have 'code' tag!");
		}
	}

}
