/*
 * Keeps one DvUsers in a static field, so every caller shares it and can replace it.
 */
package cn.rf.hz.socket.controller;

import cn.rf.hz.manage.entity.DvUsers;

/**
 * Description: 设备信息
 */
public class OverallDvUser {
	public static DvUsers dvUsers;

	public static DvUsers getDvUsers() {
		return dvUsers;
	}
	public static void setDvUsers(DvUsers dvUsers) {
		OverallDvUser.dvUsers = dvUsers;
	}
}
