package c.a.b.a;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultReceiverTest {
    @Test
    public void resultsCrossTheBinderInTheLayoutOnTransactReads() {
        List<String> received = new ArrayList<>();
        a.a_2 local = new a.a_2() {
            @Override
            public void send(int code, Bundle bundle) {
                received.add(code + ":" + (bundle == null ? null : bundle.getString("k")));
            }
        };
        // a binder of another process: it has no local interface, so the proxy parcels the call
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return local.onTransact(code, data, reply, flags);
            }
        };
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(remote);
        parcel.setDataPosition(0);
        b receiver = new b(parcel);

        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        receiver.g.send(7, bundle);
        receiver.g.send(3, null);
        assertEquals(List.of("7:v", "3:null"), received);
        assertEquals(local, a.a_2.asInterface(local));
    }
}
