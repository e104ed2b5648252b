/*
 * Binder interface for caption events, namely text segments with ids and time bounds, speaker
 * activity, errors and a hold flag, plus Stub.asInterface to obtain one from an IBinder.
 */
package com.melrorio.xime.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface ICaptionCallback extends IInterface {
   void onSegment(long segmentId, String text, long start, long end, int speaker, boolean isFinal,
                  String extra) throws RemoteException;

   void onSpeaker(int speaker, long time, boolean active) throws RemoteException;

   void onError(String message) throws RemoteException;

   void onHold(boolean hold) throws RemoteException;

   abstract class Stub {
      /** The local callback behind [binder], or a proxy that sends each call one-way. */
      public static ICaptionCallback asInterface(android.os.IBinder binder) {
         if (binder == null) return null;
         IInterface local = binder.queryLocalInterface("com.melrorio.xime.service.ICaptionCallback");
         // An in-process binder returns the local object directly, so calls skip parceling; a null
         // binder yields null, which callers must check.
         if (local instanceof ICaptionCallback) return (ICaptionCallback) local;
         ICaptionCallback$Stub$Proxy proxy = new ICaptionCallback$Stub$Proxy();
         proxy.mRemote = binder;
         return proxy;
      }
   }
}
