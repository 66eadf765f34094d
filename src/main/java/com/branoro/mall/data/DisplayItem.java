/*
 * Holds a thumbnail URL and a destination URL and can travel inside a Parcel. writeToParcel writes
 * thumbUrl first and destUrl second, so whatever CREATOR builds must read the two strings back in
 * that same order.
 */
package com.branoro.mall.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DisplayItem implements Parcelable{
	private String mThumbUrl;
	private String mDestUrl;
	
	private static final String TAG = "DisplayItem";
	
	
	
	/**
	 * Android looks up this public static field by name when it recreates the object from a
	 * Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new DisplayItemCreator();
	
	public DisplayItem(String thumbUrl, String destUrl) {
		
		this.mThumbUrl = thumbUrl;
		this.mDestUrl = destUrl;
	}
	
	public String getDestUrl() {
		return mDestUrl;
	}
	public String getThumbUrl() {
		return mThumbUrl;
	}
	public void setDestUrl(String destUrl) {
		this.mDestUrl = destUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.mThumbUrl = thumbUrl;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mThumbUrl);
		dest.writeString(mDestUrl);
	}

}
