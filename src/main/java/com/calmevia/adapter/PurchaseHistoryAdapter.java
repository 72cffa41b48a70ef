/*
 * Lists past purchases. Each row shows the merchant name, an optional address, a formatted
 * creation time, an image, and an amount. The type fixed at construction decides whether the
 * amount is cash or score: "order_type_cash" shows getTotal with the currency label, and any other
 * value shows getScores with the score label. The list is kept by reference and grown by addData,
 * isNoData swaps every row for the empty layout, and recycled rows carry their holder in the tag,
 * handed to initData through a shared field.
 */
package com.calmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevia.entity.Order;
import com.calmevia.util.ImageLoader;
import com.calmevia.util.QGUtils;
import com.calmevia.widget.ImgLoadView;

import java.util.List;

import newzealand.calmevia.ui.R;

public class PurchaseHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Order> mOrderList;
	/**
	 * Holder of the row being bound, written by getView and read by the initData call that
	 * follows.
	 */
	private MerchantHolder mMerchantHolder;

	private ImageLoader mImageLoader;
	
	private boolean isNoData = false;
	
	/**
	 * Compared with "order_type_cash" on every bind by calling equals on it, so a null value
	 * throws a NullPointerException as soon as the first row is bound.
	 */
	private String type;
	
	public PurchaseHistoryAdapter(Context context, List<Order> models, boolean isNoData, String type) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mOrderList = models;
		
		//初始化图片加载
		mImageLoader = new ImageLoader(context.getApplicationContext());
		
		this.isNoData = isNoData;
		this.type = type;
	}

	/**
	 * 追加Item数据
	 */
	public void addData(List<Order> models) {
		mOrderList.addAll(models);
		this.notifyDataSetChanged();
	}

	/**
	 * 获取当前Adapter绑定的数据
	 */
	public List<Order> getData() {
		return mOrderList;
	}

	@Override
	public int getCount() {
		return (mOrderList.size());
	}

	@Override
	public Object getItem(int position) {
		return mOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(isNoData){
			view = mInflater.inflate(R.layout.merchantlist_empty, null);
		}else{
			if (view == null) {
				mMerchantHolder = new MerchantHolder();
				view = mInflater.inflate(R.layout.purchase_list_item, null);
				mMerchantHolder.mMerchantImg = (ImgLoadView)view.findViewById(R.id.img_program);
				mMerchantHolder.mMerchantNameTxt = (TextView)view.findViewById(R.id.txt_merchant_name);
				mMerchantHolder.mMerchantAddressTxt = (TextView)view.findViewById(R.id.txt_merchant_address);
				mMerchantHolder.mMerchantTotalTxt = (TextView)view.findViewById(R.id.txt_merchant_total);
				mMerchantHolder.mMerchantDetectedTimeTxt = (TextView)view.findViewById(R.id.detected_time_txt);
				mMerchantHolder.mMerchantAddressLay = (LinearLayout)view.findViewById(R.id.address_lay);
				mMerchantHolder.mMerchantCurrencyTxt = (TextView)view.findViewById(R.id.txt_merchant_currency);
				mMerchantHolder.mMerchantCurrencyScoreTxt = (TextView)view.findViewById(R.id.txt_merchant_score_currency);
				// The tag holds all eight cached child views, so recycled rows need no more
				// lookups.
				view.setTag(mMerchantHolder);
			} else {
				mMerchantHolder = (MerchantHolder) view.getTag();
			}
	
			initData(view,position);
		}
		return view;
	}

	private void initData(View view, int position) {
		if(null!=mOrderList&&mOrderList.size()!=0){
			// Both labels get an explicit visibility on every bind, so the result never depends on
			// what the recycled view showed before. For example, type "order_type_cash" makes the
			// currency label visible and hides the score label.
			if(type.equals("order_type_cash")){
				mMerchantHolder.mMerchantCurrencyScoreTxt.setVisibility(View.GONE);
				mMerchantHolder.mMerchantCurrencyTxt.setVisibility(View.VISIBLE);
				mMerchantHolder.mMerchantTotalTxt.setText(mOrderList.get(position).getTotal());
			}else{
				mMerchantHolder.mMerchantCurrencyScoreTxt.setVisibility(View.VISIBLE);
				mMerchantHolder.mMerchantCurrencyTxt.setVisibility(View.GONE);
				mMerchantHolder.mMerchantTotalTxt.setText(mOrderList.get(position).getScores());
			}
			
						
			mMerchantHolder.mMerchantNameTxt.setText(mOrderList.get(position).getMerchantName());
			// A null address hides the whole address layout. An empty string still shows it,
			// blank.
			if(null==mOrderList.get(position).getAddress()){
				mMerchantHolder.mMerchantAddressLay.setVisibility(View.GONE);	
			}else{
				mMerchantHolder.mMerchantAddressLay.setVisibility(View.VISIBLE);
				mMerchantHolder.mMerchantAddressTxt.setText(mOrderList.get(position).getAddress());
			}
			
			// Converts the creation timestamp to year-month-day hour:minute:second text through
			// QGUtils.
			String detectTime =QGUtils.translateTimeStampToDate(mOrderList.get(position).getCreated(), "yyyy-MM-dd HH:mm:ss");
			mMerchantHolder.mMerchantDetectedTimeTxt.setText(detectTime);
			//图片加载
			mImageLoader.displayImage(mOrderList.get(position).getImgUrl(), mMerchantHolder.mMerchantImg, true,true);
		}
	}
	
	/**
	 * Caches the purchase row's child views, including the two labels that are toggled by type.
	 */
	private class MerchantHolder {
		private ImgLoadView mMerchantImg;
		private TextView mMerchantNameTxt;
		private LinearLayout mMerchantAddressLay;
		private TextView mMerchantAddressTxt;
		private TextView mMerchantDetectedTimeTxt;
		private TextView mMerchantTotalTxt;
		private TextView mMerchantCurrencyTxt;
		private TextView mMerchantCurrencyScoreTxt;
	}

}
