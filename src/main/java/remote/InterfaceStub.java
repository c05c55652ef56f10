package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Implementation of AIDL interface server.
 */
public class InterfaceStub extends Binder implements IInterface {

    /**
     * Codes above 0xFFFFFF are system transactions and skip the descriptor check. If the base
     * class does not handle one, it still reaches dispatchTransact. Interface codes without a
     * matching token make enforceInterface throw before dispatch.
     */
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Check if standard method, or interface method
        if (code > 0xFFFFFF) {
            // System transactions are first offered to the base class
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Check for the interface descriptor
            data.enforceInterface(this.getInterfaceDescriptor());
        }

        // Dispatch to the interface implementation
        return dispatchTransact(code, data, reply, flags);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Dispatch defined interface transactions.
     *
     * @param code    Transaction identifier.
     * @param data    Transaction arguments.
     * @param reply   Transaction result.
     * @param flags   Transaction execution flags.
     * @return Whether the transaction was handled.
     * @throws RemoteException If transaction failed.
     */
    protected boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Do not handle the transaction
        return false;
    }

    /**
     * Creates server remote object.
     *
     * @param descriptor Interface descriptor to attach.
     */
    protected InterfaceStub(String descriptor) {
        // Attaching itself under the descriptor lets queryLocalInterface hand callers in the same
        // process this object directly.
        attachInterface(this, descriptor);
    }
}
