/*
 * Lists score records. Each row shows the merchant name, a score total, an optional address, the
 * merchant image and a separate score image, with both images loaded by URL through ImageLoader.
 * The list is kept by reference and extended by addData, which also refreshes the list. isNoData
 * shows the empty layout at every position. Recycled rows keep their holder in the tag, and the
 * shared mMerchantHolder field carries it from getView into initData.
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
import com.calmevia.widget.ImgLoadView;

import java.util.List;

import newzealand.calmevia.ui.R;

public class ScoreListAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Order> mOrderList;
	/**
	 * Refers to the row currently being bound, not to every row. initData depends on getView
	 * setting it first.
	 */
	private MerchantHolder mMerchantHolder;

	private ImageLoader mImageLoader;
	
	private boolean isNoData = false;
	
	public ScoreListAdapter(Context context, List<Order> models, boolean isNoData) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mOrderList = models;
		
		//初始化图片加载
		mImageLoader = new ImageLoader(context.getApplicationContext());
		
		// Fixed for the adapter's lifetime, so a list never mixes empty-state rows with data rows.
		this.isNoData = isNoData;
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
				view = mInflater.inflate(R.layout.score_list_item, null);
				mMerchantHolder.mMerchantImg = (ImgLoadView)view.findViewById(R.id.img_program);
				mMerchantHolder.mMerchantNameTxt = (TextView)view.findViewById(R.id.txt_merchant_name);
				mMerchantHolder.mMerchantAddressTxt = (TextView)view.findViewById(R.id.txt_merchant_address);
				mMerchantHolder.mMerchantAddressLay = (LinearLayout)view.findViewById(R.id.address_lay);
				mMerchantHolder.mMerchantScoreImg = (ImgLoadView)view.findViewById(R.id.score_img);
				mMerchantHolder.mMerchantScoreTotalTxt = (TextView)view.findViewById(R.id.total_score_txt);
				// The tag keeps the six cached views so that reused rows skip findViewById.
				view.setTag(mMerchantHolder);
			} else {
				mMerchantHolder = (MerchantHolder) view.getTag();
			}
	
			initData(view,position);
		}
		return view;
	}

	private void initData(View view, int position) {
		// No binding happens for an empty list, so recycled rows keep their old contents.
		if(null!=mOrderList&&mOrderList.size()!=0){
			mMerchantHolder.mMerchantNameTxt.setText(mOrderList.get(position).getMerchantName());
			// The score total is the only number a row shows; no cash total is displayed here.
			mMerchantHolder.mMerchantScoreTotalTxt.setText(mOrderList.get(position).getScores());
			
			// A null address hides its layout. Any other value, including an empty string, shows
			// it.
			if(null==mOrderList.get(position).getAddress()){
				mMerchantHolder.mMerchantAddressLay.setVisibility(View.GONE);	
			}else{
				mMerchantHolder.mMerchantAddressLay.setVisibility(View.VISIBLE);
				mMerchantHolder.mMerchantAddressTxt.setText(mOrderList.get(position).getAddress());
			}
			//图片加载
			mImageLoader.displayImage(mOrderList.get(position).getImgUrl(), mMerchantHolder.mMerchantImg, true,true);
			// The score image is loaded the same way as the merchant image, from its own URL on
			// the same order.
			mImageLoader.displayImage(mOrderList.get(position).getScoreImgUrl(), mMerchantHolder.mMerchantScoreImg, true,true);
		}
	}
	
	/**
	 * Caches the score row's child views, which include two image views, one per loaded URL.
	 */
	private class MerchantHolder {
		private ImgLoadView mMerchantImg;
		private TextView mMerchantNameTxt;
		private LinearLayout mMerchantAddressLay;
		private TextView mMerchantAddressTxt;
		private TextView mMerchantScoreTotalTxt;
		private ImgLoadView mMerchantScoreImg;
	}


}
