/*
 * Stand-in for Tencent Unipay's UnipayPlugAPI (the payment service), which can't be had here. It
 * takes no money: every order is answered unpaid, unless a test's own call sets another result.
 * It keeps the last order it was given so a test can check what the game sent.
 */
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.RemoteException;

public class UnipayPlugAPI {
	/** The answer to every order unless a test sets another: a failure, neither paid (0) nor cancelled (2). */
	public static final int RESULT_UNPAID = -1;

	/** One order as the game handed it over. */
	public static class Order {
		public String userId, userKey, sessionId, sessionType, zoneId, pf, pfKey;
		public String tokenUrl, acctType, saveValue;
		public byte[] resData;
	}

	private static int resultCode = RESULT_UNPAID;
	private static Order lastOrder;
	private static boolean bound;

	private final Context context;
	private IUnipayServiceCallBack callBack;
	private String offerId;

	public UnipayPlugAPI(Context context) {
		this.context = context;
	}

	public void setCallBack(IUnipayServiceCallBack callBack) {
		this.callBack = callBack;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public void bindUnipayService() {
		bound = true;
	}

	public void unbindUnipayService() {
		bound = false;
	}

	public void SaveGoods(String userId, String userKey, String sessionId, String sessionType, String zoneId,
			String pf, String pfKey, String tokenUrl, byte[] resData, String remark) throws RemoteException {
		Order order = order(userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, resData);
		order.tokenUrl = tokenUrl;
		answer(order);
	}

	public void SaveGameCoinsWithNum(String userId, String userKey, String sessionId, String sessionType,
			String zoneId, String pf, String pfKey, String acctType, String saveValue, boolean isCanChange,
			byte[] resData, String remark, String extra) throws RemoteException {
		Order order = order(userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, resData);
		order.acctType = acctType;
		order.saveValue = saveValue;
		answer(order);
	}

	private static Order order(String userId, String userKey, String sessionId, String sessionType,
			String zoneId, String pf, String pfKey, byte[] resData) {
		Order order = new Order();
		order.userId = userId;
		order.userKey = userKey;
		order.sessionId = sessionId;
		order.sessionType = sessionType;
		order.zoneId = zoneId;
		order.pf = pf;
		order.pfKey = pfKey;
		order.resData = resData;
		return order;
	}

	/** Asks for a login when the order has no user, else answers with the set result. */
	private void answer(Order order) throws RemoteException {
		lastOrder = order;
		if (order.userId == null || order.userId.length() == 0 || order.userKey == null
				|| order.userKey.length() == 0)
			callBack.UnipayNeedLogin();
		else
			callBack.UnipayCallBack(resultCode, 0, 0, 0, 0, "", "");
	}

	/** A test's own call: the result that later orders get. */
	public static void setResultCodeForTest(int code) {
		resultCode = code;
	}

	public static Order getLastOrder() {
		return lastOrder;
	}

	public static boolean isBound() {
		return bound;
	}
}
