// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.comm;

// Sends no request: the returned request id is null and no callback is called.
public class UserServiceProxy extends ServiceProxyBase {

	private static final UserServiceProxy instance = new UserServiceProxy();

	public static UserServiceProxy getInstance() {
		return instance;
	}

	public String ensureUserDevice(CommContext commContext, CallbackInterface callback) {
		return null;
	}
}
