/*
 * Checks the GetDACard request against the stub server started by Phone.server(). run() executes
 * on the test thread, and the status is then read from ServerTalk.savedServerStatus at the
 * request's thread id. A second case feeds an HTML page in directly to check the reply parsing.
 */
package com.qualavan.ccpal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.qualavan.ccpal.Phone;

import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetDACardTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pinAndPhoneReachTheServerAsTyped() throws Exception {
		Phone.server();
		GetDACard get = new GetDACard(context, "2", "12&4+5", "+1 212 555 0123");
		get.run();
		assertEquals(ServerTalk.SERVER_OK, ServerTalk.savedServerStatus[get.getThreadId()]);
		Map<String, String> sent = Phone.server.lastRequest("get_da_card");
		// The pin "12&4+5" and the phone number with "+" and spaces must reach the server
		// unchanged, so "&", "+" and spaces survive the request encoding.
		assertEquals("12&4+5", sent.get("pcd"));
		assertEquals("+1 212 555 0123", sent.get("pnum"));
	}

	@Test
	public void replyThatIsNotJsonIsAFailure() throws Exception {
		BasicHttpResponse page = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		page.setEntity(new StringEntity("<html>Service Unavailable</html>"));
		// A 200 reply whose body is HTML rather than JSON makes processHttpPostResponse return
		// false.
		assertFalse(new GetDACard(context, "2", "", "").processHttpPostResponse(page));
	}
}
