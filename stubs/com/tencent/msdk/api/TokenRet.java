/*
 * Stand-in for Tencent MSDK's TokenRet: one token of a login, by type.
 */
package com.tencent.msdk.api;

public class TokenRet {
	public int type;
	public String value;

	public TokenRet(int type, String value) {
		this.type = type;
		this.value = value;
	}
}
