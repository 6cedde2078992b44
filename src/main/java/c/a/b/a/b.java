package c.a.b.a;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelling writes a binder; results sent to it reach onReceiveResult of the object that wrote
 * it.
 */
@SuppressLint("BanParcelableUsage")
public class b implements Parcelable {
    public static final Creator<b> CREATOR = new Creator<b>() {
        public b createFromParcel(Parcel parcel) {
            return new b(parcel);
        }

        public b[] newArray(int i) {
            return new b[i];
        }
    };
    final Handler f;
    a g;

    public int describeContents() {
        return 0;
    }

    protected void onReceiveResult(int i, Bundle bundle) {
    }

    class b_2 extends a.a_2 {
        b_2() {
        }

        public void send(int i, Bundle bundle) {
            Handler handler = b.this.f;
            // With a handler the result runs on its thread; otherwise on the thread calling send.
            if (handler != null) {
                handler.post(b.this.new c_2(i, bundle));
            } else {
                b.this.onReceiveResult(i, bundle);
            }
        }
    }

    class c_2 implements Runnable {
        final int f;
        final Bundle g;

        c_2(int i, Bundle bundle) {
            this.f = i;
            this.g = bundle;
        }

        public void run() {
            b.this.onReceiveResult(this.f, this.g);
        }
    }

    b(Parcel parcel) {
        this.f = null;
        this.g = a.a_2.asInterface(parcel.readStrongBinder());
    }

    public void writeToParcel(Parcel parcel, int i) {
        synchronized (this) {
            // Created once under the lock, so every parcel carries the same binder.
            if (this.g == null) {
                this.g = new b_2();
            }
            parcel.writeStrongBinder(this.g.asBinder());
        }
    }
}
