/*
 * Integer operation codes grouped by hundreds, one family of codes per hundred, with request and
 * reply codes placed next to each other.
 */
package com.calrovio.controller.util;

public class OperationCode
{
	/**
	 * 101 stands alone, and 201 to 205 form the next group.
	 */
	public static final int CL_INSERT = 101;
	public static final int CL_SERVICE = 201;
	public static final int CL_TEMPORARYOUTOFSERVICE = 202;
	public static final int CL_SUPERVISOR = 203;
	public static final int CL_SUPERVISOREXIT = 204;
	public static final int CL_OUTSERVICE = 205;
	/**
	 * From here each request code is odd and its reply is the next even number, as 301 and 302.
	 */
	public static final int CL_STATUS_REQUEST = 301;
	public static final int CL_STATUS_REPLY = 302;
	public static final int CL_ENQUIRY_REQUEST = 303;
	public static final int CL_ENQUIRY_REPLY = 304;
	public static final int CL_WITHDRAWAL_REQUEST = 305;
	public static final int CL_WITHDRAWAL_REPLY = 306;
	public static final int CL_REVERSAL_REQUEST = 307;
	public static final int CL_REVERSAL_REPLY = 308;
	public static final int CL_DISPENSE_SENT = 309;
	public static final int CL_DISPENSE_CONFIRMED = 310;
	public static final int CL_DISPENSE_MISMATCH = 311;
	public static final int CL_DISPENSE_CONFIRMED_LATE = 312;
	public static final int CL_DISPENSE_MISMATCH_LATE = 313;
	public static final int CL_DISPENSE_NOT_SENT = 314;
	public static final int CL_BILL_ENQUIRY_REQUEST = 315;
	public static final int CL_BILL_ENQUIRY_REPLY = 316; 
	public static final int CL_BILL_PAYMENT_REQUEST = 317;
	public static final int CL_BILL_PAYMENT_REPLY = 318;
	public static final int CL_IBFT_PAYMENT_REQUEST = 319;
	public static final int CL_IBFT_PAYMENT_REPLY = 320;
	/**
	 * 390 to 392 stand outside the request and reply numbering.
	 */
	public static final int CL_CLOSE = 390;
	public static final int CL_CANCEL = 391;
	public static final int CL_TIMEOUT = 392;
	
	/**
	 * Each SL request or reply code is the CL code with the same name plus 100, as
	 * CL_ENQUIRY_REQUEST 303 and SL_ENQUIRY_REQUEST 403.
	 */
	public static final int SL_ENQUIRY_REQUEST = 403;
	public static final int SL_ENQUIRY_REPLY = 404;
	public static final int SL_WITHDRAWAL_REQUEST = 405;
	public static final int SL_WITHDRAWAL_REPLY = 406;
	public static final int SL_REVERSAL_REQUEST = 407;
	public static final int SL_REVERSAL_REPLY = 408;
	/**
	 * The FAILED codes, 409, 410 and 421 to 423, have no CL code with the same name; 309 and 310
	 * are dispense codes.
	 */
	public static final int SL_ENQUIRY_REPLY_FAILED = 409;
	public static final int SL_WITHDRAWAL_REPLY_FAILED = 410;
	public static final int SL_BILL_ENQUIRY_REQUEST = 415;
	public static final int SL_BILL_ENQUIRY_REPLY = 416;
	public static final int SL_BILL_PAYMENT_REQUEST = 417;
	public static final int SL_BILL_PAYMENT_REPLY = 418;
	public static final int SL_IBFT_PAYMENT_REQUEST = 419;
	public static final int SL_IBFT_PAYMENT_REPLY = 420;
	public static final int SL_BILL_ENQUIRY_REPLY_FAILED = 421;
	public static final int SL_BILL_PAYMENT_REPLY_FAILED = 422;
	public static final int SL_IBFT_PAYMENT_REPLY_FAILED = 423;
	
	/**
	 * 501 and 502 form a group of their own.
	 */
	public static final int CL_DISPENSE_ENTRY = 501;
	public static final int CL_DISPENSE_EXIT = 502;
	
	/**
	 * Two runs of request, confirm and failure, 601 to 603 and 604 to 606, followed by 607.
	 */
	public static final int CL_BNA_DEPOSIT_REQUEST = 601;
	public static final int CL_BNA_DEPOSIT_CONFIRM = 602;
	public static final int CL_BNA_DEPOSIT_FAILURE = 603;
	public static final int CL_CPM_DEPOSIT_REQUEST = 604;
	public static final int CL_CPM_DEPOSIT_CONFIRM = 605;
	public static final int CL_CPM_DEPOSIT_FAILURE = 606;
	public static final int CL_BNA_DEPOSIT_ERROR_INFO = 607;	
}
