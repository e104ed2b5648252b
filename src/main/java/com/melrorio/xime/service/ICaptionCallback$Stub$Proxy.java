/*
 * Sends ICaptionCallback calls across a Binder: each method obtains a Parcel, writes the interface
 * token then its arguments, transacts with its own code and flag 1, the one-way flag, and recycles
 * the parcel in finally even if transact throws. With no reply parcel, the caller never waits for
 * or reads a result.
 */
package com.melrorio.xime.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ICaptionCallback$Stub$Proxy implements ICaptionCallback {
   /**
    * Set by Stub.asInterface after construction; calling any method while it is null throws
    * NullPointerException.
    */
   public IBinder mRemote;

   public IBinder asBinder() {
      return this.mRemote;
   }

   @Override
   public void onSegment(long segmentId, String text, long start, long end, int speaker, boolean isFinal,
                         String extra) throws RemoteException {
      Parcel parcel = Parcel.obtain();

      try {
         parcel.writeInterfaceToken("com.melrorio.xime.service.ICaptionCallback");
         // The receiver must read in this order: long, string, long, long, int, int (the flag as 0
         // or 1), string.
         parcel.writeLong(segmentId);
         parcel.writeString(text);
         parcel.writeLong(start);
         parcel.writeLong(end);
         parcel.writeInt(speaker);
         parcel.writeInt(isFinal ? 1 : 0);
         parcel.writeString(extra);
         this.mRemote.transact(1, parcel, null, 1);
      } finally {
         parcel.recycle();
      }

   }

   @Override
   public void onSpeaker(int speaker, long time, boolean active) throws RemoteException {
      Parcel parcel = Parcel.obtain();

      try {
         parcel.writeInterfaceToken("com.melrorio.xime.service.ICaptionCallback");
         // Written order is time, speaker, active, unlike the parameter order; the reading side
         // has to match this order.
         parcel.writeLong(time);
         parcel.writeInt(speaker);
         parcel.writeInt(active ? 1 : 0);
         this.mRemote.transact(2, parcel, null, 1);
      } finally {
         parcel.recycle();
      }

   }

   @Override
   public void onError(String message) throws RemoteException {
      Parcel parcel = Parcel.obtain();

      try {
         parcel.writeInterfaceToken("com.melrorio.xime.service.ICaptionCallback");
         parcel.writeString(message);
         this.mRemote.transact(3, parcel, null, 1);
      } finally {
         parcel.recycle();
      }

   }

   @Override
   public void onHold(boolean hold) throws RemoteException {
      Parcel parcel = Parcel.obtain();

      try {
         parcel.writeInterfaceToken("com.melrorio.xime.service.ICaptionCallback");
         parcel.writeInt(hold ? 1 : 0);
         this.mRemote.transact(4, parcel, null, 1);
      } finally {
         parcel.recycle();
      }

   }
}
