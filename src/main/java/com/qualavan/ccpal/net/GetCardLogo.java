/*
 * Downloads a card logo from the given URL through ServerTalk's prepare and process steps, and
 * leaves it in serverMessage as Base64 text with CRLF line breaks. The prepare step returns null
 * when the URL is empty or the request cannot be built, after logging the error. The process step
 * returns false for a missing entity, a read error or an empty body.
 */
package com.qualavan.ccpal.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qualavan.ccpal.helpers.Base64Helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class GetCardLogo extends ServerTalk {
	public static String LOGO_BYTES = "logo_bytes";
	String cardLogoUrl;

	public GetCardLogo(Context context, String cardLogoUrl) {
		super(context);
		this.cardLogoUrl =cardLogoUrl;
	}
	
	@Override
	public HttpPost prepareHttpPostRequest() throws IOException {
		HttpPost request = null;
		try {
			// A null or empty URL yields a null request. A malformed URL that throws is caught and
			// logged, and it also yields null.
			if (!TextUtils.isEmpty(cardLogoUrl)){
				request = new HttpPost(cardLogoUrl);
			}
		} catch (Exception e) {
			Log.w("ccpal",
					"GetCardLogo -->prepareHttpPostRequest error: " + e.getMessage());
		}
		return request;
	}
	
	@Override
	protected boolean processHttpPostResponse(HttpResponse response) throws Exception {
		HttpEntity entity = response.getEntity();
		if (entity==null){
			return false;
		}
		
		// A read error is logged and reported as failure, so a partial logo is never encoded.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is = null;
		try {
			is = entity.getContent();
			int read = 0;
			byte[] buff = new byte[1024];
			// The body is copied in chunks of up to 1024 bytes until read returns -1.
			while((read = is.read(buff)) != -1){
				baos.write(buff, 0, read);
			}
		} catch (Exception e) {
			Log.w("ccpal",
			"GetCardLogo --> processHttpPostResponse error: " + e.getMessage());
			return false;
		} finally{
			if (baos!=null){
				baos.close();
			}
			if (is!=null){
				is.close();
			}
		}
			
		byte[] data = baos.toByteArray();
		// An empty body counts as failure, so serverMessage is never set to an empty logo.
		if (data.length == 0){
			return false;
		}
		serverMessage = Base64Helper.encodeToString(data, Base64.CRLF);
		return true;
	}	
}
