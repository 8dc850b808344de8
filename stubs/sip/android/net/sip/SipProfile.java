// Stand-in for android.net.sip.SipProfile and its Builder (the android.net.sip API is gone from
// SDK 35). The URI is "sip:user@domain", with ":port" when the port is not 5060.
package android.net.sip;

public class SipProfile {
	private String userName;
	private String domain;
	private String password;
	private int port = 5060;

	private SipProfile() {
	}

	public String getUserName() {
		return userName;
	}

	public String getUriString() {
		return "sip:" + userName + "@" + domain + (port != 5060 ? ":" + port : "");
	}

	public static class Builder {
		private SipProfile profile = new SipProfile();

		public Builder(String username, String serverDomain) {
			profile.userName = username;
			profile.domain = serverDomain;
		}

		/**
		 * Takes "[sip:]user@domain[:port]".
		 */
		public Builder(String uriString) {
			String s = uriString.startsWith("sip:") ? uriString.substring(4) : uriString;
			// Text without '@' makes substring throw an unchecked StringIndexOutOfBoundsException
			// here, while the platform Builder declares ParseException for a URI it cannot parse.
			int at = s.indexOf('@');
			profile.userName = s.substring(0, at);
			profile.domain = s.substring(at + 1);
			int colon = profile.domain.indexOf(':');
			if (colon >= 0) {
				profile.port = Integer.parseInt(profile.domain.substring(colon + 1));
				profile.domain = profile.domain.substring(0, colon);
			}
		}

		public Builder setPassword(String password) {
			profile.password = password;
			return this;
		}

		public Builder setPort(int port) {
			profile.port = port;
			return this;
		}

		public SipProfile build() {
			return profile;
		}
	}
}
