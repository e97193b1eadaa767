/*
 * Callback that hands order rows recovered by replenishment back to the caller.
 */
package brasaria.android.charging;

/** 补单结果: 每行为 {ssid, pbid, price, zoneid}, 没有补到的订单时为 null */
public interface Brasaria_ReplenishmentsResult {
	void ReplenishmentsInfo(String[][] info);
}
