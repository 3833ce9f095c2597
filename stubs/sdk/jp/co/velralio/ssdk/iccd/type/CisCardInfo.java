// Stand-in for the card reader SDK's CisCardInfo (jp.co.velralio.ssdk.iccd.type): a card a reader
// detected. Parcelable, as ICisEventListener marshals it.
package jp.co.velralio.ssdk.iccd.type;

import android.os.Parcel;
import android.os.Parcelable;

public class CisCardInfo implements Parcelable {

    private final String cardType;
    private final String supportType;
    private final byte[] cardId;

    public CisCardInfo(String cardType, String supportType, byte[] cardId) {
        this.cardType = cardType;
        this.supportType = supportType;
        this.cardId = cardId;
    }

    public String getCardType() {
        return cardType;
    }

    /** The support type (reader model name) that detected the card. */
    public String getSupportType() {
        return supportType;
    }

    public byte[] getCardId() {
        return cardId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardType);
        dest.writeString(supportType);
        dest.writeByteArray(cardId);
    }

    public static final Parcelable.Creator<CisCardInfo> CREATOR = new Parcelable.Creator<CisCardInfo>() {
        @Override
        public CisCardInfo createFromParcel(Parcel in) {
            String cardType = in.readString();
            String supportType = in.readString();
            return new CisCardInfo(cardType, supportType, in.createByteArray());
        }

        @Override
        public CisCardInfo[] newArray(int size) {
            return new CisCardInfo[size];
        }
    };
}
