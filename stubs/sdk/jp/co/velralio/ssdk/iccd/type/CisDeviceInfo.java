// Stand-in for the card reader SDK's CisDeviceInfo (jp.co.velralio.ssdk.iccd.type): a connected
// reader. Parcelable, as ICisEventListener marshals it.
package jp.co.velralio.ssdk.iccd.type;

import android.os.Parcel;
import android.os.Parcelable;

public class CisDeviceInfo implements Parcelable {

    private final String deviceId;
    private final String[] supportTypes;

    public CisDeviceInfo(String deviceId, String[] supportTypes) {
        this.deviceId = deviceId;
        this.supportTypes = supportTypes;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String[] getSupportTypes() {
        return supportTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeStringArray(supportTypes);
    }

    public static final Parcelable.Creator<CisDeviceInfo> CREATOR = new Parcelable.Creator<CisDeviceInfo>() {
        @Override
        public CisDeviceInfo createFromParcel(Parcel in) {
            String deviceId = in.readString();
            return new CisDeviceInfo(deviceId, in.createStringArray());
        }

        @Override
        public CisDeviceInfo[] newArray(int size) {
            return new CisDeviceInfo[size];
        }
    };
}
