/*
 * Holds one account's identity and access token as a plain Serializable bean, so screens can pass
 * it between activities as an Intent extra. The tests fill it with type FACEBOOK, a numeric user
 * id, a display name and a token, and leave id and accessExpire at their defaults.
 */
package dev.teldalin.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * A stored Facebook account. Screens hand it on as the "socialAccount" extra.
 */
public class FacebookAccount implements Serializable {
	/**
	 * Kept fixed so that a serialized account, as carried in an Intent extra, deserializes against
	 * this class; changing it makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	public enum Type {
		FACEBOOK
	}

	private long id;
	private Type type;
	private String userId;
	private String userName;
	private String accessToken;
	/**
	 * null means the token does not expire.
	 */
	private Date accessExpire;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public Date getAccessExpire() {
		return accessExpire;
	}

	public void setAccessExpire(Date accessExpire) {
		this.accessExpire = accessExpire;
	}
}
