package c.a.b.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way Binder contract for delivering an int result code with an optional Bundle.
 */
public interface a extends IInterface {
    void send(int i, Bundle bundle);

    public abstract static class a_2 extends Binder implements a {
        public IBinder asBinder() {
            return this;
        }

        public static a asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            // An object from the same process is returned as is, so calls skip parcelling; any
            // other binder is wrapped in a proxy. A null binder gives null.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof a)) ? new a_3(iBinder) : (a) queryLocalInterface;
        }

        public a_2() {
            // Registering under the descriptor is what lets queryLocalInterface find this object
            // in-process.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                parcel.enforceInterface("android.support.v4.os.IResultReceiver");
                // Reads the code, then a flag; the Bundle follows only when the flag is nonzero.
                send(parcel.readInt(), parcel.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(parcel) : null);
                return true;
            } else if (i != INTERFACE_TRANSACTION) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString("android.support.v4.os.IResultReceiver");
                return true;
            }
        }

        private static class a_3 implements a {
            private IBinder a;

            public IBinder asBinder() {
                return this.a;
            }

            a_3(IBinder iBinder) {
                this.a = iBinder;
            }

            // Forwards the call as transaction 1, in the layout that onTransact reads
            public void send(int i, Bundle bundle) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(i);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // One-way: returns without waiting and gets no reply.
                    this.a.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // the remote side is gone; the result is dropped
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
