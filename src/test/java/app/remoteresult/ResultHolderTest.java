/*
 * Checks that a ResultHolder, once written to a Parcel and read back, still delivers results to
 * the writer's onReceiveResult. One result is sent by calling the read receiver directly and two
 * go through a Binder transaction via the generated proxy. Every delivery appends its code and its
 * bundle to one list, so the order of entries shows the order of calls.
 */
package app.remoteresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultHolderTest {

    @Test
    public void resultSentThroughAHolderReadFromAParcelReachesTheWriter() throws RemoteException {
        final List<Object> received = new ArrayList<>();
        // The writer is built from a parcel that holds a single null binder, rewound to position 0
        // so the constructor reads it from the start.
        Parcel blank = Parcel.obtain();
        blank.writeStrongBinder(null);
        blank.setDataPosition(0);
        ResultHolder writer = new ResultHolder(blank) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                // Each delivery adds two entries, code first and bundle second, so three sends
                // must give exactly six entries.
                received.add(code);
                received.add(data);
            }
        };
        Parcel parcel = Parcel.obtain();
        writer.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResultHolder read = ResultHolder.CREATOR.createFromParcel(parcel);

        Bundle b = new Bundle();
        b.putInt("n", 42);
        read.receiver.send(7, b);
        // As another process sees the binder (no local interface): the call goes through the
        // proxy and a transaction.
        final IBinder real = read.receiver.asBinder();
        // Wrapping the real binder in a fresh Binder hides its local interface, so asInterface
        // returns a proxy that marshals each send into a transaction, which onTransact forwards to
        // the real binder.
        IResultReceiver proxy = IResultReceiver.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return real.transact(code, data, reply, flags);
            }
        });
        proxy.send(3, b);
        // A null bundle must cross the transaction as null, which the last assertion checks.
        proxy.send(-1, null);

        // The expected entries are 7, the bundle, 3, the bundle, -1 and null; both bundles must
        // still carry n = 42 after the trip.
        assertEquals(6, received.size());
        assertEquals(7, received.get(0));
        assertEquals(42, ((Bundle) received.get(1)).getInt("n"));
        assertEquals(3, received.get(2));
        assertEquals(42, ((Bundle) received.get(3)).getInt("n"));
        assertEquals(-1, received.get(4));
        assertNull(received.get(5));
    }
}
