package com.qualavan.ccpal.voip.net;

import android.content.Context;

import com.qualavan.ccpal.helpers.RandomSignature;
import com.qualavan.ccpal.net.ServerTalk;
import com.qualavan.ccpal.voip.SipConfig;

import org.apache.http.client.methods.HttpPost;

/**
 * Base for SIP server talks; it replaces the signature header of ServerTalk with one built from
 * the request body and a fixed salt of its own.
 */
public abstract class StSipTalk extends ServerTalk {
	public StSipTalk(Context context) {
		super(context);
	}

	@Override
	protected void setSignature(HttpPost request, String bodyContent) {
		request.addHeader(SipConfig.NSP_HEADER_SIGNATURE,
	            RandomSignature.generate(bodyContent,"YOUR_SIP_API_KEY"));
	}

}
