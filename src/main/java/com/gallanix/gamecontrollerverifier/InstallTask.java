package com.gallanix.gamecontrollerverifier;

import android.os.AsyncTask;

/**
 * Connects the daemon's client off the main thread, then hands it to the service, which loads
 * its settings and starts billing.
 */
final class InstallTask extends AsyncTask<Void, Void, TouchSocketClient> {
   Services service;

   InstallTask(Services service) {
      this.service = service;
   }

   @Override
   protected TouchSocketClient doInBackground(Void... params) {
      TouchSocketClient client = new TouchSocketClient();
      client.connect();
      return client;
   }

   @Override
   protected void onPostExecute(TouchSocketClient client) {
      service.output = client;
      service.loadSettings();
      service.startBilling();
   }
}
