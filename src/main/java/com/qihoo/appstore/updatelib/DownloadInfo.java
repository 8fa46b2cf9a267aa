/*
 * Describes one download handed to CheckUpdateService inside Intents, so it is Parcelable and
 * nests the AppInfo it came from. The no-argument constructor leaves every field unset, and
 * callers fill them by assignment, as Utils.newDownloadInfo does.
 */
package com.qihoo.appstore.updatelib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download for CheckUpdateService: what to fetch, where to put it, and what to do after.
 */
public class DownloadInfo implements Parcelable {

	public AppInfo updateInfo;
	public String file;
	public String downloadUrl;
	public String title;
	public boolean showNotification;
	/**
	 * The prompt sets this for this app's own new version. Utils.startAppStoreToUpdate sets
	 * autoInstallAndOpen instead, for the app store download.
	 */
	public boolean autoInstall;
	public boolean autoInstallAndOpen;

	public DownloadInfo() {
	}

	private DownloadInfo(Parcel in) {
		// AppInfo's class loader is given so the Parcel can find AppInfo.CREATOR. The order of the
		// reads below must match writeToParcel.
		updateInfo = in.readParcelable(AppInfo.class.getClassLoader());
		file = in.readString();
		downloadUrl = in.readString();
		title = in.readString();
		showNotification = in.readInt() != 0;
		autoInstall = in.readInt() != 0;
		autoInstallAndOpen = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(updateInfo, flags);
		dest.writeString(file);
		dest.writeString(downloadUrl);
		dest.writeString(title);
		// The flags are written as 1 or 0 and read back as "not 0".
		dest.writeInt(showNotification ? 1 : 0);
		dest.writeInt(autoInstall ? 1 : 0);
		dest.writeInt(autoInstallAndOpen ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
		@Override
		public DownloadInfo createFromParcel(Parcel in) {
			return new DownloadInfo(in);
		}

		@Override
		public DownloadInfo[] newArray(int size) {
			return new DownloadInfo[size];
		}
	};
}
