/*
 * Stand-in for Tencent Unipay's IUnipayServiceCallBack: the payment service's answers.
 */
package com.tencent.unipay.plugsdk;

import android.os.RemoteException;

public interface IUnipayServiceCallBack {
	void UnipayNeedLogin() throws RemoteException;

	void UnipayCallBack(int resultCode, int payChannel, int payState, int providerState, int saveNum,
			String resultMsg, String extendInfo) throws RemoteException;

	public static abstract class Stub implements IUnipayServiceCallBack {
	}
}
