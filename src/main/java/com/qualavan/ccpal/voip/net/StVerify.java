/*
 * Server talk that sends the verification code along with the activation fields; when the server
 * accepts, it stores the SIP registration parameters and marks the account activated.
 * prepareHttpPostRequest builds the form-encoded POST with device details, plus voucher and
 * promotion numbers read from MainActivity's static fields when those are set.
 * processHttpPostResponse parses the JSON reply and keeps resp_code and resp_result public for the
 * caller. It writes client id, domain, port, signal, email and the activated flag through
 * SipStorageUtils.
 */
package com.qualavan.ccpal.voip.net;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.qualavan.ccpal.activity.MainActivity;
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

/**
 * Server talk which sends on server the device information in order to obtain
 * registration parameters
 */
public class StVerify extends StSipTalk {
	/**
	 * The accepted reply codes are 1001 and 1002; CODE_RE_ACTIVATE_OK has the same value as
	 * StActivate.CODE_OK.
	 */
	public static final int CODE_ACTIVATE_OK = 1001;
	public static final int CODE_RE_ACTIVATE_OK = 1002;
	public static final int CODE_VEIRFY_CODE_FAILED = 2000;
	public static final int CODE_MASTER_NOT_EXIST = 2002;
	public static final int CODE_NOT_SUPPORT_COUNTRY = 3002;
	private String _phone, _code, _email;
	private Context context;

	public int resp_code;
	public String resp_result;

	public StVerify(Context context, String phone, String code, String email) {
		super(context);
		// Both inherited timeouts are set to 20000 when a verify talk is built.
		TIMEOUT_HTTP_CONNECTION = 20000;
		TIMEOUT_SOCKET_IO = 20000;
		_phone = phone;
		_code = code;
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
		// An empty stored language falls back to the device locale and is written back, so later
		// talks reuse it.
		String loc = StorageUtils.getSipLang(context);
        if (loc.equalsIgnoreCase("")) {//default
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
		// Besides the activation fields, verification sends the code, and it sends voucher and
		// promotion only when the MainActivity fields are non-empty.
		nameValuePairs.add(new BasicNameValuePair("code", _code));
		if(MainActivity.voNum.length()>0)
			nameValuePairs.add(new BasicNameValuePair("voucher", MainActivity.voNum));
		if(MainActivity.poNum.length()>0)
			nameValuePairs.add(new BasicNameValuePair("promotion", MainActivity.poNum));
		TelephonyManager tMgr =(TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);   
		// detectedPhoneNumber is added only when the telephony service reports a line-1 number.
		if(tMgr.getLine1Number()!=null)
			nameValuePairs.add(new BasicNameValuePair("detectedPhoneNumber", tMgr.getLine1Number()));
		MyLog.d("ccpal","Notify::prepareHttpPostRequest() sends values: " +
				nameValuePairs.toString());
		HttpPost httpPost = new HttpPost(SipConfig.URL_SERVER_VERIFY());
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		return httpPost;
	}

	@Override
	public boolean processHttpPostResponse(HttpResponse httpResponse)
			throws Exception {
		String resp = super
				.httpEntityToString(httpResponse.getEntity());
		JSONObject jObj = new JSONObject(resp);
		MyLog.d("ccpal","Notify::processHttpPostResponse() got reponse from server (parsed): " +
				jObj.toString());
		if (jObj.has("code")) {
			// resp_code is set for every reply that has a code, so after a false return a caller
			// can tell rejections such as CODE_VEIRFY_CODE_FAILED apart.
			resp_code = jObj.getInt("code");
	
			// parse result, saved it into storage
			if (resp_code== CODE_ACTIVATE_OK
					|| resp_code== CODE_RE_ACTIVATE_OK) {
				resp_result=jObj.getString("result");
				MyLog.d("ccpal","sip verify resp str--" + resp_result);
				//clientId,domain,port,signal
				String []ary = resp_result.split(",");
				// Exactly four comma parts are needed; String.split drops trailing empty parts, so
				// "id,host,5060," fails. Example: "id,host,5060,sig" stores port 5060, while a
				// non-numeric port makes parseInt throw after client id and domain are saved.
				if (ary.length == 4) {
					SipStorageUtils.setSipClientId(_context,ary[0]);
					SipStorageUtils.setSipDomain(_context, ary[1]);
					SipStorageUtils.setSipPort(_context, Integer.parseInt(ary[2]));
					SipStorageUtils.setSipSignal(_context, ary[3]);
                    SipStorageUtils.setUserEmail (_context, _email);
                    
                    // The activated flag "1" is written last, only after all the other values have
                    // been stored.
                    SipStorageUtils.setSipActivated(_context, "1");
					return true;
				}
				else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			throw new Exception(
					"Server response does not have 'code' tag!");
		}
	}

}
