/*
 * Requests a callback to a phone number and turns the reply into a user message in the static
 * MainActivity.respStr, which every instance shares. The request sends the stored signal as the
 * calling side and the target number as the called side, and the reply's code and result choose
 * the message.
 */
package com.qualavan.ccpal.voip.net;

import android.content.Context;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.helpers.MyLog;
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

/**
 * Server talk which requests a callback to the given phone number; the
 * resulting message is kept in MainActivity.respStr
 */
public class StCallBack extends StSipTalk {
	
	private String _phone;
	private String respStr;

	public StCallBack(Context context, String phone) {
		super(context);
		_phone = phone;
		respStr = "";
	}

	@Override
	public HttpPost prepareHttpPostRequest() throws IOException {
		String signal = SipStorageUtils.getSipSignal(_context);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// cli carries the stored signal and cld the number to be called back.
		nameValuePairs.add(new BasicNameValuePair("cli", signal));
		nameValuePairs.add(new BasicNameValuePair("cld", _phone));
		
		String URL = SipConfig.URL_SERVER_CALLBACK();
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
			int code = jObj.getInt("code");
			String s = jObj.getString("result");
			MyLog.i("ccpal","call resp:["+code+"]-["+s+"]");
			// On code 1000 the success text is set first. A result of "0" or empty keeps that text
			// and returns true; any other result replaces it, and the talk returns false.
			if ( code == 1000 ) {
				MainActivity.respStr = _context.getString(R.string.msg_cps_callback_success);
				if ( s.equalsIgnoreCase("0") || s.equalsIgnoreCase("") )
					return true;
				else {
					MainActivity.respStr = s;
				}
			}
			else {
				// The first character of result is parsed as a digit, so an empty or non-digit
				// result throws here. Example: result "2..." for phone 555 gives the failed_2 text
				// followed by " - [555] " and the retry text. Digits other than 1, 2, 3 and 5
				// leave only that suffix.
				int n = Integer.parseInt(s.substring(0, 1));
				MainActivity.respStr = " - ["+_phone+"] " + _context.getString(R.string.msg_cps_retry);
				if ( n == 1 )
					MainActivity.respStr = _context.getString(R.string.msg_cps_callback_failed_1)+ MainActivity.respStr;
				else if ( n == 2 )
					MainActivity.respStr = _context.getString(R.string.msg_cps_callback_failed_2)+ MainActivity.respStr;
				else if ( n == 3 )
					MainActivity.respStr = _context.getString(R.string.msg_cps_callback_failed_3)+ MainActivity.respStr;
				else if ( n == 5 )
					MainActivity.respStr = _context.getString(R.string.msg_cps_callback_failed_5)+ MainActivity.respStr;
			}
			return false;
		} else {
			throw new Exception(
					"Server response does not have 'code' tag!");
		}
	}
	
	/**
	 * Returns the shared static, so it shows the latest message written by any instance.
	 */
	public String getRespStr(){ return MainActivity.respStr;}

}
