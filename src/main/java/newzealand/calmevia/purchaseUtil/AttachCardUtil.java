package newzealand.calmevia.purchaseUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttachCardUtil {
	/**visa card */
	public static final String VISA_PATTERN = "^4[0-9]{12}(?:[0-9]{3})?$";
	/**mastercard */
	public static final String MASTERCARD_PATTERN = "^5[1-5][0-9]{14}$";
	
	/**visa card */
	public static final int VISA = 0;
	/**mastercard */
	private static final int MASTERCARD = 1;
	private static final int AMERICAN_EXPRESS = 2;
	/** america express card */
	public static final String AMERICAN_EXPRESS_PATTERN = "^3[47][0-9]{13}$";

	/**
	 * 
	 * @param str card numeber
	 * @param cardType  card type number
	 */
	public static boolean isCreditCard(String str, int cardType) {
		// An unknown cardType falls through to the default branch of getCardPatternByType.
		String cardPattern = getCardPatternByType(cardType);
		Pattern pattern = Pattern.compile(cardPattern);
		// matches() needs the whole string to fit, so spaces or dashes fail. A null str throws
		// NullPointerException.
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
	/**
	 * 
	 * @param cardType card type
	 * @return  validate card Pattern 
	 */
	private static String getCardPatternByType(int cardType) {
		String cardPattern = "";
		// VISA takes 13 or 16 digits starting with 4. MASTERCARD takes 16 digits starting with 51
		// to 55. AMERICAN_EXPRESS takes 15 digits starting with 34 or 37.
		switch (cardType) {
		case VISA:
			cardPattern = VISA_PATTERN;
			break;
		case MASTERCARD:
			cardPattern = MASTERCARD_PATTERN;
			break;
		case AMERICAN_EXPRESS:
			cardPattern = AMERICAN_EXPRESS_PATTERN;
			break;
		default:
			break;
		}
		return cardPattern;
	}
}
