/*
 * Holds shared string constants for order states, payment types and a response key, plus the
 * expiry year and month lists offered when binding a card. It also has helpers that build random
 * IDs and map expiry strings back to their list indexes.
 */
package newzealand.calmevia.purchaseUtil;

import java.util.UUID;

public class OrderUtil {
	
	/** 订单正在审核中 */
	public static final String PENDING = "PENDING";
	/** 订单完成在 */
	public static final String PAID = "PAID";
	/** 订单交易失败 */
	public static final String FAILED = "FAILED";
	/** 订单被取消 */
	public static final String CANCEL = "CANCELED";
	
	/** 返回的银行卡图标地址 */
	public static final String BANK_LOGO_IMG_URL = "bank_img_url";
	/** 定义支付方式  又值点支付 */
	public static final String SCORE_TYPE = "SCORE_TYPE";
	/** 定义支付方式 现金支付 */
	public static final String CASH_TYPE = "CASH_TYPE";


	/** 用来bindCard 的年份 */
	public final static String[] EXPIRY_YEAR = { "2014", "2015", "2016", "2017", "2018",
		"2019", "2020"};
	/** 用来bindCard 的月份 */
	public final static String[] EXPIRY_MONTH = { "01", "02", "03", "04","05", "06", "07", "08", "09", "10", "11", "12" };
	
	/**
	 * @return  a String represents a UUID
	 */
	public static String getRandomUUID() {
		// Uppercasing and removing the hyphens turns the 36-character UUID string into 32 hex
		// characters.
		UUID uuid = UUID.randomUUID();
		String uuidString = uuid.toString();
		return uuidString.toUpperCase().replaceAll("-", "");
	}
	/**
	 * 
	 * @param year 
	 * @return position for EXPIRY_YEAR 
	 */
	public static int getYearPosition(String year){
		// Defaults to 0, so a year with no match returns the first entry's index.
		int position =0;
		for(int i=0;i<OrderUtil.EXPIRY_YEAR.length;i++){
			// Only the last two digits of each entry are compared, so callers must pass a
			// two-digit year; a four-digit year never matches and falls back to 0.
			String expiryYear = OrderUtil.EXPIRY_YEAR[i].substring(2);
			if(year.equals(expiryYear)){
				position = i;
				break;
			}
		}
		return position;
	}
	/**
	 * 
	 * @param month 
	 * @return position for EXPIRY_MONTH 
	 */
	public static int getMonthPosition(String month){
		// The month must be zero-padded to match: "03" returns 2, while "3" finds nothing and
		// returns the default 0.
		int position =0;
		for(int i=0;i<OrderUtil.EXPIRY_MONTH.length;i++){
			String expiryMonth = OrderUtil.EXPIRY_MONTH[i];
			if(month.equals(expiryMonth)){
				position = i;
				break;
			}
		}
		return position;
	}
	

}
