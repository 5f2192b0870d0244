package app.signin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.internal.SignInButtonConfig;

import remote.WrappedObject;

/** Makes sign-in button views: newButton gets the wrapped Context and returns the wrapped View. */
public interface IButtonCreator extends IInterface {
    String DESCRIPTOR = "app.signin.IButtonCreator";

    WrappedObject newButton(WrappedObject context, SignInButtonConfig config);

    /** A creator living in this process; asInterface finds it again from its binder. */
    abstract class Stub extends Binder implements IButtonCreator {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IButtonCreator asInterface(IBinder binder) {
            return binder == null ? null : (IButtonCreator) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
