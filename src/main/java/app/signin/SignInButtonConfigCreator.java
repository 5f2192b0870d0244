/*
 * Rebuilds a SignInButtonConfig from a Parcel with the same header-then-fields loop: the object
 * header yields the end position, each field header's id picks which of the four values to read,
 * and unknown ids are skipped so extra fields do not stop the decode.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.SignInButtonConfig;

import parceling.ParcelReader;

/**
 * Creator for SignInButtonConfig.
 */
public class SignInButtonConfigCreator implements Parcelable.Creator<SignInButtonConfig> {
    public static final int CONTENT_DESCRIPTION = 0;

    @Override
    public SignInButtonConfig createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        // version, buttonSize and colorScheme all start at CONTENT_DESCRIPTION (0) and scopes at
        // null; for example a parcel holding only field 2 with value 1 yields version 0, size 1,
        // color 0 and no scopes.
        int version = CONTENT_DESCRIPTION;
        int buttonSize = CONTENT_DESCRIPTION;
        int colorScheme = CONTENT_DESCRIPTION;
        Scope[] scopes = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    buttonSize = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    colorScheme = ParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    scopes = ParcelReader.readTypedArray(parcel, header, Scope.CREATOR);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new SignInButtonConfig(version, buttonSize, colorScheme, scopes);
    }

    @Override
    public SignInButtonConfig[] newArray(int size) {
        return new SignInButtonConfig[size];
    }
}
