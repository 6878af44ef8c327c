/*
 * Calls the advertising-ID service over a binder. Each method builds a request that starts with
 * the interface token, runs it through the base class's transact, reads one value from the reply
 * and then recycles the reply. transact recycles the request itself, so every call needs a fresh
 * parcel from newInterfaceParcel.
 */
package advertising;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder proxy for the advertising-ID service.
 */
public final class AdIdServiceProxy extends AdIdServiceBase implements AdIdService {

	AdIdServiceProxy(IBinder binder) {
		super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
	}

	@Override
	public final String getId() throws RemoteException {
		Parcel parcel = transact(TRANSACTION_getId, newInterfaceParcel());
		String value = parcel.readString();
		parcel.recycle();
		return value;
	}

	@Override
	public final boolean isAdTrackingLimited() throws RemoteException {
		Parcel parcel = transact(TRANSACTION_isAdTrackingLimited, newInterfaceParcel());
		boolean value = ParcelUtils.readBoolean(parcel);
		parcel.recycle();
		return value;
	}

	@Override
	public final boolean sendAdTrackingFlag(boolean adTracking) throws RemoteException {
		Parcel parcel1 = newInterfaceParcel();
		ParcelUtils.writeBoolean(parcel1, adTracking);
		// transact has already recycled parcel1 by the time it returns, so only the reply is
		// recycled here.
		Parcel parcel2 = transact(TRANSACTION_setAdTrackingFlag, parcel1);
		boolean value = ParcelUtils.readBoolean(parcel2);
		parcel2.recycle();
		return value;
	}

}
