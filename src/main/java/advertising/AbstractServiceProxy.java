/*
 * Base for client-side binder proxies: it holds the remote IBinder, builds request parcels stamped
 * with a fixed interface token, and runs a synchronous transaction whose reply parcel goes back to
 * the caller. Subclasses call newRequestParcel, write any arguments, then call transactAndRead,
 * and must recycle the reply themselves.
 */
package advertising;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AbstractServiceProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected AbstractServiceProxy(IBinder iBinder, String interfaceName) {
        this.binder = iBinder;
        // The descriptor is fixed; the passed name is not used
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel newRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    /**
     * The request parcel is recycled here in every case. The reply is recycled only when a
     * RuntimeException escapes, such as one that readException rethrows from the remote side;
     * otherwise the caller owns it.
     */
    protected final Parcel transactAndRead(int code, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(code, parcel, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
