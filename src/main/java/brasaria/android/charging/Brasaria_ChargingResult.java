/*
 * Callback interface through which the charging screen reports how it closed.
 */
package brasaria.android.charging;

/** 计费界面关闭时的回调, res 与结果中的 charging_res 相同: 1 支付成功, 0 未支付 */
public interface Brasaria_ChargingResult {
	void ChargingResult(int res);
}
