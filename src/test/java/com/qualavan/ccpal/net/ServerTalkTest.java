/*
 * Checks the error text that server requests leave when they fail. Each request is run on the
 * calling thread and must end in SERVER_ERROR, and its message is then read from the static arrays
 * indexed by the request's thread id. One test dials a port that was just closed and asks the
 * local server for a missing logo; the other signs a request with a different salt so that the
 * server refuses it.
 */
package com.qualavan.ccpal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.RandomSignature;

import java.net.ServerSocket;

import org.apache.http.client.methods.HttpPost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerTalkTest {
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Calls run() directly rather than starting a thread, so the status and message slots are
	 * filled before the assert reads them.
	 */
	private String message(ServerTalk talk) {
		talk.run();
		assertEquals(ServerTalk.SERVER_ERROR, ServerTalk.savedServerStatus[talk.getThreadId()]);
		return ServerTalk.savedServerMessage[talk.getThreadId()];
	}

	@Test
	public void unreachableServerAndHttpErrorGiveTheirMessages() throws Exception {
		int closed;
		// Binding port 0 lets the system pick a free port, and closing the socket at once leaves
		// that port with nothing listening, so the connection is refused rather than answered.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		assertEquals(context.getString(R.string.net_msg_no_network),
				message(new GetCardLogo(context, "http://127.0.0.1:" + closed + "/logo/2.png")));

		String logos = "http://127.0.0.1:" + Phone.server().port() + "/logo/";
		String notFound = message(new GetCardLogo(context, logos + "99.png"));
		// Formatting the string with an empty argument yields only its fixed prefix, so the check
		// holds whatever detail the code appends after it.
		assertTrue(notFound, notFound.startsWith(context.getString(R.string.net_msg_wrong_server, "")));
		assertTrue(notFound, notFound.contains("404"));
	}

	@Test
	public void requestWithWrongSignatureIsRefused() throws Exception {
		// Called for its effect alone: the request below goes to the server this sets up.
		Phone.server();
		GetDACard wrongSalt = new GetDACard(context, "2", "", "") {
			@Override
			protected void setSignature(HttpPost post, String body) {
				post.addHeader("X-jinggling-random-signature", RandomSignature.generate(body, "another salt"));
			}
		};
		String refused = message(wrongSalt);
		assertTrue(refused, refused.startsWith(context.getString(R.string.net_msg_wrong_server, "")));
		assertTrue(refused, refused.contains("403"));
	}
}
