package receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.os.IResultReceiver;

/**
 * Parcelable result receiver. The local instance gets the results in onResult(); a copy
 * rebuilt from a Parcel forwards them through the binder to the original instance.
 */
public class CallbackReceiver implements Parcelable
{
	/**
	 * Rebuilds a receiver from a parcel; the copy only forwards results through the binder.
	 */
	public static final Parcelable.Creator<CallbackReceiver> CREATOR = new Parcelable.Creator<CallbackReceiver>()
	{
		@Override
		public CallbackReceiver createFromParcel(Parcel in)
		{
			return new CallbackReceiver(in);
		}

		@Override
		public CallbackReceiver[] newArray(int size)
		{
			return new CallbackReceiver[size];
		}
	};
	final boolean oneWay;
	final Handler handler;
	IResultReceiver binder;

	/**
	 * Creates a local receiver whose results reach onResult(), on the handler's thread when a
	 * handler is given.
	 *
	 * @param handler where results are posted, or null to call onResult() directly
	 */
	public CallbackReceiver(Handler handler)
	{
		oneWay = true;
		this.handler = handler;
	}

	/**
	 * Rebuilds the receiver from a parcel, keeping the binder to the original instance.
	 *
	 * @param in incoming parcel
	 */
	CallbackReceiver(Parcel in)
	{
		// A parcel-built copy is never one way, so notifyResult on it always goes through the
		// binder.
		oneWay = false;
		handler = null;
		binder = IResultReceiver.Stub.asInterface(in.readStrongBinder());
	}

	/**
	 * Override to receive results
	 */
	protected void onResult(int resultCode, Bundle resultData)
	{
	}

	/**
	 * If it's one way, the result is posted to the handler when there is one, otherwise
	 * onResult() is called directly. If it's not one way, the result is sent through the
	 * binder, if there is one.
	 */
	public void notifyResult(int resultCode, Bundle resultData)
	{
		if (oneWay)
		{
			if (handler != null)
			{
				handler.post(new ResultTask(resultCode, resultData));
			} else
			{
				onResult(resultCode, resultData);
			}
		} else if (binder != null)
		{
			try
			{
				// A RemoteException is dropped, so a result sent after the original process has
				// gone is lost without notice.
				binder.send(resultCode, resultData);
			} catch (RemoteException ignored)
			{
			}
		}

	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		synchronized (this)
		{
			// The stub is created lazily under the lock, so every parcel written from this
			// instance carries the same binder.
			if (binder == null)
			{
				binder = new BinderStub();
			}
			dest.writeStrongBinder(binder.asBinder());
		}
	}

	/**
	 * Runs on a binder thread; results reach onResult on the handler's thread when a handler is
	 * set.
	 */
	class BinderStub extends IResultReceiver.Stub
	{
		@Override
		public void send(int resultCode, Bundle resultData)
		{
			if (handler != null)
			{
				handler.post(new ResultTask(resultCode, resultData));
			} else
			{
				onResult(resultCode, resultData);
			}
		}
	}

	/**
	 * Carries one result to onResult when posted to the handler.
	 */
	class ResultTask implements Runnable
	{
		final int code;
		final Bundle data;

		ResultTask(int code, Bundle data)
		{
			this.code = code;
			this.data = data;
		}

		@Override
		public void run()
		{
			onResult(code, data);
		}
	}
}
