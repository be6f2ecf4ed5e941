/*
 * Holds the slot's identity (position and owner tag), which is fixed at construction, and the
 * server's answer, which the setters fill later. equals and hashCode use only the two identity
 * fields. A freshly built Ad therefore matches a loaded one whatever their answer fields hold. The
 * Parcel constructor and writeToParcel must handle the fields in the same order.
 */
package com.valderen.sports.ads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ad slot: the ad server position and the tag of the screen that owns it, plus what the ad
 * server answered for it. Two ads are the same slot when position and owner tag match, so a fresh
 * instance finds the loaded one in AdLoader's lists and maps.
 */
public class Ad implements Parcelable {

    private final String mPosition;
    private final String mOwnerTag;
    /**
     * Stays false until setLoaded; it travels in a Parcel as one byte.
     */
    private boolean mLoaded = false;
    private String mFileUrl;
    private String mImpressionUrl;
    private String mAdType;
    private String mAltText;
    private String mClickUrl;
    /**
     * Width and height are 0 until the answer sets them.
     */
    private int mWidth;
    private int mHeight;

    public Ad(String position, String ownerTag) {
        mPosition = position;
        mOwnerTag = ownerTag;
    }

    protected Ad(Parcel in) {
        mPosition = in.readString();
        mOwnerTag = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes 1 or 0.
        mLoaded = in.readByte() != 0;
        mFileUrl = in.readString();
        mImpressionUrl = in.readString();
        mAdType = in.readString();
        mAltText = in.readString();
        mClickUrl = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    /**
     * Android looks for a Parcelable's static field by this exact name.
     */
    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel in) {
            return new Ad(in);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor.
        dest.writeString(mPosition);
        dest.writeString(mOwnerTag);
        dest.writeByte((byte) (mLoaded ? 1 : 0));
        dest.writeString(mFileUrl);
        dest.writeString(mImpressionUrl);
        dest.writeString(mAdType);
        dest.writeString(mAltText);
        dest.writeString(mClickUrl);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Ad)) return false;
        Ad ad = (Ad) o;
        // Each field is compared null-safely; two null positions match.
        return (mPosition != null ? mPosition.equals(ad.mPosition) : ad.mPosition == null)
                && (mOwnerTag != null ? mOwnerTag.equals(ad.mOwnerTag) : ad.mOwnerTag == null);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal ads hash alike. Answer fields are left out,
        // so the hash stays stable while a loading ad sits in a hash map.
        int result = mPosition != null ? mPosition.hashCode() : 0;
        return 31 * result + (mOwnerTag != null ? mOwnerTag.hashCode() : 0);
    }

    public String getPosition() {
        return mPosition;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void setLoaded(boolean loaded) {
        mLoaded = loaded;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String fileUrl) {
        mFileUrl = fileUrl;
    }

    public String getImpressionUrl() {
        return mImpressionUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        mImpressionUrl = impressionUrl;
    }

    public String getAdType() {
        return mAdType;
    }

    public void setAdType(String adType) {
        mAdType = adType;
    }

    public String getAltText() {
        return mAltText;
    }

    public void setAltText(String altText) {
        mAltText = altText;
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    public void setClickUrl(String clickUrl) {
        mClickUrl = clickUrl;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
}
