/*
 * Rebuilds an AuthAccountRequest from a Parcel written as a header-delimited record of numbered
 * fields. createFromParcel reads the object header to get the end position, then reads one field
 * header at a time and dispatches on its field id to the matching typed reader, so fields may
 * arrive in any order. Ids it does not know are skipped, and a field that never appears leaves its
 * local at the default below. newArray supplies the typed arrays the Parcelable framework asks
 * for.
 */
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
        int end = ParcelReader.readObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults: version 0 from CONTENT_DESCRIPTION,
        // and null for the binder, the scopes, both Integers and the account.
        int version = CONTENT_DESCRIPTION;
        IBinder binder = null;
        Scope[] scopes = null;
        Integer integer4 = null;
        Integer integer5 = null;
        Account account = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    binder = ParcelReader.readBinder(parcel, header);
                    break;
                case 3:
                    scopes = ParcelReader.readTypedArray(parcel, header, Scope.CREATOR);
                    break;
                case 4:
                    integer4 = ParcelReader.readIntegerObject(parcel, header);
                    break;
                case 5:
                    integer5 = ParcelReader.readIntegerObject(parcel, header);
                    break;
                case 6:
                    account = ParcelReader.readParcelable(parcel, header, Account.CREATOR);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new AuthAccountRequest(version, binder, scopes, integer4, integer5, account);
    }

    @Override
    public AuthAccountRequest[] newArray(int size) {
        return new AuthAccountRequest[size];
    }
}
