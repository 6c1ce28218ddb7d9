/*
 * Turns gamepad key and motion events into commands for a TouchSocketClient held in output. Key
 * presses are looked up in keyMappings. Trigger axes are scaled to 0–255 and hat axes become dpad
 * values of -1, 0 or 1. Stick axes are filtered by deadzone, optionally inverted, and then either
 * scaled to ±32767 or folded into dpad values. loadSettings fills the mappings, deadzones and axis
 * ids from the default shared preferences and starts emulationThread, which repeats an enable
 * command until the client returns 0. The input helpers and loadSettings are synchronized on the
 * service instance, so event handling and reloading settings never interleave.
 */
package com.gallanix.gamecontrollerverifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.gallanix.gamecontrollerverifier.billing.IabHelper;
import com.gallanix.gamecontrollerverifier.billing.IabResult;
import com.gallanix.gamecontrollerverifier.billing.Inventory;
import com.gallanix.gamecontrollerverifier.billing.OnIabSetupFinishedListener;
import com.gallanix.gamecontrollerverifier.billing.Purchase;
import com.gallanix.gamecontrollerverifier.billing.QueryInventoryFinishedListener;
import com.google.android.vending.licensing.LicenseChecker;

/**
 * Runs as an input method so it receives the device's key and generic motion events before other
 * apps do.
 */
public class Services
      extends InputMethodService {

   /**
    * These static flags are shared by every instance. premiumFlag copies premium once an inventory
    * query succeeds, and inventoryLoaded is set only on that success path.
    */
   static boolean premiumFlag = false;
   static boolean inventoryLoaded = false;
   /**
    * Set true when the inventory callback starts and cleared only on the success path, so a failed
    * or abandoned query leaves it true.
    */
   static boolean inventoryPending = false;
   /**
    * Set at the end of verifySignature whatever the comparison found.
    */
   static boolean signatureChecked = false;

   private static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

   boolean         premium;

   /**
    * Sized 24, matching the row count of buttonMap and the length of buttonStates.
    */
   public TouchRegion[] touchRegions = new TouchRegion[24];
   String keyCodeC = "c";
   String keyCodeS = "s";
   String keyCodeK = "k";

   /**
    * The lx and ly arguments only choose which stick is sent; the values always come from the
    * current stick fields. A stick value of 0.5 becomes 16383.5. Left goes out on axes 0 and 1,
    * right on axes 3 and 4. If both pairs of configured axis ids are equal, both sticks are sent.
    */
   private synchronized void sendAnalogSticks(final int lx, final int ly) {


      double left_x = 32767.0 * leftStickX;
      double left_y = 32767.0 * leftStickY;

      double right_x = 32767.0 * rightStickX;
      double right_y = 32767.0 * rightStickY;

      Log.d("Analog", "L " + left_x + " " + left_y);
      Log.d("Analog", "R " + right_x + " " + right_y);


      if (lx == leftStickXKey && ly == leftStickYKey) {

         if (output != null)
            output.sendAnalog(0, 1, left_x, left_y);

      }
      if (lx == rightStickXKey && ly == rightStickYKey) {
         Log.d("Analog", "R In");
         if (output != null)
            output.sendAnalog(3, 4, right_x, right_y);
      }

   }

   /**
    * Scans the 14 bindings in order. The first one whose keyValue equals the Android keycode
    * supplies the output code, which is sent as down when state is true and up when it is false.
    * Null entries, which is all of them before loadSettings runs, are skipped. Unmatched keys send
    * nothing.
    */
   private synchronized void sendKeyEvent(final int keycode,
                                          final boolean state) {
      int r_event = -1;

      for(int i = 0;i < 14;i++) {
         final KeyBinding km = keyMappings[i];
         int n = -1;
         if(km != null)
            if(keycode == km.keyValue)
               n = km.keyCode;
            else
               n = -1;

         // The break means that when two bindings share a keyValue, only the lower index is ever
         // sent.
         if(n != -1) {
            r_event = n;

            Log.d("WTF", String.valueOf(r_event));
            if (output != null)
               output.sendKey(r_event, state);
            break;
         }
      }

   }

   /**
    * Entry i is the output code for binding i, read from preference "Key" + i in loadSettings. The
    * first four match the keyLeftTrigger, keyRightBumper, keyRightTrigger and keyLeftBumper
    * constants below.
    */
   int[] keyCodes = {706, 705, 707, 704, 308, 305, 304, 307, 314, 315, 310, 311, 2, 5};

   /**
    * Handles triggers first, then the hat, then both sticks, all from the same event. Each part
    * sends output only when its value differs from the last one stored.
    */
   private synchronized void handleMotionEvent(final MotionEvent event) {

      if(axisMapper != null) {
         if(axisMapper.isTrigger) {
            axisMapper.isAxisAPressed(event);
            // aAxis is read only after isAxisAPressed(event) has run for this event; bAxis follows
            // the same order.
            int l_AAxis = axisMapper.aAxis;

            axisMapper.isAxisBPressed(event);
            int l_BAxis = axisMapper.bAxis;


            double triggerl = event.getAxisValue(l_AAxis);
            double triggerr = event.getAxisValue(l_BAxis);

            leftTrigger = triggerl;
            rightTrigger = triggerr;

            // With aPressedFlag set the reading is used as 0..1, so 0.4 sends 102. Otherwise it is
            // mapped from -1..1, so -1 sends 0, 0 sends 127.5 and 1 sends 255. Both paths send
            // only on change.
            if (axisMapper.aPressedFlag) {
               if (lastLeftTrigger != triggerl) {
                  double lf = (triggerl) * 255;
                  if (output != null)
                     output.sendTrigger(2, lf);
                  lastLeftTrigger = triggerl;
               }
            } else {
               if (lastLeftTrigger != triggerl) {
                  double lf = ((triggerl + 1) / 2) * 255;
                  if (output != null)
                     output.sendTrigger(2, lf);
                  lastLeftTrigger = triggerl;
               }
            }

            if (axisMapper.bPressedFlag) {
               if (lastRightTrigger != triggerr) {
                  double lt = (triggerr) * 255;
                  if (output != null)
                     output.sendTrigger(5, lt);
                  lastRightTrigger = triggerr;
               }
            } else {
               if (lastRightTrigger != triggerr) {
                  double lt = ((triggerr + 1) / 2) * 255;
                  if (output != null)
                     output.sendTrigger(5, lt);
                  lastRightTrigger = triggerr;
               }
            }
         }
         else {
            Log.d("Trigger", "Falssseee");
         }
      }

      // Hat keycodes become -1, 0 or 1 on axis 16 (x) and axis 17 (y). Changes are detected
      // against the last keycode rather than the last value, so a repeated direction is not
      // re-sent.
      if(dpad != null && DpadMapper.isGamepadEvent(event)) {

         int new_x_val = 0;
         int new_y_val = 0;

         int lx = dpad.hatXCode(event);
         int ly = dpad.hatYCode(event);

         if (lx == KeyEvent.KEYCODE_DPAD_LEFT)
            new_x_val = -1;
         else if (lx == KeyEvent.KEYCODE_DPAD_RIGHT)
            new_x_val = 1;

         if (ly == KeyEvent.KEYCODE_DPAD_UP)
            new_y_val = -1;
         else if (ly == KeyEvent.KEYCODE_DPAD_DOWN)
            new_y_val = 1;

         if (lx != lastDpadX && output != null) {
            output.sendDpad(16, new_x_val);
            lastDpadX = lx;
         }
         if (ly != lastDpadY && output != null) {
            output.sendDpad(17, new_y_val);
            lastDpadY = ly;
         }
      }


      // These are read from the axis ids loaded out of Key16–Key19.
      this.rawLeftX = event.getAxisValue(this.leftStickXKey);
      this.rawLeftY = event.getAxisValue(this.leftStickYKey);
      this.rawRightX = event.getAxisValue(this.rightStickXKey);
      this.rawRightY = event.getAxisValue(this.rightStickYKey);

      // This is skipped when both coordinates equal the previous reading. The last values are
      // stored before the deadzone checks, so a stick resting inside the deadzone is processed
      // only once.
      if (!isAxisUnchanged(this.rawLeftX, this.rawLeftY, 0)) {
         lastLeftX = rawLeftX;
         lastLeftY = rawLeftY;


         // One coordinate beyond the deadzone is enough. With deadzone 0.2, a raw reading of (0.5,
         // 0.1) gives leftStickX 0.5, or -0.5 when invertLeftX is set.
         if ((this.rawLeftX > (float) this.leftDeadzone)
                 || (this.rawLeftX < -(float) this.leftDeadzone)
                 || (this.rawLeftY > (float) this.leftDeadzone)
                 || (this.rawLeftY < -(float) this.leftDeadzone)) {

            this.leftStickActive = true;
            if (!this.invertLeftX) {
               this.leftStickX = this.rawLeftX;
            } else {
               this.leftStickX = this.rawLeftX * -1;
            }
            if (!this.invertLeftY) {
               this.leftStickY = this.rawLeftY;
            } else {
               this.leftStickY = this.rawLeftY * -1;
            }

            if (!dpadAsAnalog) {

               sendAnalogSticks(this.leftStickXKey, this.leftStickYKey);

            } else {


               // Direction is taken from the possibly inverted stick value, but the centre test
               // below uses the raw value. With deadzone 0.2, a leftStickX of -0.6 sends axis 16
               // value -1.
               if ((leftStickX < -(float) this.leftDeadzone)) {
                  if (output != null)
                     output.sendDpad(16, -1);
               }
               if ((leftStickX > (float) this.leftDeadzone)) {
                  if (output != null)
                     output.sendDpad(16, 1);
               }

               if ((rawLeftX > -(float) this.leftDeadzone) && (rawLeftX < (float) this.leftDeadzone)) {
                  if (output != null)
                     output.sendDpad(16, 0);
               }

               if ((leftStickY < -(float) this.leftDeadzone)) {
                  if (output != null)
                     output.sendDpad(17, -1);
               }
               if ((leftStickY > (float) this.leftDeadzone)) {
                  if (output != null)
                     output.sendDpad(17, 1);
               }
               if (
                       (rawLeftY > -(float) this.leftDeadzone)
                               && (rawLeftY < (float) this.leftDeadzone)) {
                  if (output != null)
                     output.sendDpad(17, 0);
               }

            }

         }
         // Inside the deadzone the raw and stick values are zeroed and a centred state is sent,
         // either as analog 0 or as both dpad axes at 0.
         if (((rawLeftX <= (float) this.leftDeadzone)
                 && (rawLeftX >= -(float) this.leftDeadzone) &&
                 (rawLeftY <= (float) this.leftDeadzone)
                 && (rawLeftY > -(float) this.leftDeadzone))) {
            rawLeftX = 0;
            rawLeftY = 0;
            this.leftStickX = 0;
            this.leftStickY = 0;

            if (!dpadAsAnalog) {
               sendAnalogSticks(this.leftStickXKey, this.leftStickYKey);
            } else {
               if (output != null) {
                  output.sendDpad(16, 0);
                  output.sendDpad(17, 0);
               }
            }
         }


      }

      // The right stick follows the same deadzone and inversion rules but has no dpad mode, so it
      // always goes through sendAnalogSticks.
      if (!isAxisUnchanged(this.rawRightX, this.rawRightY, 1)) {
         lastRightX = rawRightX;
         lastRightY = rawRightY;


         if ((this.rawRightX > (float) this.rightDeadzone) || (this.rawRightX < -(float) this.rightDeadzone)
                 || (this.rawRightY > (float) this.rightDeadzone) || (this.rawRightY < -(float) this.rightDeadzone)) {

            this.rightStickActive = true;
            if (!this.invertRightX) {
               this.rightStickX = this.rawRightX;
            } else {
               this.rightStickX = this.rawRightX * -1;
            }
            if (!this.invertRightY) {
               this.rightStickY = this.rawRightY;
            } else {
               this.rightStickY = this.rawRightY * -1;
            }

            sendAnalogSticks(this.rightStickXKey, this.rightStickYKey);

         }
         if (((this.rawRightX <= (float) this.rightDeadzone) && (this.rawRightX >= -(float) this.rightDeadzone) &&
                 (this.rawRightY <= (float) this.rightDeadzone) && (this.rawRightY > -(float) this.rightDeadzone))) {
            this.rawRightX = 0;
            this.rawRightY = 0;
            this.rightStickX = 0;
            this.rightStickY = 0;

            sendAnalogSticks(this.rightStickXKey, this.rightStickYKey);
         }

      }


   }

   // return an axis unchanged from last reading yes/no
   // axis param is the stick index (0 = left, 1 = right), not a keycode
   private synchronized boolean isAxisUnchanged(float x,
                                                float y, final int axis) {
      // For any axis other than 0 or 1 the previous position stays (0, 0), so only a reading of
      // exactly (0, 0) counts as unchanged.
      float lastX = 0;
      float lastY = 0;
      boolean isUnchanged = false;
      if(axis == 0) {
         lastX = this.lastLeftX;
         lastY = this.lastLeftY;
      } else
         if(axis == 1) {
            lastX = this.lastRightX;
            lastY = this.lastRightY;
         }

      int thisAxisUnchanged = 0;
      if(lastX == x)
         thisAxisUnchanged++;
      if(lastY == y)
         thisAxisUnchanged++;
      if(thisAxisUnchanged == 2)
         isUnchanged = true;
      return isUnchanged;
   }

   int[][] buttonMap = new int[24][9];
   int[][] axisMap = new int[16][2];

   int[] touchIds = new int[10];

   int touchCount = 0;

   // store touch event values
   int[] touchX = new int[20];
   int[] touchY = new int[10];
   int pointerA = 0;
   int pointerB = 0;
   float scaleX;
   float scaleY;

   String keyCodeCAlt = "c";
   String keyCodeT = "t";

   int tapCounter = 0;
   int holdCounter = 0;
   int releaseCounter = 0;

   String billingTag = "IAP Test";

   /**
    * Creates the billing helper with the key string from R.string.lic. After asynchronous setup it
    * queries the inventory through inventoryListener. A failed setup only shows a toast. The null
    * check skips the query if billingHelper was cleared before the callback ran.
    */
   protected final synchronized void startBilling() {

      billingHelper = new IabHelper(this, this.getResources().getString(R.string.lic));

      billingHelper.prepare();

      Log.d(billingTag, "Starting setup.");


      billingHelper.startSetup(new OnIabSetupFinishedListener() {

         @Override
         public final void onIabSetupFinished(IabResult result) {
            Log.d(billingTag, "Setup finished.");

            if (!result.isSuccess()) {
               Toast.makeText(Services.this, "Problem setting up in-app billing: " + result, Toast.LENGTH_LONG).show();
               return;
            }

            if (billingHelper != null) {
               Log.d(billingTag, "Setup successful. Querying inventory.");
               billingHelper.queryInventory(inventoryListener);
            }
         }
      });
   }


   DpadMapper dpad = new DpadMapper();
   double leftTrigger;
   double rightTrigger;

   double lastLeftTrigger = 0.0;
   double lastRightTrigger = 0.0;

   // keeps sending the input command until the client accepts it
   Thread emulationThread = new Thread(new Runnable() {
      @Override
      public void run() {
         int enabled = -1;
         while (enabled != 0 && emulating) {
            if (output != null) {
               // Taking a local copy means a reassignment of output after the null check cannot
               // reach sendCommand.
               TouchSocketClient client = output;
               String command = "uin" +
                       String.format("%04d", 0) +
                       String.format("%04d", 0) +
                       "1";
               Log.d(TouchSocketClient.TAG, command);
               enabled = client.sendCommand(command);
            }

            try {
               Thread.sleep(200);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

            // The toast is posted through handler so that it is shown on the thread that created
            // the handler, not on this worker thread.
            Runnable startNotification = new Runnable() {
               @Override
               public void run() {
                  Toast.makeText(appContext, "Game Controller Emulation has started...", Toast.LENGTH_LONG).show();
               }
            };

         // The toast appears only when the client accepted the command, not when onDestroy cleared
         // emulating.
         if (enabled == 0) {
            handler.post(startNotification);
         }
      }
      });



   float lastLeftX = 0;
   float lastLeftY = 0;
   float lastRightX = 0;
   float lastRightY = 0;

   int lastDpadX = 0;
   int lastDpadY = 0;

   /**
    * Called when the inventory query started in startBilling completes. It sets premium from
    * whether a purchase exists for "keymapper_pro" and publishes the result to the static flags.
    */
   QueryInventoryFinishedListener inventoryListener = new QueryInventoryFinishedListener() {
      @Override
      public final void onQueryInventoryFinished(final IabResult iabResult,
                                                 final Inventory inventory) {
         final String SKU_KEYMAPPER = "keymapper_pro";

         inventoryPending = true;
         Log.d("gc2touch", "Query inventory finished.");
         // Have we been disposed of in the meantime? If so, quit.
         if (billingHelper == null) return;

         // Is it a failure?
         if (iabResult.isFailure()) {
            Toast.makeText(Services.this, "Failed to query inventory: " + iabResult, Toast.LENGTH_LONG).show();
            return;
         }

         Log.d("gc2touch", "Query inventory was successful.");

         // Do we have the premium upgrade?
         Purchase premiumPurchase = inventory.getPurchase(SKU_KEYMAPPER);
         premium = (premiumPurchase != null);


         Log.d("gc2touch", "User is " + (premium ? "PREMIUMapper" : "NOT PREMIUMapper"));


         premiumFlag = premium;
         inventoryPending = false;
         inventoryLoaded = true;
      }
   };

   // Will be `false` if any error was encountered.
   boolean validSignature = false;
   /**
    * Volatile because emulationThread reads it in its loop while onDestroy writes it from another
    * thread.
    */
   volatile boolean emulating = true;

   /**
    * Compares the first signing certificate's char string with R.string.sin. A mismatch or a
    * failed package lookup writes false; a match leaves validSignature as it was.
    */
   public final void verifySignature(Context context) {
      try {
         PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                 PackageManager.GET_SIGNATURES);
         String signatureString = packageInfo.signatures[0].toCharsString();
         if (!signatureString.contentEquals(getResources().getString(R.string.sin))) {
            this.validSignature = false;
         }
      } catch (PackageManager.NameNotFoundException e) {
         this.validSignature = false;
      }

      signatureChecked = true;
   }


   /**
    * Parallel to keyCodes: binding i pairs the stored Android keycode with keyCodes[i].
    */
   KeyBinding[] keyMappings = new KeyBinding[14];

   /**
    * The service itself, used wherever a Context is needed, including the toast posted from
    * emulationThread.
    */
   final Context appContext = this;

   int cursorX = 0;
   int cursorY = 0;
   int keyDownCount = 0;
   int keyUpCount = 0;
   int dpadUpKey = KeyEvent.KEYCODE_DPAD_UP;
   int dpadLeftKey = KeyEvent.KEYCODE_DPAD_LEFT;
   int dpadRightKey = KeyEvent.KEYCODE_DPAD_RIGHT;
   int dpadDownKey = KeyEvent.KEYCODE_DPAD_DOWN;

   boolean dpadAsAnalog = false;

   /**
    * Motion axis ids read from Key16–Key19, with -1 as the default.
    */
   int leftStickXKey;
   int leftStickYKey;
   int rightStickXKey;
   int rightStickYKey;

   float rawLeftX;
   float rawLeftY;
   float rawRightX;
   float rawRightY;

   double leftStickX;
   double leftStickY;
   double rightStickX;
   double rightStickY;

   /**
    * Deadzones are compared directly with raw axis values. The scaled copies are the deadzone
    * times 128, so 0.25 becomes 32.
    */
   double leftDeadzone;
   double rightDeadzone;
   double leftDeadzoneScaled;
   double rightDeadzoneScaled;

   int imeIndex;

   // for local event dispatching
   Handler handler;

   final int keyLeftTrigger = 706;
   final int keyRightTrigger = 707;
   final int keyLeftBumper = 704;
   final int keyRightBumper = 705;


   EventOpenerInstaller gamepadEmulator;
   LicenseChecker licenseChecker;

   boolean installed = false;
   SharedPreferences prefs;
   final String logTag = "gc2touch";
   // states
   boolean leftStickActive = false;
   boolean rightStickActive = false;
   boolean[] buttonStates = new boolean[24];
   EmptyHolder inputHolder = new EmptyHolder();

   String pendingText = "";
   boolean inputActive = false;
   boolean inputPaused = false;
   boolean inputLocked = false;

   int buttonPressCount = 0;
   int buttonReleaseCount = 0;
   int axisEventCount = 0;
   int keyEventCount = 0;
   int touchDownCount = 0;
   int touchUpCount = 0;
   int touchMoveCount = 0;
   int lastKeyCode = 0;
   int lastKeyAction = 0;
   int lastAxis = 0;
   int lastButton = 0;
   int lastTouchId = 0;
   int activePointerId = -1;
   int activeTouchX = 0;
   int activeTouchY = 0;
   int repeatCount = 0;

   boolean repeatStarted = false;
   boolean repeatHeld = false;

   int repeatThreshold = 100;
   int repeatDelay = 2000;
   int repeatInterval = 2000;

   boolean running;

   volatile boolean stopRequested = false;

   AxisTriggerHandler axisMapper;
   boolean invertLeftX;
   boolean invertLeftY;
   boolean invertRightX;
   boolean invertRightY;

   IabHelper billingHelper;



   TouchSocketClient output;

   /**
    * Can be called more than once. The thread is started only while it is still NEW, because
    * starting a Thread twice throws IllegalThreadStateException. Each call builds a new
    * AxisTriggerHandler and writes "Touch" = 0 with a synchronous commit.
    */
   final synchronized void loadSettings() {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
      dpadAsAnalog = preferences.getBoolean("AnDpad", false);
      // The default of -1 matches no Android keycode, so an unset binding never fires.
      for (int i = 0; i < 14; i++)
         keyMappings[i] = new KeyBinding(preferences.getInt("Key" + i, -1), keyCodes[i]);
      if (emulationThread.getState() == Thread.State.NEW) {
         emulationThread.start();
      }
      axisMapper = new AxisTriggerHandler(appContext);
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
      invertLeftX = settings.getBoolean("Inv0", false);
      invertLeftY = settings.getBoolean("Inv1", false);
      invertRightX = settings.getBoolean("Inv2", false);
      invertRightY = settings.getBoolean("Inv3", false);
      leftDeadzone = settings.getFloat("Dead1", 0.0F);
      rightDeadzone = settings.getFloat("Dead2", 0.0F);
      leftDeadzoneScaled = leftDeadzone * 128.0;
      rightDeadzoneScaled = rightDeadzone * 128.0;
      imeIndex = settings.getInt("IME", -1);
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
      editor.putInt("Touch", 0);
      editor.commit();
      scaleX *= 50.0F;
      scaleY *= 50.0F;
      leftStickXKey = preferences.getInt("Key16", -1);
      leftStickYKey = preferences.getInt("Key17", -1);
      rightStickXKey = preferences.getInt("Key18", -1);
      rightStickYKey = preferences.getInt("Key19", -1);
   }

   /**
    * Shows foreground notification 29, which opens MainActivity and has a "Change IME" action that
    * broadcasts to AlarmReceiver. Before Lollipop it is built with NotificationCompat; from
    * Lollipop on, the platform builder adds a color. It then reads "Installed" and runs
    * InstallTask.
    */
   @Override
   public void onCreate() {
      super.onCreate();
      gamepadEmulator = new EventOpenerInstaller(appContext);
      handler = new Handler();
      PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
      Intent intent = new Intent(this, AlarmReceiver.class);
      intent.setAction("Change IME");
      PendingIntent broadcast = PendingIntent.getBroadcast(appContext, 12345, intent,
              PendingIntent.FLAG_UPDATE_CURRENT);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
         startForeground(29,
                 new NotificationCompat.Builder(this)
                         .setSmallIcon(R.drawable.gamepad_variant)
                         .setContentTitle("Game Controller Keymapper").setContentText("Tap to change settings...")
                         .setContentIntent(activity)
                         .addAction(R.drawable.gamepad_variant, "Change IME", broadcast).build());
      } else {
         startForeground(29,
                 new Notification.Builder(this)
                         .setSmallIcon(R.drawable.gamepad_variant)
                         .setContentTitle("Game Controller Keymapper").setContentText("Tap to change settings...")
                         .setColor(getResources().getColor(R.color.primary))
                         .setContentIntent(activity)
                         .addAction(R.drawable.gamepad_variant, "Change IME", broadcast).build());
      }
      installed = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("Installed", false);
      InstallTask installTask = new InstallTask(this);
      installTask.execute();
   }

   /**
    * Closes the client, removes notification 29 and clears emulating, so emulationThread leaves
    * its loop within about 200 ms.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      if (output != null) {
         output.close();
      }
      ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(29);
      running = false;
      emulating = false;
      if (licenseChecker != null) {
         licenseChecker.onDestroy();
      }
   }

   /**
    * Events for which XboxTest.isTestedController returns true get default handling. All other
    * events are mapped here and reported as consumed.
    */
   @Override
   public boolean onGenericMotionEvent(MotionEvent event) {
      boolean handled;
      if (!XboxTest.isTestedController(event)) {
         handleMotionEvent(event);
         handled = true;
      } else {
         handled = super.onGenericMotionEvent(event);
      }
      return handled;
   }

   /**
    * Volume, menu and search keys return false so the system still acts on them. Back goes to
    * default handling. Other keys follow the same XboxTest split as motion events.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = true;
      switch (keyCode) {
         case KeyEvent.KEYCODE_VOLUME_UP:
         case KeyEvent.KEYCODE_VOLUME_DOWN:
         case KeyEvent.KEYCODE_MENU:
         case KeyEvent.KEYCODE_SEARCH:
            handled = false;
            break;
         default:
            if (keyCode == KeyEvent.KEYCODE_BACK) {
               handled = super.onKeyDown(keyCode, event);
               break;
            }
            if (!XboxTest.isTestedController(event)) {
               sendKeyEvent(keyCode, true);
               break;
            }
            handled = super.onKeyDown(keyCode, event);
            break;
      }
      return handled;
   }

   /**
    * Back returns false without default handling. Unlike onKeyDown, volume, menu and search keys
    * are not excluded here and go through sendKeyEvent.
    */
   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      boolean handled = false;
      if (keyCode != KeyEvent.KEYCODE_BACK) {
         if (!XboxTest.isTestedController(event)) {
            sendKeyEvent(keyCode, false);
            handled = true;
         } else {
            handled = super.onKeyUp(keyCode, event);
         }
      }
      return handled;
   }
}
