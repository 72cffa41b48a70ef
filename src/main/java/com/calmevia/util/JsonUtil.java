/*
 * Turns server JSON reply strings into app values and entity objects, and reads text files from
 * the app's assets. Each parser builds a new JSONObject or JSONArray from the string and reads
 * scalar keys with opt* calls, so absent keys fall back to empty strings, zero or fixed defaults.
 * Nested objects and arrays are read with getJSONObject or getJSONArray, which throw when the key
 * is absent. Token is the only method that writes shared state, into Constants.access_token and
 * Preferences. The config-interval readers convert server seconds into milliseconds.
 */
package com.calmevia.util;

import android.content.Context;

import com.calmevia.constants.Constants;
import com.calmevia.database.Preferences;
import com.calmevia.entity.Merchant;
import com.calmevia.entity.Order;
import com.calmevia.entity.Promotion;
import com.calmevia.entity.RenreRoIndex;
import com.calmevia.entity.User;
import com.calmevia.entity.Version;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static parsers for server JSON replies. Methods declaring JSONException pass malformed input to
 * the caller; getOrder, getUpdateStateCode, version_flag, getRenreRoIndex and getFromAssets catch
 * it and return a default instead.
 */
public class JsonUtil {

	/**
	 * 获取请求结果标志
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static boolean result(String result) throws JSONException{
		// Throws JSONException if the text is not a JSON object; a missing or non-boolean "result"
		// key yields false.
		JSONObject jsonObject = new JSONObject(result);
		return jsonObject.optBoolean("result", false);
	}
	
	/**
	 * 获取返回消息
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static String Msg(String result) throws JSONException{
		JSONObject jsonObject = new JSONObject(result);
		// An absent "msg" gives an empty string, so callers cannot tell an empty message from a
		// missing one.
		return jsonObject.optString("msg", "");
	}
	
	/**
	 * 获取错误信息
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static String error(String result) throws JSONException{
		JSONObject jsonObject = new JSONObject(result);
		return jsonObject.optString("error", "");
	}
	
	/**
	 * 解析并保存token令牌信息
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static String Token(String result) throws JSONException{
		JSONObject jsonObject = new JSONObject(result);
		String token=jsonObject.optString("token", "");
		// The static field is set first, and the same token is then handed to Preferences below;
		// an absent "token" key stores and returns an empty string in both places.
		Constants.access_token = token;
		System.out.println("token=="+token);
		
		//用户为Jimi平台的用户ID
		String jimiId =jsonObject.optString("id", "");
		// An absent "id" key is stored as an empty server user id.
		Preferences.putServerUserId(jimiId);
		//转存本地用于认证
		Preferences.putJimiAccessToken(token);
		return token;
	}
	
	/**
	 * 获取订单id等信息
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static String  getId(String result) throws JSONException{
		JSONObject jsonObject = new JSONObject(result);
		Order order = new Order();
		// The returned value is the top-level "id" as text, or an empty string when that key is
		// absent.
		String id = jsonObject.optString("id", "");
		String merchant=jsonObject.optString("merchant", "");
		String total=jsonObject.optString("total", "");
		order.setId(id);
		order.setMerchant(merchant);
		order.setTotal(total);
		return id;
	}
	
	/**
	 * 获取订单信息
	 * @param result
	 * @return
	 */
	public static Order getOrder(String result){
		Order order = new Order();
		try {
			// A null or empty reply skips parsing and returns an Order with its default field
			// values; "".equals(null) is false, so a null reply is stopped by the second test
			// before new JSONObject is reached.
			if(!"".equals(result)&&result!=null){
				JSONObject jsonObject = new JSONObject(result);
				String id = jsonObject.optString("id", "");
				String merchant = jsonObject.optString("merchant", "");
				String merchantImgUrl = jsonObject.optString("merchant_logo_url", "");
				String scoreImgUrl = jsonObject.optString("merchant_badge_url", "");
				String status =jsonObject.optString("status", "");
				String total=jsonObject.optString("total", "");
				// Scores default to the text "0" rather than to an empty string like the other
				// fields.
				String scores=jsonObject.optString("scores", "0");
				String orderType=jsonObject.optString("order_type","");
				//支付时间
				String created_at = jsonObject.optString("created_at", "");

				order.setId(id);
				order.setMerchant(merchant);
				order.setImgUrl(merchantImgUrl);
				order.setScoreImgUrl(scoreImgUrl);
				order.setTotal(total);
				order.setScores(scores);
				order.setStatus(status);
				order.setCreated(created_at);
				order.setOrderType(orderType);
				// getJSONObject throws when "bank" is absent or is not an object; the catch below
				// swallows that, so the Order keeps the fields already set above but gets no bank
				// data.
				if(jsonObject.getJSONObject("bank")!=null){
					String bankName=jsonObject.getJSONObject("bank").optString("name","");	
					String username=jsonObject.getJSONObject("bank").optString("username","");	
					String password=jsonObject.getJSONObject("bank").optString("password","");	
					String bankImgUrl=jsonObject.getJSONObject("bank").optString("logo_url","");
					order.setBankName(bankName);
					order.setUsername(username);
					order.setPassword(password);
					order.setBankImgUrl(bankImgUrl);
				}
				
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		return order;
	}
	
	
	/**
	 * 获取订单历史记录
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<Order> getOrderHistoryList(String result) throws JSONException{
		ArrayList<Order> listOrder = new ArrayList<Order>();
		if(!"".equals(result)&&result!=null){
			JSONObject object = new JSONObject(result);
			// "data" must be a JSON array: if it is absent, getJSONArray throws JSONException to
			// the caller, whereas an empty array yields an empty list.
			JSONArray jsonArray = object.getJSONArray("data");
			if(jsonArray != null && jsonArray.length() != 0){
				for(int i=0; i<jsonArray.length();i++){
					Order order = new Order();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String id=jsonObject.optString("id", "");
					// The merchant field holds the whole merchant object's JSON text, and name,
					// logo and address are copied out separately below; an item without a
					// "merchant" object throws and aborts the entire list.
					String merchant=jsonObject.getJSONObject("merchant").toString();
					String total=jsonObject.optString("total", "");
					String status=jsonObject.optString("status","");
					String created_at=jsonObject.optString("created_at", "");
					String scores=jsonObject.optString("scores", "");
					
					order.setId(id);
					order.setMerchant(merchant);
					order.setTotal(total);
					order.setStatus(status);
					order.setCreated(created_at);
					order.setScores(scores);
					
					if(jsonObject.getJSONObject("merchant")!=null){
						String url = jsonObject.getJSONObject("merchant").optString("logo_url","");
						String merchantName = jsonObject.getJSONObject("merchant").optString("name","");
						String address = jsonObject.getJSONObject("merchant").optString("address","");
						order.setImgUrl(url);
						order.setMerchantName(merchantName);
						order.setAddress(address);
					}
					
					listOrder.add(order);
						}
			}
		}
		return listOrder;
	}
	
	
	/**
	 * 获取积分记录
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<Order> getScoreList(String result) throws JSONException{
		ArrayList<Order> listOrder = new ArrayList<Order>();
		if(!"".equals(result)&&result!=null){
			JSONObject object = new JSONObject(result);
			JSONArray jsonArray = object.getJSONArray("data");
			if(jsonArray != null && jsonArray.length() != 0){
				for(int i=0; i<jsonArray.length();i++){
					Order order = new Order();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Each item's "id" is stored as the merchant id and its "order_id" as the
					// Order id; "number" is the score count, defaulting to "0".
					String merchantId = jsonObject.optString("id", "");
					String orderId = jsonObject.optString("order_id", "");
					String scores = jsonObject.optString("number", "0");
					String merchantName = jsonObject.optString("merchant_name", "");
					String merchantImgUrl = jsonObject.optString("merchant_logo_url", "");
					String scoreImgUrl = jsonObject.optString("merchant_badge_url", "");
					String merchantAddress = jsonObject.optString("merchant_address", "");
					
					order.setId(orderId);
					order.setMerchantId(merchantId);
					order.setScores(scores);
					order.setMerchantName(merchantName);
					order.setImgUrl(merchantImgUrl);
					order.setScoreImgUrl(scoreImgUrl);
					order.setAddress(merchantAddress);
					
					listOrder.add(order);
						}
			}
		}
		return listOrder;
	}
	
	
	/**
	 * 获取弹窗状态码
	 * @param result
	 * @return
	 */
	public static int getUpdateStateCode(String result){
		int stateCode=0;
		if(!"".equals(result)&&result!=null){
			try {
				JSONObject object = new JSONObject(result);
				// A parse failure or a missing or non-numeric "code" leaves the result at 0, so 0
				// cannot be told apart from an error.
				stateCode=object.optInt("code", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		return stateCode;
	}
	
	
	/**
	 * 获取商铺历史记录
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<Merchant> getMerchantHistoryList(String result) throws JSONException{
		
		ArrayList<Merchant> listMerchant = new ArrayList<Merchant>();
		if(!"".equals(result)&&result!=null){
			
			JSONObject object = new JSONObject(result);
			JSONArray jsonArray = object.getJSONArray("data");
			if(jsonArray != null && jsonArray.length() != 0){

				for(int i=0; i<jsonArray.length();i++){
					JSONObject jsonObject = jsonArray.optJSONObject(i);
					Merchant merchant = new Merchant();
					// The item's "merchant" key is a plain string here and becomes the merchant
					// name, unlike the nested merchant object in the order history.
					merchant.setMerchantName(jsonObject.optString("merchant", ""));
					merchant.setUrl(jsonObject.optString("logo_url", ""));
					merchant.setAddress(jsonObject.optString("address", ""));
					merchant.setCreated_at(jsonObject.optString("created_at", ""));
					listMerchant.add(merchant);
					
				}
			}
		}
		return listMerchant;
	}
	//app 推广获取信息
	public static ArrayList<Promotion> getPromotionList(String result) throws JSONException{
		
		ArrayList<Promotion> listPromotion = new ArrayList<Promotion>();
		if(!"".equals(result)&&result!=null){
			
			// The reply itself is the top-level JSON array, with no "data" wrapper as in the other
			// list parsers.
			JSONArray jsonArray = new JSONArray(result);
			if(jsonArray != null && jsonArray.length() != 0){

				for(int i=0; i<jsonArray.length();i++){
					// The cast throws ClassCastException, not JSONException, if an element is not
					// an object.
					JSONObject jsonObject=(JSONObject)jsonArray.get(i);
					String title=jsonObject.optString("title", "");
					String imgUrl=jsonObject.optString("image_url", "");
					String descriptionUrl=jsonObject.optString("description_url", "");
					Promotion promotion=new Promotion();
					promotion.setTitle(title);
					promotion.setImgUrl(imgUrl);
					promotion.setDescritptionUrl(descriptionUrl);
					listPromotion.add(promotion);
					
				}
			}
		}
		return listPromotion;
	}
	
	
	
	
	
	/**
	 * 获取商铺历史记录总数
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static int getMerchantHistoryTotal(String result) throws JSONException{
		int total=0;
		if(!"".equals(result)&&result!=null){			
			JSONObject object = new JSONObject(result);
			// Reads "total_pages", so the value is a page count, not an item count; a null or
			// empty reply gives 0.
			total = object.optInt("total_pages", 0);
			
		}
		return total;
		
	}
	
	/**
	 * 获取更新时间间隔
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static int UpdateInterval(String result) throws JSONException{
		JSONObject jsonObject = new JSONObject(result);
		int interval;

		// getJSONObject throws JSONException when "data" is absent, and that exception reaches the
		// caller.
		JSONObject data=jsonObject.getJSONObject("data");
		if (data!=null) {
			// The server value is in seconds and is converted to milliseconds: for example, 3600
			// gives 3,600,000, and a missing key gives 86,400 s, which is 86,400,000 ms (one day).
			// Values above 2,147,483 seconds overflow int.
			interval=data.optInt("update_in_android", 24*60*60);
			interval=interval*1000;
		}
		else {
			interval=24*60*60*1000;
		}
		return interval;
	}

	/**
	 * 是否启用评论
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static boolean enableComment(String result) throws JSONException{
		JSONObject jsonObject = new JSONObject(result);
		boolean enableComment=true;
		JSONObject data=jsonObject.getJSONObject("data");
		if (data!=null) {
			// Comments stay enabled unless "enable_comment" is present and false.
			enableComment=data.optBoolean("enable_comment", true);
		}
		return enableComment;
	}

	/**
	 * 返回心跳包时间间隔
	 */
	public static int monitorInterval(String result) throws JSONException{
		JSONObject jsonObject = new JSONObject(result);
		int monitorInterval;
		JSONObject data=jsonObject.getJSONObject("data");
		if (data!=null) {
			// Converts seconds to milliseconds: the default of 10 s gives 10,000 ms, and a server
			// value of 30 gives 30,000.
			monitorInterval=data.optInt("monitor_interval", 10);
			monitorInterval=monitorInterval*1000;
		}
		else {
			monitorInterval=10*1000;
		}
		return monitorInterval;
	}
	/**
	 * 返回检测持续时间
	 */
	public static int monitorDuration(String result) throws JSONException{
		JSONObject jsonObject=new JSONObject(result);
		int duration;
		JSONObject data=jsonObject.getJSONObject("data");
		if (data!=null) {
			// The default of 5*60 = 300 seconds becomes 300,000 ms, which is five minutes.
			duration=data.optInt("monitor_duration", 5*60);
			duration=duration*1000;
		}
		else {
			duration=5*60*1000;
		}
		
		return duration;
	}
	

	/**
	 * 返回版本信息
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static Version version(String result) throws JSONException{
		// Fields are read from the top level, whereas version_flag looks inside a "data" object.
		JSONObject jsonObject = new JSONObject(result);
		Version version =  new Version();
		version.setUrl(jsonObject.optString("url", ""));
		version.setMsg(jsonObject.optString("msg", ""));
		// optDouble returns NaN when "number" is absent or not numeric, and any numeric comparison
		// against NaN evaluates to false.
		version.setVersion(jsonObject.optDouble("number"));
		return version;
	}
	
	
	
	/**
	 * 返回版本强制更新信息
	 * @param result
	 * @return
	 */
	public static boolean version_flag(String result){
		JSONObject jsonObject =null;
		boolean version_flag =false;
		try {
			// Malformed text or a missing "data" object is caught, so the answer defaults to no
			// forced update.
			jsonObject = new JSONObject(result).getJSONObject("data");
			version_flag=jsonObject.optBoolean("force_update", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version_flag;
	}
	

	
	/**
	 * 获取服务器用户信息	
	 * @return
	 * @throws JSONException
	 */
	public static User User(String result) throws JSONException{
		// The user fields sit inside a required "data" object; if it is absent, JSONException
		// propagates.
		JSONObject  jsonObject = new JSONObject(result).getJSONObject("data");		
		User user =new User();
		// optString renders a JSON null as the text "null", which is mapped to an empty name; any
		// other value is URL-decoded, turning %XX escapes and '+' into characters.
		if(jsonObject.optString("nickname").equals("null"))
		{
			user.setName("");
		}else{
			user.setName(URLDecoder.decode(jsonObject.optString("nickname", "")));
		}
		
		if(jsonObject.optString("username").equals("null"))
		{
			user.setUser_name("");
		}else{
			user.setUser_name(URLDecoder.decode(jsonObject.optString("username", "")));
		}
	
		if(jsonObject.optString("realname").equals("null"))
		{
			user.setRealname("");
		}else{
			user.setRealname(URLDecoder.decode(jsonObject.optString("realname", ""))); 
		}
		
		if(jsonObject.optString("mobile").equals("null"))
		{
			user.setMobile("");
		}else{
			// The mobile number is stored as received, without URL-decoding.
			user.setMobile(jsonObject.optString("mobile", ""));
		}
		user.setSex(jsonObject.optString("gender", ""));
		user.setType(jsonObject.optString("provider", ""));

		// The password is skipped only for a JSON null; an absent key gives optString's empty
		// string, which is stored.
		if ((jsonObject.optString("password")!=null)&&(!jsonObject
				.optString("password").equals("null"))) {
			user.setPassword(jsonObject.optString("password"));
		}

		return user;
	}
	
	
	/**
	 * 获取检测回调时间戳
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static int getDetectTimestamp(String result) throws JSONException{
	
		JSONObject jsonObject = new JSONObject(result);
		int timestamp;
	
		JSONObject data=jsonObject.getJSONObject("data");
	
		if (data!=null) {
			// A missing "timestamp" yields 0, while "data" itself is required because
			// getJSONObject throws without it.
			timestamp=data.optInt("timestamp", 0);

		}
		else {
			timestamp=0;
		}
		return timestamp;
	}
	
	
	/**
	 * 获取声波指令数据码索引
	 * @param result 接收的索引
	 * @return
	 * @throws JSONException
	 */
	public static RenreRoIndex getRenreRoIndex(String result) throws JSONException{
		RenreRoIndex mRenreRoIndex = new RenreRoIndex();
		if(result!=null &&!"".equals(result)){
			try{
			JSONObject jsonObject = new JSONObject(result);
			mRenreRoIndex.setService_code(jsonObject.optString("service_code", ""));
			mRenreRoIndex.setCode_category(jsonObject.optString("code_category", ""));
			
			
			if(jsonObject.optString("service_code", "").equals("MQ100-IIN")){

			}
			// A missing "extension" throws inside the try and is swallowed, leaving service_code
			// and code_category set but no extension; when present, the extension is kept as its
			// raw JSON text.
			if(jsonObject.getJSONObject("extension")!=null){
				mRenreRoIndex.setExtension(jsonObject.getJSONObject("extension").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
		}
		return mRenreRoIndex;
	}
	
	/**
	 * 获取声波指令数据码索引
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public static RenreRoIndex getRenreRoIndexTest(String result) throws JSONException{
		RenreRoIndex mRenreRoIndex = new RenreRoIndex();
		
		// Same fields as getRenreRoIndex, minus the extension, and without the null/empty guard
		// or exception catch.
		JSONObject jsonObject = new JSONObject(result);
		mRenreRoIndex.setService_code(jsonObject.optString("service_code", ""));
		mRenreRoIndex.setCode_category(jsonObject.optString("code_category", ""));
		return mRenreRoIndex;
	}
	
	/**
	 * 读取本地assets的文件
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String getFromAssets(Context context, String fileName){ 
	    String content = ""; 
	    try { 
	            // The file is opened through the app's AssetManager; a missing file throws
	            // IOException, which is caught, and the method returns an empty string.
	            InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName)); 
	            BufferedReader bufReader = new BufferedReader(inputReader); 
	            String line = ""; 
	            try {
	            // Lines are joined without separators, so newlines are dropped: the lines "{" and
	            // "}" give "{}".
	            while((line = bufReader.readLine()) != null) 
	                    content += line; 
	            } finally {
	                    // Closing the BufferedReader also closes the wrapped reader and asset
	                    // stream; the finally runs even if readLine fails, and the text read
	                    // before the failure is returned.
	                    bufReader.close();
	            }
	    } catch (Exception e) { 
	            e.printStackTrace(); 
	    } 
	    return content; 
	}
	
}
