package com.iflytek.domain.account;

/**
 * The signed-in state. Sign-in is LoginActivity's stand-in; VIP and the template pay type come
 * from no account or payment service here, so they stay unpaid (false, 0) unless a test sets them.
 */
public class UserSession {
	private static final UserSession INSTANCE = new UserSession();
	private boolean login;
	public boolean vip;
	public int payType;

	public static UserSession getInstance() {
		return INSTANCE;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public boolean isVip() {
		return vip;
	}
}
