package advertising;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for the advertising-ID binder proxy: writes the interface token and runs transactions.
 */
public abstract class AdIdServiceBase implements IInterface{

	/**
	 * Every call goes through this binder, and asBinder() hands out the same one.
	 */
	private final IBinder binder;

	/** Transaction codes of the advertising-ID service */
	static final int TRANSACTION_getId                = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_setAdTrackingFlag    = IBinder.FIRST_CALL_TRANSACTION + 0x01;
	/**
	 * The codes are fixed offsets from FIRST_CALL_TRANSACTION and have to match the remote
	 * service's numbering, gaps included.
	 */
	static final int TRANSACTION_isAdTrackingLimited  = IBinder.FIRST_CALL_TRANSACTION + 0x05;

	/** Interface token written in front of every request */
	private final String descriptor;

	/**
	 * The descriptor argument is ignored; the token is always the advertising-ID service's.
	 */
	protected AdIdServiceBase(IBinder binder, String descriptor) {
		this.binder = binder;
		this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	}

	/**
	 * Takes ownership of data and recycles it on every path. On success the reply belongs to the
	 * caller, who must recycle it.
	 */
	protected final Parcel transact(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			binder.transact(code, data, reply, 0);
			reply.readException();
		} catch (final RemoteException | RuntimeException ex) {
			reply.recycle();
			throw ex;
		} finally {
			data.recycle();
		}
		return reply;
	}

	/**
	 * Every request has to begin with the interface token, so request parcels are built here
	 * rather than with Parcel.obtain().
	 */
	protected final Parcel newInterfaceParcel() {
		Parcel parcel = Parcel.obtain();
		parcel.writeInterfaceToken(this.descriptor);
		return parcel;
	}

	@Override
	public final IBinder asBinder() {
		return binder;
	}

}
