/*
 * Holds seven string settings for one Yilian item. They are filled one key at a time through
 * Set_Yilian_Item and read back through getters, each of which returns null until its key has been
 * set.
 */
package brasaria.android.charging;

public class Brasaria_Yilian_Item {
	private String YILIAN_CUE;
	private String YILIAN_URL;
	private String YILIAN_PRICE;
	private String YILIAN_SYNOK;
	private String YILIAN_SYNERR;
	private String YILIAN_BILLING_ID;
	private String YILIAN_SWITCH;
	
	/**
	 * A key must match a field name exactly. Unknown keys are silently ignored, a repeated key
	 * overwrites the earlier value, and a null key throws NullPointerException.
	 */
	public void Set_Yilian_Item(String key,String value){
		if(key.equals("YILIAN_CUE"))
			YILIAN_CUE=value;
		else if(key.equals("YILIAN_URL"))
			YILIAN_URL=value;
		else if(key.equals("YILIAN_PRICE"))
			YILIAN_PRICE=value;
		else if(key.equals("YILIAN_SYNOK"))
			YILIAN_SYNOK=value;
		else if(key.equals("YILIAN_SYNERR"))
			YILIAN_SYNERR=value;
		else if(key.equals("YILIAN_BILLING_ID"))
			YILIAN_BILLING_ID=value;
		else if(key.equals("YILIAN_SWITCH"))
			YILIAN_SWITCH=value;
	}
	
	public String Get_YILIAN_CUE(){
		return YILIAN_CUE;
	}
	
	public String Get_YILIAN_PRICE(){
		return YILIAN_PRICE;
	}
	
	public String Get_YILIAN_URL(){
		return YILIAN_URL;
	}
	
	public String Get_YILIAN_SYNOK(){
		return YILIAN_SYNOK;
	}
	
	public String Get_YILIAN_SYNERR(){
		return YILIAN_SYNERR;
	}
	
	public String Get_YILIAN_BILLING_ID(){
		return YILIAN_BILLING_ID;
	}
	
	public String Get_YILIAN_SWITCH(){
		return YILIAN_SWITCH;
	}
}
