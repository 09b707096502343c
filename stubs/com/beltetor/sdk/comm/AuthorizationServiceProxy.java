// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.comm;

// Sends no request: the returned request ids are null and no callback is called.
public class AuthorizationServiceProxy extends ServiceProxyBase {

	private static final AuthorizationServiceProxy instance = new AuthorizationServiceProxy();

	public static AuthorizationServiceProxy getInstance() {
		return instance;
	}

	public String authorize(CommContext commContext, CallbackInterface callback, String endpoint) {
		return null;
	}

	public String userAccessFind(CommContext commContext, CallbackInterface callback, String endpoint) {
		return null;
	}

	public String userAccessGet(CommContext commContext, String userAccessId, CallbackInterface callback, String endpoint) {
		return null;
	}

	public String userAccessValidate(CommContext commContext, String userAccessId, CallbackInterface callback, String endpoint) {
		return null;
	}
}
