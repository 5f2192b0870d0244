/*
 * Gets a sign-in button View from a remote creator named by the class string passed to
 * RemoteObjectCreator. The static getSignInButton goes through the shared INSTANCE, which obtains
 * the creator interface for the context, asks it for a button and unwraps the returned object into
 * a View.
 */
package app.signin;

import android.content.Context;
import android.os.IBinder;
import android.view.View;

import com.google.android.gms.common.internal.SignInButtonConfig;

import remote.ObjectWrappers;
import remote.RemoteObjectCreator;
import remote.WrappedObject;

/**
 * Creates sign-in button views through SignInButtonCreatorImpl.
 */
public final class SignInButtonCreator extends RemoteObjectCreator<IButtonCreator> {
    public static final SignInButtonCreator INSTANCE;

    static {
        INSTANCE = new SignInButtonCreator();
    }

    public SignInButtonCreator() {
        super("com.google.android.gms.common.ui.SignInButtonCreatorImpl");
    }

    public static View getSignInButton(Context context, int size,
            int colorScheme) throws RemoteObjectCreator.CreationException {
        return INSTANCE.createButton(context, size, colorScheme);
    }

    @Override
    public final IButtonCreator createInterface(IBinder binder) {
        return IButtonCreator.Stub.asInterface(binder);
    }

    /**
     * Any Exception, including a failed cast of the unwrapped object to View, becomes a
     * CreationException; for size 1 and color 0 its message reads "Could not get button with size
     * 1 and color 0".
     */
    public final View createButton(Context context, int size, int colorScheme) throws RemoteObjectCreator.CreationException {
        try {
            SignInButtonConfig buttonCfg = new SignInButtonConfig(size, colorScheme, null);
            WrappedObject wrappedContext = ObjectWrappers.wrap(context);
            return (View) ObjectWrappers.unwrap(getCreator(context).newButton(wrappedContext, buttonCfg));
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder(64);
            sb.append("Could not get button with size ").append(size)
              .append(" and color ").append(colorScheme);
            throw new RemoteObjectCreator.CreationException(sb.toString(), e);
        }
    }
}
