/*
 * Rebuilds a ValidateAccountRequest from a Parcel that carries only a version field: the object
 * header yields the end position, the loop reads field headers until that position, and field id 1
 * is read as the version while every other id is skipped.
 */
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
        int end = ParcelReader.readObjectHeader(parcel);
        // If field 1 never appears, the request is built with version 0.
        int version = CONTENT_DESCRIPTION;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new ValidateAccountRequest(version);
    }

    @Override
    public ValidateAccountRequest[] newArray(int size) {
        return new ValidateAccountRequest[size];
    }
}
