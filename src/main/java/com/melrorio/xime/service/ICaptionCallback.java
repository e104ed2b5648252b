package com.melrorio.xime.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Every call is sent one-way by the proxy, so none of these methods returns a reply.
 */
public interface ICaptionCallback extends IInterface {
   void onSegment(long segmentId, String text, long start, long end, int speaker, boolean isFinal,
                  String extra) throws RemoteException;

   void onSpeaker(int speaker, long time, boolean active) throws RemoteException;

   void onError(String message) throws RemoteException;

   void onHold(boolean hold) throws RemoteException;
}
