/*
 * Abstract list adapter base that keeps the IImageLoader passed to its constructor, so subclasses
 * can reach it through mJuImageLoader or getImageLoader().
 */
package com.company.sdk.ui.base;

import android.content.Context;

import com.company.sdk.image.IImageLoader;
import com.company.sdk.ui.adapter.AkBaseAdapter;

import io.github.galvodex.droidfix.AntilazyLoad;

public abstract class ImageLoaderBaseAdapter<T> extends AkBaseAdapter<T> {

	protected IImageLoader mJuImageLoader;
	
	public IImageLoader getImageLoader(){
		return mJuImageLoader;
	}
	
	public ImageLoaderBaseAdapter(Context context, IImageLoader imageLoader){
		super(context);
		mContext = context;
		mJuImageLoader = imageLoader;
		// Never runs, since Boolean.FALSE unboxes to false.
		if (Boolean.FALSE) {
			System.out.println(AntilazyLoad.class);
		}
	}
	

}
