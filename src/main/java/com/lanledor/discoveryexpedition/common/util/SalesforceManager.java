/*
 * Keeps one shared manager and one settings model, filling the model from a properties file in the
 * app's assets. Each getInstance call saves the given context, creates both objects on first use,
 * then reloads the file through that context.
 */
package com.lanledor.discoveryexpedition.common.util;

import android.content.Context;
import android.util.Log;

import com.lanledor.discoveryexpedition.activity.home.model.SalesforceSettingModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SalesforceManager {
	private static SalesforceManager salesforceManager = null;
	private static SalesforceSettingModel serverInfo = null;
	private static Context context = null;

	public static SalesforceManager getInstance (final Context c){
		// Overwritten on each call; getAssets reads through whichever context was passed last.
		context = c;
		if (null == salesforceManager){
			salesforceManager = new SalesforceManager();
		}
		if (null == serverInfo){
			serverInfo = new SalesforceSettingModel();
		}
		init();
		return salesforceManager;
	}

	public SalesforceSettingModel getSetting (){
		return serverInfo;
	}

	private static void init (){
		try (InputStream input = getAssets(null)) {
			// With no asset, the model keeps any values from an earlier load.
			if (input == null) {
				return;
			}
			Properties p = new Properties();
			p.load(input);
			serverInfo.setApplicationId(p.get("SALESFORCE_APPLICATION_ID").toString());
			serverInfo.setAccessToken(p.get("SALESFORCE_ACCESS_TOKEN").toString());
			serverInfo.setSenderId(p.get("SALESFORCE_SENDER_ID").toString());
			serverInfo.setCloudServerUrl(p.get("SALESFORCE_CLOUDSERVER_URL").toString());
			serverInfo.setMid(p.get("SALESFORCE_MID").toString());
		} catch (IOException e) {
		}
	}

	private static InputStream getAssets(Object caller){
		InputStream assets = null;
		try{
			assets = context.getResources().getAssets().open("SalesForce.properties");
		}catch(IOException ioe){
			// The failure is only logged; returning null makes init skip loading.
			Log.e("SalesForce", "SalesForce.properties 파일을 찾을 수 없습니다.");
		}
		return assets;
	}
	private SalesforceManager(){}
}
