package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ValidateAccountRequest;

import parceling.ParcelReader;

/**
 * A class to decode & read ValidateAccountRequest.
 */
public class ValidateAccountRequestCreator implements Parcelable.Creator<ValidateAccountRequest> {
    public static final int CONTENT_DESCRIPTION = 0;

    @Override
    public ValidateAccountRequest createFromParcel(Parcel parcel) {
        // The returned value is the end position of this object's fields and bounds the loop
        // below.
        int size = ParcelReader.readObjectHeader(parcel);
        // Stays 0 if field 1 is absent from the parcel.
        int view = CONTENT_DESCRIPTION;
        while (parcel.dataPosition() < size) {
            int index = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(index)) {
                case 1:
                    view = ParcelReader.readInt(parcel, index);
                    break;
                default:
                    // Every field other than 1 is skipped, so only that int survives decoding.
                    ParcelReader.skipField(parcel, index);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, size);
        return new ValidateAccountRequest(view);
    }

    @Override
    public ValidateAccountRequest[] newArray(int size) {
        return new ValidateAccountRequest[size];
    }
}
