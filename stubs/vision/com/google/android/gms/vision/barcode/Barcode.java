// Stand-in for Google's vision library (com.google.android.gms.vision), which no registry here serves:
// a barcode read, carried back to the caller as the Parcelable extra "barcode".
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

public class Barcode implements Parcelable {
	/** The value as it is encoded in the barcode. */
	public String rawValue;
	/** The value in a form fit to show to the user (here the same text as rawValue). */
	public String displayValue;

	public Barcode() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcels only these two values; the library's Barcode holds more fields.
		dest.writeString(rawValue);
		dest.writeString(displayValue);
	}

	public static final Parcelable.Creator<Barcode> CREATOR = new Parcelable.Creator<Barcode>() {
		@Override
		public Barcode createFromParcel(Parcel source) {
			Barcode barcode = new Barcode();
			barcode.rawValue = source.readString();
			barcode.displayValue = source.readString();
			return barcode;
		}

		@Override
		public Barcode[] newArray(int size) {
			return new Barcode[size];
		}
	};
}
