/*
 * Binder contract for reading the advertising identifier and for reading or setting the
 * limit-ad-tracking flag.
 */
package advertising;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
    boolean setAdTrackingLimited(boolean enabled) throws RemoteException;

    String getAdvertisingId() throws RemoteException;

    boolean isAdTrackingLimited() throws RemoteException;
}
