// Stand-in for the billing service (see README, stubs/).
package brasaria.android.charging;

/** Stand-in for the billing service's Alipay item: the payment page's address. */
public class Brasaria_Alipay_Item {
	private String ALIPAY_URL;

	public void Set_Alipay_Item(String key, String value) {
		if (key.equals("ALIPAY_URL"))
			ALIPAY_URL = value;
	}

	public String Get_ALIPAY_URL() {
		return ALIPAY_URL;
	}
}
