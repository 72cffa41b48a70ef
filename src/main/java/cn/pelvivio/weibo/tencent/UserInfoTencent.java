/*
 * Immutable holder for the openid, name and head strings that JsonUtilTencent reads from "data",
 * all set once in the constructor.
 */
package cn.pelvivio.weibo.tencent;

/**
 * A Tencent Weibo user as the user info API answers it.
 */
public class UserInfoTencent {

	private String openid;
	private String name;
	private String head;

	public UserInfoTencent(String openid, String name, String head) {
		this.openid = openid;
		this.name = name;
		this.head = head;
	}

	public String getOpenid() {
		return openid;
	}

	public String getName() {
		return name;
	}

	public String getHead() {
		return head;
	}
}
