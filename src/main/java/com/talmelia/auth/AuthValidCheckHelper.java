/*
 * Validates registration, login and password-change input and paces requests for SMS verification
 * codes, showing a long Android toast for each failed check. Most input checks return true when
 * the input fails, so callers can stop at the first true result, while the boolean send-period
 * checks return true once sending is allowed. Every timing method goes through
 * getVerificationDuration or getDialogVerificationDuration. These turn a send time in epoch
 * milliseconds into the milliseconds still left of a one-minute wait, and read a stored time when
 * given a negative one. Nothing in this class writes that stored time.
 */
package com.talmelia.auth;

import android.content.Context;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

public class AuthValidCheckHelper {
	
	/**
	 * Length of the resend wait, 60,000 ms; it is also the divisor that turns milliseconds into
	 * whole minutes in getMinute.
	 */
	private static final long DURATION = 1000 * 60;
	
	/**
	 * 提示
	 */
	public static void showToast(Context ctx,int msgid){
		Toast.makeText(ctx, msgid, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 非空验证
	 * @return 验证不通过返回true，否则返回false
	 */
	public static boolean checkEmpty(String str,int msgid,Context ctx){
		boolean result = false;
		// Only null and the exact empty string fail; whitespace-only text passes, unlike
		// checkVerificationEmpty, which trims first.
		if(str==null||"".equals(str)){
			showToast(ctx,msgid);
			result = true;
		}
		return result;
	}
	
	/**
	 * 非空验证
	 * @return 验证不通过返回true，否则返回false
	 */
	public static boolean checkEmptyAll(String[] strs,int[] msgids,Context ctx){
		boolean result = false;
		// Null or mismatched arrays fail at once with no toast, since there is no paired message
		// id to show.
		if(strs==null||msgids==null||strs.length!=msgids.length){
			return true;
		}
		// The loop does not stop at the first empty entry, so every empty field gets its own
		// toast, queued one after another; result stays true once any entry has failed.
		for (int i=0;i<strs.length;i++) {
			boolean b = checkEmpty(strs[i], msgids[i],ctx);
			if(b){
				result = b;
			}
		}
		return result;
	}

	/**
	 * 非空验证，验证手机号是否为空
	 * @return 验证不通过返回true，否则返回false
	 */
	public static boolean checkMobileEmpty(String mobile,Context ctx){
		return checkEmpty(mobile, R.string.k_auth_act_register_tip_mobile_isnotnull, ctx);
	}

	/**
	 * 非空验证，验证昵称是否为空
	 * @return 验证不通过返回true，否则返回false
	 */
	public static boolean checkNicknameEmpty(String nickname,Context ctx){
		return checkEmpty(nickname, R.string.k_auth_act_register_tip_nickname_isnotnull, ctx);
	}
	
	/**
	 * 验证手机号是否合法
	 * 
	 * @return 验证不通过返回true，否则返回false
	 */
	public static boolean checkMobileNotValid(String mobile,Context ctx){
		boolean result = false;
		// Validity is decided entirely by Util.isMobile; when it returns false, the invalid-number
		// toast is shown.
		if (!Util.isMobile(mobile)) {
			showToast(ctx,R.string.k_auth_act_register_tip_mobile_isnotvalid);
			result = true;
		}
		return result;
	}

	/**
	 * 验证用户协议是否已阅读
	 * @return 未阅读返回true
	 */
	public static boolean notCheckedTerms(Boolean isChecked,Context ctx){
		boolean result = false;
		// isChecked is unboxed here, so callers must pass a non-null Boolean.
		if (!isChecked) {
			showToast(ctx,R.string.k_auth_act_register_tip_terms_isnotchecked);
			result = true;
		}
		return result;
	}
	
	
	/**
	 * 非空验证，验证码是否为空
	 * @return 验证不通过返回true，否则返回false
	 */
	public static boolean checkVerificationEmpty(String smsverifycode,Context ctx){
		boolean result = false;
		if(smsverifycode==null||smsverifycode.trim().equals("")){
			showToast(ctx,R.string.k_auth_act_register_tip_verifycode_isnotnull);
			result = true;
		}
		return result;
	}
	
	/**
	 * 不为空及长度验证，验证密码是否合法
	 * @return 验证不通过返回true，否则返回false
	 */
	public static boolean checkPasswordNotValid(String password,String confirmpwd ,Context ctx){
		boolean result = false;
		// Length is taken from the untrimmed password, so surrounding spaces count toward the
		// minimum of four.
		int pwdLen=password==null?0:password.length();
		// Checks run in a fixed order and stop at the first failure, so at most one toast appears:
		// missing password, missing confirmation, fewer than 4 characters, then mismatch. Example:
		// "abc" with confirmation "abc" fails on length, not on mismatch.
		if(password ==null || password.trim().equals("")){
			showToast(ctx,R.string.k_auth_act_register_tip_password_isnotnull);
			result = true;
		}else if(confirmpwd == null||confirmpwd.trim().equals("")){
			showToast(ctx,R.string.k_auth_act_register_tip_confirm_password_isnotnull);
			result = true;
		}else if (pwdLen < 4 ) {
			showToast(ctx,R.string.k_auth_act_register_tip_invalid_pwd_msg);
			result = true;
		}else if (!password.equals(confirmpwd)) {
			showToast(ctx,R.string.k_auth_act_register_tip_password_isnotequal);
			result = true;
		}
		return result;
	}
	/**
	 * 不为空及长度验证，验证密码是否合法
	 * @return 验证不通过返回true，否则返回false
	 */
	public static boolean checkModifyPasswordNotValid(String old_password, String password, String confirmpwd ,Context ctx){
		boolean result = false;
		int pwdLen=password==null?0:password.length();
		if(old_password == null || old_password.trim().equals("")){
			showToast(ctx,R.string.k_auth_act_modify_password_tip_oldpassword_isnotnull);
			result = true;
		}else if(password ==null || password.trim().equals("")){
			showToast(ctx,R.string.k_auth_act_modify_password_tip_newpassword_isnotnull);
			result = true;
		}else if(confirmpwd == null||confirmpwd.trim().equals("")){
			showToast(ctx,R.string.k_auth_act_modify_password_tip_confirm_password_isnotnull);
			result = true;
		}else if(pwdLen<6||pwdLen>12){
			showToast(ctx,R.string.k_auth_act_register_tip_invalid_pwd_msg);
			result = true;
		}else if (!password.equals(confirmpwd)) {
			showToast(ctx,R.string.k_auth_act_modify_password_tip_newpassword_isnotequal);
			result = true;
		}
		return result;
	}
	
	/**
	 * 发送间隔验证，验证是否在发送间隔区
	 * @return 仍在发送间隔内时提示并返回false，否则返回true
	 */
	public static boolean verificationSendPeriodCheckWithTips(long previousGetCode,Context ctx) {
		// Starts as allowed and turns false only when at least one full second of the wait
		// remains.
		boolean result = true;
		String showMsg = ctx.getResources().getString(R.string.k_auth_act_register_tip_terms_resendverify);
		String minuteStr = ctx.getResources().getString(R.string.k_auth_act_register_tip_terms_minute);
		long duration = getVerificationDuration(previousGetCode,ctx);
		long minute = getMinute(duration);
		long second = getSecond(duration);
		// The minute part is filled in only when more than a minute remains; otherwise an empty
		// string goes in its place and only seconds show. Example: 61,500 ms left gives minute 1,
		// second 1; 14,500 ms left gives "" and 14.
		showMsg = String.format(showMsg, duration>DURATION ? (minute+minuteStr) : "" , second);
		// Below 1000 ms the wait counts as over, since less than one whole second would be shown.
		if (duration>=1000) {
			Toast.makeText(ctx, showMsg, Toast.LENGTH_LONG).show();
			result = false;
		}
		return result;
	}
	/**
	 * 发送间隔验证，验证是否在发送间隔区
	 * @return 仍在发送间隔内返回剩余时间提示，否则返回 获得验证码
	 */
	public static String verificationSendPeriodCheckWithMsg(long previousGetCode,Context ctx) {
		String result;
		String showMsg = ctx.getResources().getString(R.string.k_auth_act_register_tip_terms_resendverify);
		String minuteStr = ctx.getResources().getString(R.string.k_auth_act_register_tip_terms_minute);
		long duration = getVerificationDuration(previousGetCode,ctx);
		long minute = getMinute(duration);
		long second = getSecond(duration);
		showMsg = String.format(showMsg, duration>DURATION ? minute+minuteStr : "" , second);
		if (duration>=1000) {
			result = showMsg;
		}else{
			// Once the wait is over, the text falls back to the plain obtain-code string.
			result = ctx.getResources().getString(R.string.k_auth_act_register_btn_verify_obtain);
		}
		return result;
	}
	/**已过发送间隔返回true，否则返回false*/
	public static boolean verificationSendPeriodCheckWithTotalSecondTips(long previousGetCode,Context ctx) {
		boolean result = false;
		String showMsg = ctx.getResources().getString(R.string.k_auth_act_register_tip_verificationcode);
		long duration = getVerificationDuration(previousGetCode,ctx);
		long second = getTotalSecond(duration);
		showMsg = String.format(showMsg,second);
		// Returns true once less than a second of the wait remains; this method shows no toast.
		if (duration<1000) {
			result = true;
		}
		return result;
	}
	/**用于dialog，已过发送间隔返回true，否则返回false*/
	public static boolean verificationSendPeriodCheckWithTotalDialogSecondTips(long dialogPreviousGetCode,Context ctx) {
		// Same test as verificationSendPeriodCheck, but against the dialog's own send time, so the
		// dialog and the main screen wait independently.
		long duration = getDialogVerificationDuration(dialogPreviousGetCode, ctx);
		return (duration<1000);
	}
	/**
	 * 按钮提示剩余秒数
	 * @return 仍在发送间隔内返回剩余秒数提示，否则返回重新发送
	 */
	public static String verificationSendPeriodCheckWithTotalSecondMsg(long previousGetCode,Context ctx) {
		String result;
		String showMsg = ctx.getResources().getString(R.string.k_auth_act_register_tip_verificationcode);
		long duration = getVerificationDuration(previousGetCode,ctx);
		// Total seconds are not wrapped at 60, so the button shows a plain countdown such as 45
		// rather than minutes and seconds.
		long second = getTotalSecond(duration);
		showMsg = String.format(showMsg, second);
		if (duration<1000) {
			result = ctx.getResources().getString(R.string.k_auth_act_register_tip_resend);
		}else{
			result = showMsg;
		}
		return result;
	}
	/**
	 * 用于dialog，按钮提示剩余秒数
	 * @return 仍在发送间隔内返回剩余秒数提示，否则返回重新发送
	 */
	public static String verificationSendPeriodCheckWithDialogTotalSecondMsg(long dialogPreviousGetCode,Context ctx) {
		String result;
		String showMsg = ctx.getResources().getString(R.string.k_auth_act_register_tip_verificationcode);
		// Uses the dialog's send time; the rest matches
		// verificationSendPeriodCheckWithTotalSecondMsg.
		long duration = getDialogVerificationDuration(dialogPreviousGetCode,ctx);
		long second = getTotalSecond(duration);
		showMsg = String.format(showMsg, second);
		if (duration<1000) {
			result = ctx.getResources().getString(R.string.k_auth_act_register_tip_resend);
		}else{
			result = showMsg;
		}
		return result;
	}
	
	/**
	 * 发送间隔验证，验证是否在发送间隔区
	 * @return 已过发送间隔返回true，否则返回false
	 */
	public static boolean verificationSendPeriodCheck(long previousGetCode,Context ctx) {
		boolean result = false;
		long duration = getVerificationDuration(previousGetCode,ctx);
		// Same threshold as the other checks: less than one second left counts as allowed.
		if (duration<1000) {
			result = true;
		}
		return result;
	}
	private static long getMinute(long duration) {
		// Whole minutes of the remaining time, wrapped at 60.
		return (duration/DURATION)%60;
	}
	private static long getSecond(long duration) {
		// Seconds left over after whole minutes, e.g. 61,500 ms gives 1.
		return (duration/1000)%60;
	}
	private static long getTotalSecond(long duration) {
		// Truncated total seconds, e.g. 14,999 ms gives 14.
		return (duration/1000);
	}
	/**
	 * @return 小于1000为合法状态
	 * */
	private static long getVerificationDuration(long previousGetCode,Context ctx) {
		long duration=0;
		long nowTime=System.currentTimeMillis();
		// a negative time means the stored send time should be used
		if (previousGetCode<0) 
			previousGetCode = SharedPreferencesUtil.getVerifycodeTime(ctx);
		// Remaining wait is 60,000 ms minus the time since sending; sent 45,500 ms ago leaves
		// 14,500. If the stored time is negative too, duration stays 0 and sending is allowed.
		// After more than a minute the value goes negative, which every caller also treats as
		// allowed.
		if(previousGetCode>=0)	duration = DURATION-(nowTime-previousGetCode);
		return duration;
	}

	/**
	 * @return 小于1000为合法状态
	 * */
	private static long getDialogVerificationDuration(long dialogPreviousGetCode,Context ctx) {
		long duration=0;
		long nowTime=System.currentTimeMillis();
		// a negative time means the stored send time should be used
		if (dialogPreviousGetCode<0) 
			dialogPreviousGetCode = SharedPreferencesUtil.getDialogVerifycodeTime(ctx);
		// Same arithmetic as getVerificationDuration, but the fallback time comes from the
		// separate dialog value read through SharedPreferencesUtil.
		if(dialogPreviousGetCode>=0)	duration = DURATION-(nowTime-dialogPreviousGetCode);
		return duration;
	}
	
}
