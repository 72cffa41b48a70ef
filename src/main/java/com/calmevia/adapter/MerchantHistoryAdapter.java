/*
 * Feeds a list of merchant history rows. Each row shows the merchant name, a detection time
 * formatted from a timestamp, an optional address and an image loaded by URL through ImageLoader.
 * The list given to the constructor is kept by reference, and addData appends to it and redraws.
 * When isNoData is set, every position gets the empty-state layout instead. Recycled rows carry
 * their holder in the view tag, and getView puts the current holder in a shared field that
 * initData reads right after.
 */
package com.calmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevia.entity.Merchant;
import com.calmevia.util.ImageLoader;
import com.calmevia.util.QGUtils;
import com.calmevia.widget.ImgLoadView;

import java.util.List;

import newzealand.calmevia.ui.R;

public class MerchantHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Merchant> mMerchantList;
	/**
	 * Holder of the row being bound at the moment, shared by getView and initData rather than kept
	 * per row; it is only valid between setting it in getView and the initData call that follows.
	 */
	private MerchantHolder mMerchantHolder;

	private ImageLoader mImageLoader;
	
	/**
	 * Fixed at construction. getCount still returns the list size, so the empty layout is shown
	 * once for each entry in the list.
	 */
	private boolean isNoData = false;
	
	public MerchantHistoryAdapter(Context context, List<Merchant> models,boolean isNoData) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mMerchantList = models;
		
		//初始化图片加载
		mImageLoader = new ImageLoader(context.getApplicationContext());
		
		this.isNoData = isNoData;
	}

	/**
	 * 追加Item数据
	 */
	public void addData(List<Merchant> models) {
		// Appends to the same list object the caller passed in, so the caller's list grows too.
		mMerchantList.addAll(models);
		this.notifyDataSetChanged();
	}

	/**
	 * 获取当前Adapter绑定的数据
	 */
	public List<Merchant> getData() {
		return mMerchantList;
	}

	@Override
	public int getCount() {
		return (mMerchantList.size());
	}

	@Override
	public Object getItem(int position) {
		return mMerchantList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items shift.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A fresh empty layout is inflated on every call and the recycled view is ignored.
		if(isNoData){
			view = mInflater.inflate(R.layout.merchantlist_empty, null);
		}else{
			if (view == null) {
				mMerchantHolder = new MerchantHolder();
				view = mInflater.inflate(R.layout.merchant_list_item, null);
				mMerchantHolder.mMerchantImg = (ImgLoadView)view.findViewById(R.id.img_program);
				mMerchantHolder.mMerchantNameTxt = (TextView)view.findViewById(R.id.txt_merchant_name);
				mMerchantHolder.mMerchantAddressLay = (LinearLayout)view.findViewById(R.id.address_lay);
				mMerchantHolder.mMerchantAddressTxt = (TextView)view.findViewById(R.id.txt_merchant_address);
				mMerchantHolder.mMerchantDetectedTimeTxt = (TextView)view.findViewById(R.id.detected_time_txt);
				// Storing the holder in the tag lets a recycled view skip the findViewById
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
		// Skips binding when the list is empty, which leaves the row's views as they were.
		if(null!=mMerchantList&&mMerchantList.size()!=0){
			mMerchantHolder.mMerchantNameTxt.setText(mMerchantList.get(position).getMerchantName());
			// Formats the timestamp as year-month-day hour:minute:second using QGUtils.
			String detectTime =QGUtils.translateTimeStampToDate(mMerchantList.get(position).getCreated_at(), "yyyy-MM-dd HH:mm:ss");
			mMerchantHolder.mMerchantDetectedTimeTxt.setText(detectTime);
			
			// Only a null address hides the address row. An empty string still shows it, with
			// blank text.
			if(null==mMerchantList.get(position).getAddress()){
				mMerchantHolder.mMerchantAddressLay.setVisibility(View.GONE);	
			}else{
				mMerchantHolder.mMerchantAddressLay.setVisibility(View.VISIBLE);
				mMerchantHolder.mMerchantAddressTxt.setText(mMerchantList.get(position).getAddress());
			}
			//图片加载
			mImageLoader.displayImage(mMerchantList.get(position).getUrl(), mMerchantHolder.mMerchantImg, true,true);
		}
	}
	
	private class MerchantHolder {
		private ImgLoadView mMerchantImg;
		private TextView mMerchantNameTxt;
		private LinearLayout mMerchantAddressLay;
		private TextView mMerchantAddressTxt;
		private TextView mMerchantDetectedTimeTxt;
	}

}
