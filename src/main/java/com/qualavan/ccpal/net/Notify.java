/*
 * Reports card activation or a card update to the server, then applies any settings the server
 * sends back. Activation sends device details and every card field from the cached card in
 * CardInfo.CacheInstance. During request preparation it stores that card as a new entry, clears
 * the cache and calls ServiceStatus.checkStatus. An update compares the cached card with the
 * stored one, sends only the changed fields, and writes the cached card back to storage if
 * anything differs. The response step merges settings into the stored card at _pos, so it relies
 * on prepareHttpPostRequest having run first to resolve that position.
 */
package com.qualavan.ccpal.net;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.qualavan.ccpal.C;
import com.qualavan.ccpal.ServiceStatus;
import com.qualavan.ccpal.helpers.CcpalUtils;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Notify extends ServerTalk {
	/**
	 * Only OK_NEW and OK_UPDATE are checked here. Any other server code makes
	 * processHttpPostResponse return false.
	 */
	public static final int OK_NEW = 100;
	public static final int OK_UPDATE = 101;
	public static final int PARAM_MISSING = 211;
	public static final int PARAM_INVALID = 212;
	public static final int PARAM_MISMATCH = 213;
	public static final int DB_ERROR = 510;
	public static final int SERV_DISABLE = 301;

	/**
	 * Any type other than TYPE_ACTIVATE is sent as "update" and takes the update branch.
	 */
	public static final int TYPE_ACTIVATE = 0;
	public static final int TYPE_UPDATE = 1;
	
	int type;
	/**
	 * -1 means the activated card. Request preparation replaces it with a real stored position.
	 */
	int _pos = -1;

	public Notify(Context context, int ct_type) {
		super(context);
		type = ct_type;
	}
	
	public Notify(Context context, int ct_type, int card_pos) {
		super(context);
		type = ct_type;
		_pos = card_pos;
	}	
	
	@Override
	public HttpPost prepareHttpPostRequest() throws IOException {
		// The cached card is the source of every card value that is sent. The stored card ci is
		// used only for comparison in the update branch.
		CardInfo ci_cached = CardInfo.CacheInstance();
		CardInfo ci = null;
		if (_pos==-1){
			ci = StorageUtils.getActivitedCard(_context);
		} else {
			ci = StorageUtils.getCard(_context, _pos);
		}
		
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		
		//common values		
		values.add(new BasicNameValuePair("client_id", StorageUtils.getClientId(_context)));
		values.add(new BasicNameValuePair("type", type == TYPE_ACTIVATE ? "activate" : "update"));
		values.add(new BasicNameValuePair("card_id", "" + ci_cached.Card_id));
		values.add(new BasicNameValuePair("dial_count", "" + StorageUtils.getDialCount(_context)));
		values.add(new BasicNameValuePair("client_signature", "ccpal-android-" + StorageUtils.getVersion(_context)));
		values.add(new BasicNameValuePair("os_version", android.os.Build.VERSION.CODENAME
				+ android.os.Build.VERSION.RELEASE));
		// The phone number is always sent from the cached card, so the update branch only flags a
		// phone change and does not add it again.
		values.add(new BasicNameValuePair("phone_number", ci_cached.Phone_number));
		values.add(new BasicNameValuePair("os_name", "android"));
		
		if (type == TYPE_ACTIVATE) {
			values.add(new BasicNameValuePair("client_version", StorageUtils.getVersion(_context)));
			values.add(new BasicNameValuePair("device_type", CcpalUtils.getDeviceType(_context)));
			values.add(new BasicNameValuePair("device_info", CcpalUtils.getDeviceInfo()));
			
			TelephonyManager tManager = (TelephonyManager) _context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Each telephony value is added only when the platform returns a non-null value.
			String phone_num = tManager.getLine1Number();
			if (phone_num != null) {
				values.add(new BasicNameValuePair("detected_phone_number", phone_num));
			}
			String device_id = tManager.getDeviceId();
			if (device_id != null) {
				values.add(new BasicNameValuePair("device_id", device_id));
			}
			String subscriber_id = tManager.getSubscriberId();
			if (subscriber_id != null) {
				values.add(new BasicNameValuePair("subscriber_id",
						subscriber_id));
			}
			
			values.add(new BasicNameValuePair("card_number", ci_cached.Card_number));
			values.add(new BasicNameValuePair("intl_prefix", ci_cached.Intl_prefix));
			values.add(new BasicNameValuePair("dialing_intl_prefix", ci_cached.Dialing_intl_prefix ? "1" : "0"));
			values.add(new BasicNameValuePair("access_number", ci_cached.Access_number));
			values.add(new BasicNameValuePair("separator_string", ci_cached.Separator));
			values.add(new BasicNameValuePair("ending_string", ci_cached.Ending));

			// The new card is stored before its position is read, so the response step writes to
			// the activated entry.
			StorageUtils.insertCard(_context, ci_cached);		
			_pos = StorageUtils.getActivatePos(_context);
			
			// Clear only empties the static slot, and ci_cached still refers to the card that was
			// just stored.
			CardInfo.Clear();
			
			ServiceStatus.checkStatus(_context);
		
		} else {
			// Null strings on both cards become "" so the equals comparisons below cannot throw.
			// This changes both objects in place, including the cached card.
			processCard(ci_cached);
			processCard(ci);
			//Check the updates
			boolean hasUpdate = false;
			// For example, a cached number "123" against a stored "124" adds card_number=123 and
			// marks an update.
			if (!ci_cached.Card_number.equals(ci.Card_number)){
				values.add(new BasicNameValuePair("card_number", ci_cached.Card_number));	
				hasUpdate = true;
			}
			if (!ci_cached.Phone_number.equals(ci.Phone_number)){
				hasUpdate = true;								
			}
			if (!ci_cached.Intl_prefix.equals(ci.Intl_prefix)){
				values.add(new BasicNameValuePair("intl_prefix", ci_cached.Intl_prefix));
				hasUpdate = true;				
			}
			if (ci_cached.Dialing_intl_prefix!=ci.Dialing_intl_prefix){
				values.add(new BasicNameValuePair("dialing_intl_prefix", ci_cached.Dialing_intl_prefix ? "1" : "0"));
				hasUpdate = true;				
			}						
			if (!ci_cached.Access_number.equals(ci.Access_number)){
				values.add(new BasicNameValuePair("access_number", ci_cached.Access_number));	
				hasUpdate = true;				
			}				
			if (!ci_cached.Separator.equals(ci.Separator)){
				values.add(new BasicNameValuePair("separator_string", ci_cached.Separator));	
				hasUpdate = true;				
			}
			if (!ci_cached.Ending.equals(ci.Ending)){
				values.add(new BasicNameValuePair("ending_string", ci_cached.Ending));
				hasUpdate = true;				
			}
			// The position is resolved only if no card position was given to the constructor.
			if (_pos == -1) _pos = StorageUtils.getActivatePos(_context);
			if (hasUpdate){
				// The cached card overwrites the stored entry only when at least one field
				// differed.
				StorageUtils.updateCard(_context, _pos, ci_cached);
			}			
		}

		MyLog.d("ccpal",
				"Notify::prepareHttpPostRequest() sends values: "
						+ values.toString());
		
		HttpPost request = new HttpPost(
				C.URL_SERVER_ACTIVATE_UPDATE);
		UrlEncodedFormEntity urle = new UrlEncodedFormEntity(values);        	        
        request.setEntity(urle);
	
		return request;
	}

	@Override
	protected boolean processHttpPostResponse(HttpResponse response) throws Exception {
		HttpEntity ent = response.getEntity();
		String recv = super.httpEntityToString(ent);

		JSONObject jObj = new JSONObject(recv);
		MyLog.d("ccpal",
				"Notify::processHttpPostResponse() got reponse from server (parsed): "
						+ jObj.toString());
		// A reply without "error" throws instead of returning false, so it reaches the caller as a
		// failure with that message.
		if (!jObj.has("error")){
			throw new Exception ("Server response does not have 'error' tag!");
		}
		// The code is read as a string and parsed, so a non-numeric value throws
		// NumberFormatException.
		int errorCode = Integer.parseInt(jObj.getString("error"));
		MyLog.i("ccpal", "Notify::processHttpPostResponse() - serv code="
				+ errorCode + "; serv msg=" + jObj.getString("msg"));
		if ((errorCode == OK_NEW || errorCode == OK_UPDATE)) {			
			// Without "settings", a success code returns true and leaves the stored card
			// untouched.
			if (!jObj.has("settings")){
			//Service settings not changed
				MyLog.i("ccpal", "Notify::processHttpPostResponse() - serv not changed.");
			} else {//Settings changed, check
				String str = jObj.getString("settings");
				// The settings value is read as text and parsed, so it works whether the server
				// sends a nested object or a JSON string.
				JSONObject settingsObj = new JSONObject(str);
				CardInfo ci = StorageUtils.getCard(_context, _pos);
				if (settingsObj.has("activated")) {
					int activated = settingsObj.getInt("activated");
					// Any nonzero value counts as activated. For example, 2 gives true and 0 gives
					// false.
					ci.Activated = (activated != 0);
				}
				if (settingsObj.has("access_number")) {
					ci.Access_number = settingsObj.getString("access_number");
				}
				if (settingsObj.has("intl_prefix")) {
					ci.Intl_prefix = settingsObj.getString("intl_prefix");
				}
				if (settingsObj.has("dialing_intl_prefix")) {
					int dialing_intl_prefix = settingsObj
							.getInt("dialing_intl_prefix");
					ci.Dialing_intl_prefix = (dialing_intl_prefix != 0);
				}
				if (settingsObj.has("separator_string")) {
					ci.Separator = settingsObj.getString("separator_string");
				}
				if (settingsObj.has("ending_string")) {
					ci.Ending = settingsObj.getString("ending_string");
				}				
				// Only the keys the server sent are changed, and the merged card replaces the
				// entry at _pos.
				StorageUtils.updateCard(_context, _pos, ci);
			}
			return true;
		}
		return false;
	}
	
	private void processCard(CardInfo ci){
		ci.Card_number = setNullStr(ci.Card_number);
		ci.Phone_number = setNullStr(ci.Phone_number);
		ci.Intl_prefix = setNullStr(ci.Intl_prefix);
		ci.Access_number = setNullStr(ci.Access_number);
		ci.Separator = setNullStr(ci.Separator);
		ci.Ending = setNullStr(ci.Ending);		
	}
	
	/**
	 * Maps null to "" and returns any other string unchanged.
	 */
	private String setNullStr(String s){
		if (s==null) return "";
		return s;
	}
}
