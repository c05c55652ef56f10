package remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Implementation of AIDL interface client.
 */
public class InterfaceProxy implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    /**
     * Performs transaction with specified code and arguments.
     *
     * @param code Transaction code.
     * @param data Transaction arguments.
     *
     * @return Transaction reply data.
     * @throws RemoteException If request failed.
     */
    protected final Parcel transact(int code, Parcel data) throws RemoteException {
        // The caller owns the returned reply and must recycle it. It is recycled here only when a
        // RuntimeException escapes.
        Parcel reply = Parcel.obtain();
        // The argument parcel is recycled on every path, so callers must not use data after this
        // call.
        try {
            // Send transaction to remote object
            this.binder.transact(code, data, reply, 0);

            // Check for remote exception in the reply
            reply.readException();
        } catch (RuntimeException ex) {
            // Recycle parcel in case of runtime exception
            reply.recycle();
            throw ex;
        } finally {
            // Recycle parcel containing arguments
            data.recycle();
        }

        return reply;
    }

    /**
     * Allocates new parcel for transaction arguments.
     *
     * @return Parcel for transaction arguments.
     */
    protected final Parcel newRequest() {
        Parcel data = Parcel.obtain();
        // The token has to precede all arguments, because the stub's enforceInterface reads it
        // first for codes up to 0xFFFFFF.
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    /**
     * Creates client proxy for specified remote object.
     *
     * @param binder     Target remote object.
     * @param descriptor Target AIDL descriptor.
     */
    protected InterfaceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
