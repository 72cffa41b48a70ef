/*
 * Immutable holder for the three users/show fields that JsonUtilSina reads: the numeric id, the
 * name and the profile image URL, all set once in the constructor.
 */
package cn.pelvivio.weibo;

/**
 * A Sina Weibo user as users/show answers it.
 */
public class UserInfoSina {

	private long id;
	private String name;
	private String profile_image_url;

	public UserInfoSina(long id, String name, String profile_image_url) {
		this.id = id;
		this.name = name;
		this.profile_image_url = profile_image_url;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}
}
