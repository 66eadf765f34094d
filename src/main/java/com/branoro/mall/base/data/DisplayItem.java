/*
 * Carries a thumbnail URL and a destination URL as a Parcelable, so the pair can be passed between
 * Android components. writeToParcel and CREATOR must agree on the order of the two fields.
 */
package com.branoro.mall.base.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DisplayItem implements Parcelable
{
    private static final String TAG = "DisplayItem";

    private String mThumbUrl;
    private String mDestUrl;

    public DisplayItem(String thumbUrl, String destUrl)
    {
        mThumbUrl = thumbUrl;
        mDestUrl = destUrl;
    }

    @Override
    public int describeContents()
    {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public String getDestUrl()
    {
        return mDestUrl;
    }

    public String getThumbUrl()
    {
        return mThumbUrl;
    }

    public void setDestUrl(String url)
    {
        mDestUrl = url;
    }

    public void setThumbUrl(String url)
    {
        mThumbUrl = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The thumb URL goes first and the dest URL second, because createFromParcel reads in the
        // same order. Swapping either side swaps the two URLs on arrival.
        dest.writeString(mThumbUrl);
        dest.writeString(mDestUrl);
    }

    public static final Creator<DisplayItem> CREATOR = new Creator<DisplayItem>()
    {
        @Override
        public DisplayItem[] newArray(int size)
        {
            return new DisplayItem[size];
        }

        @Override
        public DisplayItem createFromParcel(Parcel source)
        {
            // A null parcel gives a null item instead of throwing.
            if (source != null)
            {
                String thumbUrl = source.readString();
                String destUrl = source.readString();
                return new DisplayItem(thumbUrl, destUrl);
            }
            else
            {
                return null;
            }
        }
    };
}
