package com.calrovio.controller.util;

/**
 * @desc    Transaction detail structure
 */
public class TranDetail {
	public int    responseCode;
	public String authorizationCode;
	public double balance;
	public double charge;
	
	/**
	 * @ctor		TranDetail
	 * @desc		Class constructor
	 */
	public TranDetail() {
		this(ResponseCode.RC_SUSPECTED_FRAUD, 0.0, "0", 0.0);
	}
	
	/**
	 * @ctor	TranDetail
	 * @param	responseCode			The transaction response code
	 * @param	balance					The current balance
	 * @param	authorizationCode		The authorization code  from issuer
	 * @param	charge					Transaction charge
	 * @desc	Class constructor
	 */
	public TranDetail(int responseCode, double balance, String authorizationCode,double charge) {
		this.responseCode = responseCode;
		this.balance = balance;
		this.authorizationCode = authorizationCode;
		this.charge = charge;
	}
}
