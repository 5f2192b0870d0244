package app.signin;

import android.accounts.Account;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.AuthAccountRequest;

import parceling.ParcelReader;

/**
 * Class decoding & reading AuthAccountRequest.
 */
public class AuthAccountRequestCreator implements Parcelable.Creator<AuthAccountRequest> {
    public static final int CONTENT_DESCRIPTION = 0;

    @Override
    public AuthAccountRequest createFromParcel(Parcel parcel) {
        // The returned value is the end position of this object's fields and bounds the loop
        // below.
        int size = ParcelReader.readObjectHeader(parcel);
        int view = CONTENT_DESCRIPTION;
        IBinder binder = null;
        Scope[] scopes = null;
        // Fields 4 and 5 are Integer objects, so an absent field stays null instead of becoming 0.
        Integer integer4 = null;
        Integer integer5 = null;
        Account account = null;
        // Fields may arrive in any order; a repeated id overwrites the value read earlier.
        while (parcel.dataPosition() < size) {
            int index = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(index)) {
                case 1:
                    view = ParcelReader.readInt(parcel, index);
                    break;
                case 2:
                    binder = ParcelReader.readBinder(parcel, index);
                    break;
                case 3:
                    scopes = ParcelReader.readTypedArray(parcel, index, Scope.CREATOR);
                    break;
                case 4:
                    integer4 = ParcelReader.readIntegerObject(parcel, index);
                    break;
                case 5:
                    integer5 = ParcelReader.readIntegerObject(parcel, index);
                    break;
                case 6:
                    account = ParcelReader.readParcelable(parcel, index, Account.CREATOR);
                    break;
                default:
                    // Ids other than 1 to 6 are skipped, so extra fields do not break decoding.
                    ParcelReader.skipField(parcel, index);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, size);
        // Constructor arguments follow field ids 1 to 6 in order.
        return new AuthAccountRequest(view, binder, scopes, integer4, integer5, account);
    }

    @Override
    public AuthAccountRequest[] newArray(int size) {
        return new AuthAccountRequest[size];
    }
}
