/*
 * Stand-in for Tencent MSDK's EPlatform: the sign-in platforms, each with its own number.
 */
package com.tencent.msdk.consts;

public enum EPlatform {
	ePlatform_Weixin(1),
	ePlatform_QQ(2);

	private final int value;

	EPlatform(int value) {
		this.value = value;
	}

	public int val() {
		return value;
	}
}
