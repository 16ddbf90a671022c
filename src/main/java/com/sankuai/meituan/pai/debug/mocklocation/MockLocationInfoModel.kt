/*
 * Parcelable holder for one mock target, a coordinate with a uid, a name and a PoiInfoType tag,
 * sent to the service as the "info" intent extra.
 */
package com.sankuai.meituan.pai.debug.mocklocation

import android.os.Parcel
import android.os.Parcelable

import com.sankuai.meituan.mapsdk.maps.model.LatLng

data class MockLocationInfoModel(
        var latLng: LatLng? = null,
        var uid: String? = null,
        var name: String? = "",
        @PoiInfoType
        var poiInfoType: Int = PoiInfoType.LOCATION) : Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them; both must change together.
     * readString may give null even though name defaults to "".
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable<LatLng>(LatLng::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(latLng, flags)
        parcel.writeString(uid)
        parcel.writeString(name)
        parcel.writeInt(poiInfoType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds the static CREATOR field when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<MockLocationInfoModel>{
        override fun createFromParcel(parcel: Parcel): MockLocationInfoModel {
            return com.sankuai.meituan.pai.debug.mocklocation.MockLocationInfoModel(parcel)
        }

        override fun newArray(size: Int): Array<MockLocationInfoModel?> {
            return arrayOfNulls(size)
        }

    }

}
