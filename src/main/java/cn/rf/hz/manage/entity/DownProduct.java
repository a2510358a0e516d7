package cn.rf.hz.manage.entity;

/**
 * One finished device download: upgrade type, the versions before and after, and the user.
 */
public class DownProduct {

	/**
	 * The type and both versions are kept as text, so nothing here parses or compares versions.
	 */
	private String type;
	private String oldVersion;
	private String newVersion;
	private String userId;

	public void setType(String type) {
		this.type = type;
	}

	public void setOldVersion(String oldVersion) {
		this.oldVersion = oldVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
