// Stand-in for the payment provider (支付宝 / 微信支付) that ConfirmPayActivity and PCRechargeActivity
// pay through: no real provider, nothing is charged and nothing leaves the device. Every payment
// answers unpaid; only a test's own call to setAnswerPaid(true) makes it answer paid.
package payment;

import android.util.Log;

public class PaymentProvider {

	private static boolean answerPaid = false;

	/** The last payment asked for, "<order>;<payment type>;<amount>", for a test to read. */
	public static String lastRequest = null;

	/** For tests only: what the following payments answer. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * Asks to pay amount for the order (or recharge) id with the payment type (PAY_ALI, PAY_WX).
	 * Returns true when paid.
	 */
	public static boolean pay(String orderId, String paymentType, double amount) {
		lastRequest = orderId + ";" + paymentType + ";" + amount;
		Log.i("PaymentProvider", "stand-in asked to pay " + lastRequest + ", answers "
				+ (answerPaid ? "paid" : "unpaid"));
		return answerPaid;
	}
}
