package cn.rf.hz.manage.entity;

/**
 * The device user whose id is recorded against a download.
 */
public class DvUsers {

	/**
	 * Integer rather than int, so an id that was never set stays null instead of 0.
	 */
	private Integer recordId;

	public Integer getRecordId() {
		return recordId;
	}

	public void setRecordId(Integer recordId) {
		this.recordId = recordId;
	}
}
