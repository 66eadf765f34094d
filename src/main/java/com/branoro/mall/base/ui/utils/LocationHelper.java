/*
 * Fetches a one-shot device location only when the session has no region code yet, and stores the
 * matching region codes in the session. startLocation builds a LocationClient with GPS, full
 * address data and a 1000 ms scan span, then starts it. The listener stops the client on the first
 * non-null fix and asks the data source for comma-joined province, city and district codes.
 * stopLocation lets a caller end a request that is still running.
 */
package com.branoro.mall.base.ui.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.branoro.mall.App;
import com.branoro.mall.util2.SessionManager;

public class LocationHelper {

	private Context     context;
	private LocationClient locationClient;

	public LocationHelper(Context context) {
		this.context = context;
	}

	public void startLocation() {
		// An existing region code means the address is already known, so no client is created and
		// a later stopLocation does nothing.
		String currentAddress = SessionManager.getInstance().getAddress().getProvinceId();
		if(currentAddress == null || "".equals(currentAddress)) {
			locationClient = new LocationClient(context);
			//声明LocationClient类  
			locationClient.registerLocationListener(locationListener);
			//注册监听函数  
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setAddrType("all");
			option.setCoorType("bd09ll");
			option.setScanSpan(1000);
			locationClient.setLocOption(option);
			//设置定位参数   
			locationClient.start();
			//启动定位sdk   
		}
	}

	public void stopLocation() {
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stop();
			}
		}
	}

	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Stopping here makes the request one-shot, even though the option asks for
				// repeated scans.
				locationClient.stop();
				String addr = App.getInstance().getDataSource().getRegionCodes(
						location.getProvince(), location.getCity(), location.getDistrict(), ",");
				String[] addrTokens = addr.split(",");
				// Only a full triple is saved, e.g. "11,22,33" splits into three codes stored with
				// the three place names. A lookup with fewer or more parts leaves the session
				// unchanged.
				if(addrTokens.length == 3) {
					SessionManager.getInstance().setAddress(addrTokens[0], location.getProvince(),
							addrTokens[1], location.getCity(),
							addrTokens[2], location.getDistrict());
				}
			}
		}
	};

}
