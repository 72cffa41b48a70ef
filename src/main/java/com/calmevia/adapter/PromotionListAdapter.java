/*
 * Feeds a list of promotion rows, each showing only one image loaded by URL. It uses the same
 * scheme as the other adapters: the constructor list is kept by reference, addData appends and
 * refreshes, and isNoData switches every row to the shared empty layout. The holder travels in the
 * view tag and reaches initData through the shared mPromotionHolder field.
 */
package com.calmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calmevia.entity.Promotion;
import com.calmevia.util.ImageLoader;
import com.calmevia.widget.ImgLoadView;

import java.util.List;

import newzealand.calmevia.ui.R;

public class PromotionListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Promotion> mPromotionList;
	/**
	 * Set in getView just before initData uses it. It refers to the current row only, not to all
	 * rows.
	 */
	private PromotionHolder mPromotionHolder;

	private ImageLoader mImageLoader;
	
	private boolean isNoData = false;
	
	public PromotionListAdapter(Context context, List<Promotion> models,boolean isNoData) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mPromotionList = models;
		
		//初始化图片加载
		mImageLoader = new ImageLoader(context.getApplicationContext());
		
		this.isNoData = isNoData;
	}

	/**
	 * 追加Item数据
	 */
	public void addData(List<Promotion> models) {
		mPromotionList.addAll(models);
		this.notifyDataSetChanged();
	}

	/**
	 * 获取当前Adapter绑定的数据
	 */
	public List<Promotion> getData() {
		return mPromotionList;
	}

	@Override
	public int getCount() {
		return (mPromotionList.size());
	}

	@Override
	public Object getItem(int position) {
		return mPromotionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(isNoData){
			// The empty-state layout is shared with the merchant history list and is inflated
			// fresh on each call.
			view = mInflater.inflate(R.layout.merchantlist_empty, null);
		}else{
			if (view == null) {
				mPromotionHolder = new PromotionHolder();
				view = mInflater.inflate(R.layout.promotion_list_item, null);
				mPromotionHolder.mPromotionImg = (ImgLoadView)view.findViewById(R.id.promotion_img);
				// Only the image view is cached, since that is all a promotion row binds.
				view.setTag(mPromotionHolder);
			} else {
				mPromotionHolder = (PromotionHolder) view.getTag();
			}
	
			initData(view,position);
		}
		return view;
	}

	private void initData(View view, int position) {
		// With an empty list nothing is bound, so a recycled row keeps its previous image.
		if(null!=mPromotionList&&mPromotionList.size()!=0){
			mImageLoader.displayImage(mPromotionList.get(position).getImgUrl(), mPromotionHolder.mPromotionImg, true,true);
		}
	}
	
	private class PromotionHolder {
		private ImgLoadView mPromotionImg;
	}

}
