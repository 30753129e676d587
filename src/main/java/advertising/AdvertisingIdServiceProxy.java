/*
 * Client-side proxy that turns each interface method into one binder transaction. Code 1 returns
 * the identifier string and code 6 returns the limit-tracking flag. Code 2 sends a flag and
 * returns a boolean reply. Each method recycles the reply once it has read the result.
 */
package advertising;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends AbstractServiceProxy implements AdvertisingIdService {
    /**
     * Package-private, so instances come from AdvertisingIdStub.asInterface when the binder is not
     * local.
     */
    AdvertisingIdServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getAdvertisingId() throws RemoteException {
        Parcel transactAndRead = transactAndRead(1, newRequestParcel());
        String readString = transactAndRead.readString();
        transactAndRead.recycle();
        return readString;
    }

    @Override
    public final boolean isAdTrackingLimited() throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        Parcel transactAndRead = transactAndRead(6, newRequestParcel);
        boolean result = AdvertisingIdParcelUtil.readBoolean(transactAndRead);
        transactAndRead.recycle();
        return result;
    }

    @Override
    public final boolean setAdTrackingLimited(boolean enabled) throws RemoteException {
        Parcel newRequestParcel = newRequestParcel();
        // The boolean is written after the interface token that newRequestParcel has already put
        // in the parcel.
        AdvertisingIdParcelUtil.writeBoolean(newRequestParcel, enabled);
        Parcel transactAndRead = transactAndRead(2, newRequestParcel);
        boolean result = AdvertisingIdParcelUtil.readBoolean(transactAndRead);
        transactAndRead.recycle();
        return result;
    }
}
