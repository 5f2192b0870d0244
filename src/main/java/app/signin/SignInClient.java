package app.signin;

import android.os.IBinder;
import android.os.IInterface;

import api.ServiceApi;

/**
 * Subclass of BaseServiceClient for a binder interface type T whose protected constructor gives
 * the superclass null for every reference argument and 0 for the int; getMinVersion returns the
 * superclass value and getCallbacks returns null.
 */
public class SignInClient<T extends IInterface> extends BaseServiceClient<T> {

    protected SignInClient() {
        super(null, null, 0, null, null, null);
    }

    @Override
    public String getStartServiceAction() {
        throw null;
    }

    @Override
    public int getMinVersion() {
        return super.getMinVersion();
    }

    @Override
    public T createServiceInterface(IBinder binder) {
        throw null;
    }

    @Override
    public String getServiceDescriptor() {
        throw null;
    }

    @Override
    public void onConnectStateChanged(int state, T service) {
        throw null;
    }

    public ServiceApi.Client<T> getCallbacks() {
        return null;
    }
}
