package com.mx.garralia.cloud;

import android.os.Parcel;
import android.os.Parcelable;

/** A push message body (JSON text) as it travels in a Bundle to CloudManager's handler. */
public final class ParcelableJsonObject implements Parcelable {
	public final String json;

	public ParcelableJsonObject(String json) {
		this.json = json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json);
	}

	public static final Parcelable.Creator<ParcelableJsonObject> CREATOR = new Parcelable.Creator<ParcelableJsonObject>() {
		@Override
		public ParcelableJsonObject createFromParcel(Parcel source) {
			return new ParcelableJsonObject(source.readString());
		}

		@Override
		public ParcelableJsonObject[] newArray(int size) {
			return new ParcelableJsonObject[size];
		}
	};
}
