/*
 * Server talk that sends the phone number, email and device details to the activation URL and, on
 * an accepted reply, stores the SIP registration parameters. prepareHttpPostRequest builds the
 * form-encoded POST, and processHttpPostResponse parses the JSON reply. resp_code and resp_result
 * are left public so the caller can inspect them afterwards. On success it saves client id,
 * domain, port, signal and email through SipStorageUtils, where StBalance and StCallBack later
 * read the signal.
 */
package com.qualavan.ccpal.voip.net;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.qualavan.ccpal.helpers.CcpalUtils;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.voip.SipConfig;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;
import com.qualavan.ccpal.voip.helpers.SipUtilsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class StActivate extends StSipTalk {

	/**
	 * Reply codes from the server; only CODE_OK is checked here, and the others give names for
	 * reading resp_code.
	 */
	public static final int CODE_OK = 1002;
	public static final int CODE_MASTER_NOT_EXIST = 2002;
	public static final int CODE_EMAIL_ALREADY_USED = 2003;
	public static final int CODE_ACCOUNT_INHIBITED = 2004;
	public static final int CODE_NOT_SUPPORT_COUNTRY = 3002;
	public static final int CODE_SEND_CODE_FAILED = 2000;
	public static final int CODE_REINPUT = 1003;
	
	private String _phone;
	private String _email;
	private Context context;

	/**
	 * Set from the reply's code on every reply that has one, including rejections; resp_result is
	 * set only when the code is CODE_OK.
	 */
	public int resp_code;
	public String resp_result;

	public StActivate(Context context, String phone, String email) {
		super(context);
		_phone = phone;
		_email = email;
		this.context = context;
	}

	@Override
	public HttpPost prepareHttpPostRequest() throws IOException {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("signature",
				"ccpal-android-"
						+ StorageUtils.getVersion(_context)
						+ SipConfig.SUFFIX_SIGNATURE()));
		nameValuePairs.add(new BasicNameValuePair("email", _email));
		// An unset or empty stored language falls back to the device locale, and the value is
		// written back so later talks such as StBalance send the same one.
		String loc = StorageUtils.getSipLang(context);
        if (loc==null || loc.equalsIgnoreCase("")) {
        	loc = SipUtilsHelper.getLanguage();
        }
		StorageUtils.setSipLang(context, loc);
        nameValuePairs.add(new BasicNameValuePair("lang", loc));
        
		nameValuePairs.add(new BasicNameValuePair("imei", SipUtilsHelper
				.getImei(_context)));
		nameValuePairs.add(new BasicNameValuePair("osName", "android"));
		nameValuePairs.add(new BasicNameValuePair("osVersion", Build.VERSION.CODENAME
				+ Build.VERSION.RELEASE));
		nameValuePairs.add(new BasicNameValuePair("deviceType", CcpalUtils
				.getDeviceType(_context)));
		nameValuePairs.add(new BasicNameValuePair("deviceInfo", CcpalUtils
				.getDeviceInfo()));
		nameValuePairs.add(new BasicNameValuePair("phoneNumber", _phone));
		// detectedPhoneNumber is sent only when the telephony service reports a line-1 number.
		TelephonyManager tMgr =(TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tMgr.getLine1Number()!=null)
			nameValuePairs.add(new BasicNameValuePair("detectedPhoneNumber", tMgr.getLine1Number()));
		MyLog.d("ccpal","Notify::prepareHttpPostRequest() sends values: " +
				nameValuePairs.toString());
		HttpPost httpPost = new HttpPost(SipConfig.URL_SERVER_ACTIVATE());
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		return httpPost;
	}

	@Override
	public boolean processHttpPostResponse(HttpResponse httpResponse)
			throws Exception {
		String resp = super
				.httpEntityToString(httpResponse.getEntity());
		
		// A body that is not JSON makes the constructor throw, and that exception propagates just
		// like the missing-code case.
		JSONObject jObj = new JSONObject(resp);
		
		MyLog.d("ccpal","Notify::processHttpPostResponse() got reponse from server (parsed): " +
				jObj.toString());
		if (jObj.has("code")) {
			resp_code = jObj.getInt("code");
			if (resp_code==CODE_OK) {
				resp_result=jObj.getString("result");
				MyLog.d("ccpal","sip activate resp str--" + resp_result);
				// Exactly four comma parts are required; String.split drops trailing empty parts,
				// so "id,host,5060," yields three and the reply is rejected.
				String []ary = resp_result.split(",");
				if (ary.length == 4) {
					//clientId,domain,port,signal
					SipStorageUtils.setSipClientId(_context,ary[0]);
					SipStorageUtils.setSipDomain(_context, ary[1]);
					// Example: "id,host,5060,sig" stores port 5060. A non-numeric port makes
					// parseInt throw before signal and email are saved, while client id and domain
					// are already written.
					SipStorageUtils.setSipPort(_context, Integer.parseInt(ary[2]));
					SipStorageUtils.setSipSignal(_context, ary[3]);
					SipStorageUtils.setUserEmail (_context, _email);
					return true;
				}
				else return false;
			} else {
				return false;
			}
		} else {
			throw new Exception(
					"Server response does not have 'code' tag!");
		}
	}

}
