/*
 * A RelativeLayout that inflates simgload into itself and shows a bitmap in its inner ImageView,
 * either as the image content or as a stretched background. The inner image view is made visible
 * only once a bitmap has been set.
 */
package com.calmevia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import newzealand.calmevia.ui.R;

public class ImgLoadView extends RelativeLayout
{

	private ImageView iv;

	/**
	 * Only the XML constructor calls init, so a view built with this one has no iv and must not
	 * receive setImg.
	 */
	public ImgLoadView(Context context)
	{
		super(context);
	}

	public ImgLoadView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);

	}

	private void init(Context context)
	{
		// Attaching to this layout (third argument true) makes the inflated children part of this
		// view, which is what lets findViewById below find the image view.
		LayoutInflater.from(context).inflate(R.layout.simgload, this, true);
		iv = (ImageView) findViewById(R.id.simgload_iv);
	}

	public void setImg(Bitmap bm)
	{
		iv.setImageBitmap(bm);
		// Visibility is set on every call, so the image shows whatever state the layout left it
		// in.
		iv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The bitmap becomes the background, which is stretched to the view bounds. The scale type set
	 * here applies only to an image set through setImg(Bitmap).
	 */
	public void setImg(Bitmap bm, boolean status)
	{
		iv.setScaleType(ImageView.ScaleType.FIT_END);
		iv.setBackgroundDrawable(new BitmapDrawable(bm));
		iv.setVisibility(View.VISIBLE);
	}

}
