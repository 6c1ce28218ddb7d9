package com.gallanix.gamecontrollerverifier;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Client of the emulation daemon, which listens on this device's loopback. Each command is one
 * line; the daemon answers each with a whole number, 0 when it accepted the command.
 */
public final class TouchSocketClient {
   static final String TAG = "TouchSocketClient";
   static final int PORT = 28765; // the emulation daemon's port

   private Socket socket;
   private PrintWriter writer;
   private BufferedReader reader;

   /** Returns false when the daemon can't be reached; every command then returns -1. */
   final boolean connect() {
      try {
         socket = new Socket(InetAddress.getLoopbackAddress(), PORT);
         writer = new PrintWriter(socket.getOutputStream(), true);
         reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
         return true;
      } catch (IOException e) {
         Log.d(TAG, "daemon not reached: " + e);
         socket = null;
         return false;
      }
   }

   final synchronized int sendCommand(String command) {
      if (socket == null)
         return -1;
      try {
         writer.println(command);
         String reply = reader.readLine();
         return reply == null ? -1 : Integer.parseInt(reply.trim());
      } catch (IOException | NumberFormatException e) {
         Log.d(TAG, command + ": " + e);
         return -1;
      }
   }

   final int sendKey(int code, boolean down) {
      return sendCommand("key" + String.format("%04d", code) + (down ? "1" : "0"));
   }

   final void sendAnalog(int axisX, int axisY, double x, double y) {
      sendAbs(axisX, x);
      sendAbs(axisY, y);
   }

   final int sendTrigger(int axis, double value) {
      return sendAbs(axis, value);
   }

   final int sendDpad(int axis, int value) {
      return sendAbs(axis, value);
   }

   private int sendAbs(int axis, double value) {
      return sendCommand("abs" + String.format("%04d", axis) + String.format("%+d", Math.round(value)));
   }

   final synchronized void close() {
      try {
         if (socket != null)
            socket.close();
      } catch (IOException e) {
         Log.d(TAG, "close: " + e);
      }
      socket = null;
   }
}
