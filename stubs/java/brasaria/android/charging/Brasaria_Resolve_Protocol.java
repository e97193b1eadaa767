// Stand-in for the billing service (see README, stubs/).
package brasaria.android.charging;

/**
 * Stand-in for the billing service's protocol parser: it holds the payment items that the last
 * protocol answer brought (filled by the Brasaria_ManagerThread stand-in).
 */
public class Brasaria_Resolve_Protocol {
	public static Brasaria_Alipay_Item mAlipay_Item;
	public static Brasaria_Bank_Item mBank_Item;

	public static void Clean() {
		mAlipay_Item = null;
		mBank_Item = null;
	}
}
