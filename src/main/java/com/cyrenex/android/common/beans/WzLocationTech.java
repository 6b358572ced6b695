/*
 * Lists positioning techniques, each with a fixed integer id and a name equal to its constant
 * name; the id, not the ordinal, identifies a technique, and WzOutLocation stores it in that form.
 */
package com.cyrenex.android.common.beans;

/**
 * 定位技术的枚举结构
 */
public enum WzLocationTech {
	// 2 室内指纹定位
	FINGERPRINT(2, "FINGERPRINT"),

	// 3 惯性推算
	INERTIAL(3, "INERTIAL"),

	// 4 服务器回波
	SERVER(4, "SERVER"),

	// 7 随机数发生器
	RANDOM(7, "RANDOM"),

	// 1 GNSS
	GNSS(1, "GNSS"),

	// 5 移动终端芯片差异
	CHIP_DIFF(5, "CHIP_DIFF"),

	// 6 移动终端SDK差异
	SDK_DIFF(6, "SDK_DIFF"),

	// 8-RTK
	RTK(8, "RTK"),

	// 9-WalkInertial
	WALKINERTIAL(9, "WALKINERTIAL");

	private int id;
	private String name;

	private WzLocationTech(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Looks up by id, not by ordinal: valueOf(1) returns GNSS although it is the fifth constant,
	 * and an undefined id such as 0 throws IllegalArgumentException.
	 */
	public static WzLocationTech valueOf(int id) {
		for (WzLocationTech tech : WzLocationTech.values()) {
			if (tech.getId() == id) {
				return tech;
			}
		}
		throw new IllegalArgumentException();
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}
}
