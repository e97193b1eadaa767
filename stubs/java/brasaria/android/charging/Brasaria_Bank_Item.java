// Stand-in for the billing service (see README, stubs/).
package brasaria.android.charging;

/** Stand-in for the billing service's bank card item: the bank plug-in's pay type. */
public class Brasaria_Bank_Item {
	private String BANK_PAYTYPE;

	public void Set_Bank_Item(String key, String value) {
		if (key.equals("BANK_PAYTYPE"))
			BANK_PAYTYPE = value;
	}

	public String Get_BANK_PAYTYPE() {
		return BANK_PAYTYPE;
	}
}
