/*
 * Carries a result callback across processes inside a Parcel. Writing the holder lazily creates a
 * local RemoteResultReceiver and writes its binder. Reading it back wraps that binder with
 * asInterface, so a send on the reading side reaches the writer's onReceiveResult. Subclasses
 * override onReceiveResult to act on the result.
 */
package app.remoteresult;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper around an IResultReceiver binder; results sent through it
 * are delivered to onReceiveResult(int, Bundle).
 */
public class ResultHolder implements Parcelable {
    /**
     * Final and null, so RemoteResultReceiver.send always takes the direct branch and
     * onReceiveResult runs on the thread that delivered send.
     */
    final Handler handler = null;
    IResultReceiver receiver;

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    ResultHolder(Parcel in) {
        // A null binder leaves receiver null; a later writeToParcel then creates a fresh local
        // receiver.
        receiver = IResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lock makes the lazy creation happen once, so repeated writes share one binder.
        synchronized (this) {
            if (receiver == null) {
                receiver = new RemoteResultReceiver();
            }

            dest.writeStrongBinder(receiver.asBinder());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    class RemoteResultReceiver extends IResultReceiver.Stub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        }

    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }

    public static final Creator<ResultHolder> CREATOR = new Creator<ResultHolder>() {
        @Override
        public ResultHolder createFromParcel(Parcel in) {
            return new ResultHolder(in);
        }

        @Override
        public ResultHolder[] newArray(int size) {
            return new ResultHolder[size];
        }
    };
}
