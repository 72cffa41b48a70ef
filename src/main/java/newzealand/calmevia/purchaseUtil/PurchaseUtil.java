/*
 * Runs a card payment through a SOAP payment service in three steps: request a session and
 * transaction ID, post the card details as a form tied to that session, then query the transaction
 * and turn its response code into a result string. Each step's outcome is carried on the shared
 * Transaction object, whose session and transaction IDs must be set before the form post and the
 * result query. Failed ID requests are retried by recursion and counted in a static field shared
 * by every caller. After six attempts the result is set to the generic failure value.
 */
package newzealand.calmevia.purchaseUtil;

import com.calmevia.entity.Transaction;
import com.calmevia.error.CustomExceptionHandler;
import com.calmevia.http.HttpApiCatchMi;
import com.calmevia.http.HttpClientHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class PurchaseUtil {
	
	public static final String PREF_ATTACH_CARD_NUMBER = "attach_card_number";
	public static final String PREF_ATTACH_CARD_NAME = "attach_card_name";
	public static final String PREF_ATTACH_CARD_EXPIRY_MONTH = "attach_card_expiry_month";
	public static final String PREF_ATTACH_CARD_EXPIRY_YEAR = "attach_card_expiry_year";
	public static final String PREF_ATTACH_CARD_SECRET_CODE = "attach_card_secret_code";
	public static final String PREF_ATTACH_BILLING_ID = "attach_card_billing_id";
	/**绑定（第一次交易）的类型 */
	public static final String PREF_ATTACH_CARD_TYPE = "attach_card_type";
	/** 交易成功SUCCESS*/
	public static final String PHURASE_SUCCESS = "00";
	
	/** 交易失败 (BY卡 ) */
	public static final String PHURASE_FAILED_BY_OTHERS = "phurase_failed";
	/** 交易失败 信用卡过期失败    QH */
	public static final String PHURASE_FAILED_INVALID_EXPIRY_DATE="QH";
		
	/**请求地址*/
	private static final String PXFUSION_AUTH_URL = "https://sec.paymentexpress.com/pxmi3/pxfusionauth";
	private static final String RETURN_URL = "https://www.shop.example";
	public static final String CURRENCY = "NZD";
	public static final String txnRef_purchase1 = "android_purchase";
	/** purchase */
	public static final String PURCHASE = "Purchase";
	/**
	 * getTransactionID sends the Transaction's own txnType and txnRef values, not these constants
	 * directly.
	 */
	public static final String AUTH = "Auth";
    public static final String txnRef_auth = "android_auth";
    /**计算调用次数，如果<=5次就回递归再次调用 */
	public static int getTransationIdTryAgainNumber = 0;
		
	/**
	 * Returns the same object it was given, now carrying the IDs and a result, or the failure
	 * value set on the retry path.
	 */
	public static Transaction goTransaction(Transaction transactoinObject) {
		SoapObject transactionIDSoap = getTransactionID(transactoinObject);
		// All three properties must be present; a null response or any missing property counts as
		// a failed attempt.
		if (transactionIDSoap != null && transactionIDSoap.getProperty("success") != null
				&& transactionIDSoap.getProperty("sessionId") != null && transactionIDSoap.getProperty("transactionId") != null) {
			// A success value equal to "false" is retried the same way as a missing reply.
			if (transactionIDSoap.getProperty("success").equals("false")) {
				tryAgainGetTransation(transactoinObject);
			} else {
				// The IDs are stored first because PayToDPS sends the session ID and
				// getTransactionResult queries by transaction ID.
				String sessionId = transactionIDSoap.getProperty("sessionId").toString();
				transactoinObject.setSessionId(sessionId);
				String transactionId = transactionIDSoap.getProperty("transactionId").toString();
				transactoinObject.setTransactionId(transactionId);
				// The stored result comes from the later result query, whatever this post returns.
				PayToDPS(transactoinObject);
				SoapObject transactionResult = getTransactionResult(transactoinObject);
				System.out.println("transactionResult===" + transactionResult);
				// For example, a reply with responseCode "00" stores PHURASE_SUCCESS, and a null
				// reply stores PHURASE_FAILED_BY_OTHERS.
				String payResult = checkIsPhuraseSuccess(transactionResult);
				transactoinObject.setTransactionResult(payResult);
			} 
		} else {
			tryAgainGetTransation(transactoinObject);
		}

		return transactoinObject;
	}

	/**
	 * Counter values 1 to 5 recurse into goTransaction. If every attempt fails, the sixth failure
	 * raises the counter to 6, which skips recursion and falls into the block below. That makes
	 * six ID requests in all.
	 */
	private static void tryAgainGetTransation(Transaction transactoinObject) {
		getTransationIdTryAgainNumber++;
		if (getTransationIdTryAgainNumber <= 5) {  
			goTransaction(transactoinObject); 
		}
		// Reached on the sixth counted failure. It logs to the SD file, sets the failure result
		// and resets the counter to 0, so the outer frames see 0 as they unwind and do nothing
		// more, and a later payment starts a fresh count.
		if (getTransationIdTryAgainNumber == 6) {
			CustomExceptionHandler.saveToSD(CustomExceptionHandler.getDate() + "" 
					+ "goDpy to pay failed because of transaction"
					+ "==null orsuccess is false" 
					+ ",can no get transaction  " + "\n", "UCubeDataLog.txt");
			transactoinObject.setTransactionResult(PurchaseUtil.PHURASE_FAILED_BY_OTHERS);
			getTransationIdTryAgainNumber = 0;
		}
	}

	/**
	 * Builds a GetTransactionId request from the credentials and a tranDetail object and returns
	 * the service's response object, or null when the call or the response read fails.
	 */
	private static SoapObject getTransactionID(Transaction transactoinObject) {
		final String NAMESPACE = "http://paymentexpress.com";
		final String METHOD_NAME = "GetTransactionId";
		final String SOAP_ACTION = "http://paymentexpress.com/IPxFusion/GetTransactionId";
		final String URL = "https://sec.paymentexpress.com/PxF/pxf.svc";

		// Username and password are added as explicitly String-typed properties, while the
		// tranDetail fields rely on implicit types.
		SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
		PropertyInfo p = new PropertyInfo();
		p.setName("username");
		p.setType(String.class);
		p.setValue(transactoinObject.getUsername());
		rpc.addProperty(p);

		PropertyInfo p2 = new PropertyInfo();
		p2.setName("password");
		p2.setType(String.class);
		p2.setValue(transactoinObject.getPassword());
		rpc.addProperty(p2);

		SoapObject tran = new SoapObject(NAMESPACE, "tranDetail");
		tran.addProperty("amount", transactoinObject.getAmount());
		tran.addProperty("billingId", transactoinObject.getBillingId());
		tran.addProperty("currency", transactoinObject.getCurrency());
		tran.addProperty("enableAddBillCard", transactoinObject.isEnableAddBillCard());
		// The return URL is fixed here rather than taken from the Transaction.
		tran.addProperty("returnUrl", RETURN_URL);
		tran.addProperty("txnRef", transactoinObject.getTxnRefType());
		tran.addProperty("txnType", transactoinObject.getTxnType());
		rpc.addProperty("tranDetail", tran);

		// 创建SoapSerializationEnvelope 对象，同时指定soap版本号
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// The dotNet and implicitTypes settings shape the envelope for a .NET-style service, with
		// no type attributes written.
		envelope.bodyOut = rpc;
		// 设置是否调用的是.Net开发的WebService
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		envelope.implicitTypes = true;

		HttpTransportSE ht = new HttpTransportSE(URL);

		// Transport and parse errors are only printed, and execution continues; the response check
		// below then decides the return value.
		try {
			ht.call(SOAP_ACTION, envelope);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		try {
			// getResponse can throw, for example on a SOAP fault, and the cast fails on a
			// non-object reply; both are caught here and end in null.
			if (envelope != null && envelope.getResponse() != null) {
				// 获取服务器响应返回的SoapObject
				return (SoapObject) envelope.getResponse();
			}
		} catch (Exception e) {
			System.out.println("e==" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the card number, expiry month and year, session ID and cardholder name as form fields.
	 * Any exception while collecting them yields false.
	 */
	private static boolean PayToDPS(Transaction transactoinObject) {
		Map<String, String> params = new HashMap<String, String>();
		boolean sendPayToDPS = false;
		try {
			params.put("CardNumber", transactoinObject.getCardNumber());
			params.put("ExpiryMonth", transactoinObject.getExpiryMonth());
			params.put("ExpiryYear", transactoinObject.getExpiryYear());
			params.put("SessionId", transactoinObject.getSessionId());
			params.put("CardHolderName", transactoinObject.getCardName());
			sendPayToDPS = sendPayToDPS(PXFUSION_AUTH_URL, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sendPayToDPS;
	}

	/**
	 * Queries the transaction by its ID using the same credentials and returns the response object
	 * or null. MarshalBase64 is registered so that base64 fields in the reply can be read.
	 */
	private static SoapObject getTransactionResult(Transaction transactoin) {
		final String NAMESPACE = "http://paymentexpress.com";
		final String METHOD_NAME = "GetTransaction";
		final String SOAP_ACTION = "http://paymentexpress.com/IPxFusion/GetTransaction";
		final String URL = "https://sec.paymentexpress.com/PxF/pxf.svc";

		// 创建一个SoapObject对象，指定webService的命名空间和调用的方法名
		SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
		System.out.println("rpc" + rpc);

		// 设置需要调用方法的参数
		rpc.addProperty("username", transactoin.getUsername());
		rpc.addProperty("password", transactoin.getPassword());
		rpc.addProperty("transactionId", transactoin.getTransactionId());

		// 创建SoapSerializationEnvelope 对象，同时指定soap版本号
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = rpc;

		// 注册MarshalBase64处理字节数据
		MarshalBase64 mb = new MarshalBase64();
		mb.register(envelope);

		// 设置是否调用的是.Net开发的WebService
		envelope.dotNet = true;
		envelope.setOutputSoapObject(rpc);
		envelope.implicitTypes = true;

		HttpTransportSE ht = new HttpTransportSE(URL);
		// Call errors are printed and swallowed. The checks below then give a null result, which
		// checkIsPhuraseSuccess maps to the generic failure.
		try {
			ht.call(SOAP_ACTION, envelope);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		SoapObject fahter = null;
		try {
			if (envelope != null && envelope.getResponse() != null) {
				// 获取服务器响应返回的SoapObject
				fahter = (SoapObject) envelope.getResponse();
			}
		} catch (Exception e) {
			e.printStackTrace();
			fahter = null;
		}
		return fahter;
	}

	/**
	 * Maps the responseCode property: "00" gives PHURASE_SUCCESS and "QH" gives
	 * PHURASE_FAILED_INVALID_EXPIRY_DATE. Any other code, a null reply or a missing code gives
	 * PHURASE_FAILED_BY_OTHERS, so the empty default is always overwritten.
	 */
	private static String checkIsPhuraseSuccess(SoapObject transactionResult) {
		String result = "";
		if (transactionResult != null && transactionResult.getProperty("responseCode") != null) {
			String responseCode = transactionResult.getProperty("responseCode").toString();
			if (responseCode.equals(PHURASE_SUCCESS)) {
				result = PHURASE_SUCCESS;
			} else if (responseCode.equals("QH")) {
				result = PHURASE_FAILED_INVALID_EXPIRY_DATE;
			} else {
				result = PHURASE_FAILED_BY_OTHERS;
			}
		} else {
			result = PHURASE_FAILED_BY_OTHERS;
		}
		return result;
	}

	/**
	 * create http post req to send the card details
	 * 
	 * @param path
	 * @return is send success
	 */
	private static boolean sendPayToDPS(String path, Map<String, String> params) {

		// Fields are taken in HashMap iteration order, so their order in the form body is not
		// fixed.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			paramList.add(new BasicNameValuePair(entry.getKey(),
					entry.getValue()));
		}
		try {
			// The form body is UTF-8 encoded, and the explicit header matches its content type.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList,
					"UTF-8");// 设置请求参数
			HttpPost httpost = new HttpPost(path);

			httpost.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			httpost.setEntity(entity);
			// The client comes from HttpClientHelper instead of being built per call.
			HttpClient client = HttpClientHelper.getHttpClient();
			HttpResponse response = client.execute(httpost);
			// Success needs both a 200 status and a non-empty body read through
			// getJsonStringFromGZIP. Any other status, a null or empty body, or any exception
			// returns false.
			if (response.getStatusLine().getStatusCode() == 200) {
				String bankListStr = HttpApiCatchMi
						.getJsonStringFromGZIP(response);
				if (bankListStr != null && !"".equals(bankListStr)) {
					return true;
				}else{
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
