/*
 * Holds the update server's answer for one package and carries it between components as a
 * Parcelable. The JSON constructor and the private Parcel constructor fill the same fields.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, because a
 * Parcel is read back by position and has no field names.
 */
package com.qihoo.appstore.updatelib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The update server's answer for a package: whether a newer version is out, what it is, and where
 * it and the app store are downloaded.
 */
public class AppInfo implements Parcelable {

	public String packageName;
	public boolean isNewVersion;
	public int versionCode;
	public String versionName;
	public String updateDesc;
	public String downloadUrl;
	public String appStoreDownloadUrl;

	public AppInfo(JSONObject jo) {
		// A missing key gives a default here rather than an error: false, 0, or an empty string.
		// packageName is not read from the JSON, so it stays null until a caller sets it.
		isNewVersion = jo.optBoolean("isNewVersion");
		versionCode = jo.optInt("versionCode");
		versionName = jo.optString("versionName");
		updateDesc = jo.optString("updateDesc");
		downloadUrl = jo.optString("downloadUrl");
		appStoreDownloadUrl = jo.optString("appStoreDownloadUrl");
	}

	private AppInfo(Parcel in) {
		// The reads must follow writeToParcel's order field for field.
		packageName = in.readString();
		isNewVersion = in.readInt() != 0;
		versionCode = in.readInt();
		versionName = in.readString();
		updateDesc = in.readString();
		downloadUrl = in.readString();
		appStoreDownloadUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		// Parcel has no plain boolean call used here, so the flag goes out as 1 or 0 and is read
		// back as "not 0".
		dest.writeInt(isNewVersion ? 1 : 0);
		dest.writeInt(versionCode);
		dest.writeString(versionName);
		dest.writeString(updateDesc);
		dest.writeString(downloadUrl);
		dest.writeString(appStoreDownloadUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
		@Override
		public AppInfo createFromParcel(Parcel in) {
			return new AppInfo(in);
		}

		@Override
		public AppInfo[] newArray(int size) {
			return new AppInfo[size];
		}
	};
}
