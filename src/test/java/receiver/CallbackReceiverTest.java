/*
 * Tests how CallbackReceiver passes results across a Parcel. A receiver read back from a parcel
 * forwards notifyResult through the binder it was built from. When that binder is a plain
 * IResultReceiver stub, its send gets the code and Bundle at once. When the parcel was written by
 * a local CallbackReceiver, onResult runs later on that receiver's handler.
 */
package receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.os.IResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackReceiverTest {

    @Test
    public void receiverReadFromParcelForwardsResultsThroughItsBinder() {
        final int[] code = {0};
        final Bundle[] data = {null};
        IResultReceiver.Stub original = new IResultReceiver.Stub() {
            @Override
            public void send(int resultCode, Bundle resultData) {
                code[0] = resultCode;
                data[0] = resultData;
            }
        };
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(original.asBinder());
        // A parcel holding only the strong binder is enough for CREATOR to rebuild a receiver.
        parcel.setDataPosition(0);
        CallbackReceiver copy = CallbackReceiver.CREATOR.createFromParcel(parcel);
        // Recycling right after reading works because the copy keeps the binder, not the parcel.
        parcel.recycle();

        Bundle result = new Bundle();
        result.putString("k", "v");
        copy.notifyResult(7, result);

        assertEquals(7, code[0]);
        assertEquals("v", data[0].getString("k"));
    }

    @Test
    public void localReceiverGetsResultsSentThroughItsParcelOnItsHandler() {
        final int[] code = {0};
        CallbackReceiver local = new CallbackReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
            }
        };
        Parcel parcel = Parcel.obtain();
        local.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CallbackReceiver copy = CallbackReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        copy.notifyResult(3, null);
        // Still 0 because onResult is posted to the main-looper handler; it runs only when the
        // looper is idled.
        assertEquals(0, code[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, code[0]);
    }
}
