/*
 * Carries crop settings (sample size, crop rectangle, rotation angle, source and result paths)
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same field order, since values are read back by position.
 */
package com.valbenex.assistant.android.bean.album;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 剪裁的参数.
 *
 */
public class CropParam implements Parcelable {
    public float   angle;
    public int     inSampleSize;
    public RectF   region;
    public String  sourcePath;
    public String cropPath;

    public CropParam() {

    }

    /**
     * angle stays 0 and cropPath stays null until they are set directly.
     */
    public CropParam(int inSampleSize, RectF region, String path) {
        this.inSampleSize = inSampleSize;
        this.region = region;
        this.sourcePath = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is inSampleSize, region, angle, sourcePath, cropPath; any change here needs
        // the same change in the Parcel constructor.
        dest.writeInt(this.inSampleSize);
        dest.writeParcelable(this.region, 0);
        dest.writeFloat(this.angle);
        dest.writeString(this.sourcePath);
        dest.writeString(this.cropPath);
    }

    protected CropParam(Parcel in) {
        this.inSampleSize = in.readInt();
        // RectF's class loader is needed to rebuild the parcelled rectangle.
        this.region = in.readParcelable(RectF.class.getClassLoader());
        this.angle = in.readFloat();
        this.sourcePath = in.readString();
        this.cropPath = in.readString();
    }

    public static final Parcelable.Creator<CropParam> CREATOR = new Parcelable.Creator<CropParam>() {
        @Override
        public CropParam createFromParcel(Parcel source) {
            return new CropParam(source);
        }

        @Override
        public CropParam[] newArray(int size) {
            return new CropParam[size];
        }
    };
}
