// Stand-in for the card reader SDK's CisException (jp.co.velralio.ssdk.iccd.type): the holder in
// which the card reader service reports an error back over the binder (an out parameter of
// ICisAccess); CisAccessor reads it and throws the matching exception.
package jp.co.velralio.ssdk.iccd.type;

import android.os.Parcel;
import android.os.Parcelable;

public class CisException implements Parcelable {

    private String exceptionClass = null;
    private int code = 0;
    private String message = null;

    public CisException() {
    }

    /**
     * Records an error: the exception's fully qualified class name (one of
     * jp.co.velralio.ssdk.iccd.exception), its code and message.
     */
    public void setException(String exceptionClass, int code, String message) {
        this.exceptionClass = exceptionClass;
        this.code = code;
        this.message = message;
    }

    public boolean hasException() {
        return exceptionClass != null;
    }

    public String getExceptionClass() {
        return exceptionClass;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(exceptionClass);
        dest.writeInt(code);
        dest.writeString(message);
    }

    public void readFromParcel(Parcel in) {
        exceptionClass = in.readString();
        code = in.readInt();
        message = in.readString();
    }

    public static final Parcelable.Creator<CisException> CREATOR = new Parcelable.Creator<CisException>() {
        @Override
        public CisException createFromParcel(Parcel in) {
            CisException e = new CisException();
            e.readFromParcel(in);
            return e;
        }

        @Override
        public CisException[] newArray(int size) {
            return new CisException[size];
        }
    };
}
