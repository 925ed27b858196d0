/*
 * Shows the images that arrive over Communication in a PlayerView and streams touch and motion
 * data back. onCreate sets up views and sensors, and onPostCreate creates the Communication and
 * starts two timers: one calls loop every Settings.UPDATE_RATE ms to send touches and motion, and
 * one refreshes the IP label each second. Touch events change the shared touchs list under its
 * lock, and sensor callbacks fill the arrays that sendMotion packs into a 60-byte MOTION packet.
 * Work from timer threads posts its view changes to the main looper. onDestroy cancels both
 * timers, releases the Communication and stops the sensors and head tracker.
 */
package com.calrotec.remotecontrol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.vr.sdk.base.HeadTransform;
import com.google.vr.sdk.base.sensors.HeadTracker;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements SensorEventListener
{
    /**
     * Active touches in the order they went down. Every add, remove, set and clear takes this
     * list's monitor, as does sendTouchs while it packs them. The field is static, so the list is
     * shared by every instance of the activity.
     */
    protected static List<TouchInfo> touchs = new ArrayList<>();

    private Communication communication;
    /**
     * Runs loop on the Timer's own thread, with no initial delay.
     */
    private Timer loopTimer;
    /**
     * Refreshes the IP label once a second and is cancelled in onDestroy.
     */
    private Timer ipTimer;

    /**
     * Wall-clock ms when the last COMPRESSED_IMAGE arrived. It starts at 0, so until the first
     * image the elapsed time checked in loop is the whole current epoch time.
     */
    private double mLastPlayerUpdate = 0;
    private PlayerView mPlayerView;
    private ImageButton btnSettings;
    private TextView mTextStartEditor;
    private TextView mTextVersion;
    private TextView mTextIp;
    private TextView mTextNoSignal;
    private TextView mTextRemoteControl;

    private HeadTracker mHeadTracker;
    /**
     * Filled on each loop tick from the head tracker's last head view.
     */
    private HeadTransform mHeadTransform = new HeadTransform();
    /**
     * Euler angles in radians, written by loop and turned into degrees by sendMotion.
     */
    private float[] mHeadTransformEuler = {0,0,0};
    private long mLastHeadTrackerUpdate;

    /**
     * Tilt from the previous accelerometer sample. Without a gyroscope, the rotation rate is the
     * difference from this value.
     */
    private float[] mLastTilt = {0, 0, 0};
    /**
     * Low-pass filtered accelerometer reading, sent as the third triple of the MOTION packet.
     */
    private float[] mGravity = {0, 0, 0};
    private float[] mAcceleration = {0, 0, 0};
    private float[] mTilt = {0, 0, 0};
    private float[] mRotationRate = {0, 0, 0};

    private SensorManager mSensorManager;
    private Sensor mSensorAccelerometer;
    private Sensor mSensorGyroscope;

    /**
     * Latch that makes a multi-finger touch toggle the settings button once, not on every event
     * while the fingers stay down.
     */
    private boolean mAllowToggleSettings = true;

    /**
     * Window decor view, set in onCreate and used by fullScreen.
     */
    private View mContent;

    /**
     * Hides the system bars and the action bar. It is called from onPostCreate and again from
     * onResume.
     */
    protected void fullScreen()
    {
        mContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
            actionBar.hide();
    }

    /**
     * Reads the "vrmode" flag from the default shared preferences on each call, false when unset.
     * loop calls it on every tick through its posted runnable.
     */
    public boolean isVRMode()
    {
        final SharedPreferences SP =
                PreferenceManager.getDefaultSharedPreferences(MyApplication.instance().getBaseContext());

        return SP.getBoolean("vrmode", false);
    }

    /**
     * Picks view visibility for four cases: VR mode or not, and connected or not. In VR mode every
     * text is hidden and only the player or the settings button shows. In normal mode the
     * connected case leaves mTextNoSignal alone, because loop drives it.
     */
    public void updateViewState()
    {
        if (isVRMode())
        {
            mTextNoSignal.setVisibility(View.GONE);
            mTextVersion.setVisibility(View.GONE);
            mTextRemoteControl.setVisibility(View.GONE);
            mTextStartEditor.setVisibility(View.GONE);
            mTextIp.setVisibility(View.GONE);

            if (communication.isConnected())
            {
                mPlayerView.setVisibility(View.VISIBLE);
                btnSettings.setVisibility(View.GONE);
            }
            else
            {
                mPlayerView.setVisibility(View.GONE);
                btnSettings.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (communication.isConnected())
            {
                mPlayerView.setVisibility(View.VISIBLE);
                btnSettings.setVisibility(View.GONE);
                mTextVersion.setVisibility(View.GONE);
                mTextRemoteControl.setVisibility(View.GONE);
                mTextStartEditor.setVisibility(View.GONE);
                mTextIp.setVisibility(View.GONE);
            }
            else
            {
                // INVISIBLE, unlike GONE, keeps the player's space in the layout while nothing is
                // connected.
                mPlayerView.setVisibility(View.INVISIBLE);
                btnSettings.setVisibility(View.VISIBLE);
                mTextNoSignal.setVisibility(View.GONE);
                mTextRemoteControl.setVisibility(View.VISIBLE);
                mTextStartEditor.setVisibility(View.VISIBLE);
                mTextIp.setVisibility(View.VISIBLE);
                mTextVersion.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Communication is created only in onPostCreate, so nothing here may call updateViewState or
     * touch communication.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registers this activity with the application object. onDestroy clears it again.
        final MyApplication app = (MyApplication)getApplication();
        if (app != null)
            app.setMainActivity(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fullscreen);

        mContent = getWindow().getDecorView();

        // Init views
        mPlayerView          = findViewById(R.id.playerView);
        mTextStartEditor     = findViewById(R.id.textStartEditor);
        mTextNoSignal        = findViewById(R.id.textNoSignal);
        mTextIp              = findViewById(R.id.textIp);
        mTextRemoteControl   = findViewById(R.id.textRemoteControl);
        mTextVersion         = findViewById(R.id.textVersion);

        // Init Version Text
        PackageInfo pInfo = null;
        // If the package info can't be found, the version text keeps whatever the layout set.
        try
        {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mTextVersion.setText("Version " + pInfo.versionName);
        }
        catch (PackageManager.NameNotFoundException e) {}

        // Settings Button
        btnSettings = findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens Preferences straight on Prefs1Fragment through EXTRA_SHOW_FRAGMENT.
                Intent intent = new Intent(MainActivity.this, Preferences.class);
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, Preferences.Prefs1Fragment.class.getName() );

                MainActivity.this.startActivity(intent);
            }
        });

        // Init Gestures
        // Returning true consumes the touch, so later MOVE and UP events for the gesture keep
        // arriving.
        mPlayerView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Passes the view's current size so touchEvent can scale pixel coordinates to the
                // 0..1 range.
                touchEvent(mPlayerView.getWidth(), mPlayerView.getHeight(), event);
                return true;
            }
        });

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // getDefaultSensor returns null when the device lacks the sensor, so each listener is
        // registered only if its sensor exists.
        mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        if (mSensorAccelerometer != null)
            mSensorManager.registerListener(this, mSensorAccelerometer, SensorManager.SENSOR_DELAY_GAME);

        // Without a gyroscope, onSensorAccelerometer estimates the rotation rate from tilt
        // changes.
        if (mSensorGyroscope != null)
            mSensorManager.registerListener(this, mSensorGyroscope, SensorManager.SENSOR_DELAY_GAME);

        // The tracker is created here but started only at the end of onPostCreate.
        mHeadTracker = HeadTracker.createFromContext(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Communication posts onConnected and onDisconnected to the main looper. onAction is
        // called straight from its processBuffer, on whichever thread delivered the data.
        communication = new Communication(new Communication.IOnEvent()
        {
            @Override
            public void onConnected()
            {
                MainActivity.this.onConnected();
            }

            @Override
            public void onDisconnected()
            {
                MainActivity.this.onDisconnected();
            }

            @Override
            public void onAction(int action, ByteBuffer buf)
            {
                MainActivity.this.onAction(action, buf);
            }
        });

        loopTimer = new Timer();
        // Fixed-rate scheduling keeps a steady send rate, firing at once and then every
        // Settings.UPDATE_RATE ms.
        loopTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                loop();
            }
        }, 0, Settings.UPDATE_RATE);

        ipTimer = new Timer();
        ipTimer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                // The timer runs on a background thread, so the label is updated through the main
                // looper as Android views require.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String ip = getLocalIpAddress();

                        // getLocalIpAddress returns null when no non-loopback IPv4 address exists
                        // or interface listing fails.
                        if (ip != null && ip.length() > 0)
                            mTextIp.setText("IP: " + ip);
                        else
                            mTextIp.setText("IP: unknown");
                    }
                });
            }
        }, 0, 1000);

        // Init
        fullScreen();
        // Runs only now, because it needs communication, which was created just above.
        updateViewState();

        mHeadTracker.startTracking();
    }

    /**
     * Called for the RESET_HEAD_TRACKER action. Tracking is stopped before the reset and started
     * again after it.
     */
    public void resetHeadTracker()
    {
        mHeadTracker.stopTracking();
        mHeadTracker.resetTracker();
        mHeadTracker.startTracking();
    }

    @Override
    protected void onDestroy()
    {
        MyApplication app = (MyApplication)getApplication();
        if (app != null)
            app.setMainActivity(null);

        // Stops the loops, the sensors and both listeners, so that a new activity can take the port
        loopTimer.cancel();
        ipTimer.cancel();
        communication.release();
        mSensorManager.unregisterListener(this);
        mHeadTracker.stopTracking();

        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        fullScreen();
        updateViewState();
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, skipping IPv6
     * addresses. Gives null when none exists or a SocketException occurs.
     */
    public static String getLocalIpAddress()
    {
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
            {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
                        return inetAddress.getHostAddress();
                }
            }
        }
        catch (SocketException ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Only VISIBLE counts as shown, so a button that is INVISIBLE or GONE becomes VISIBLE.
     */
    public void toggleSettingsButton()
    {
        if (btnSettings.getVisibility() == View.VISIBLE)
            btnSettings.setVisibility(View.GONE);
        else
            btnSettings.setVisibility(View.VISIBLE);
    }

    /**
     * The orientation code comes from the first byte of an image payload and is matched against
     * Configuration constants. Any value other than ORIENTATION_PORTRAIT requests landscape, and
     * nothing is requested when the code already matches the current orientation.
     */
    public void adjustOrientation(int orientation)
    {
        int currentOrientation = getResources().getConfiguration().orientation;

        if (orientation != currentOrientation)
        {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Steps run in a fixed order: settings toggle, cancel, removal, move update, addition, then an
     * immediate send. Positions are stored as fractions of the view size, so x = 540 on a
     * 1080-px-wide view becomes 0.5.
     */
    public void touchEvent(float width, float height, MotionEvent e)
    {
        // The toggle fires on the first event with at least Settings.MIN_FINGER_TO_SHOW_SETTINGS
        // pointers. It fires again only after an event with fewer pointers reopens the latch.
        if (e.getPointerCount() >= Settings.MIN_FINGER_TO_SHOW_SETTINGS)
        {
            if (mAllowToggleSettings)
                toggleSettingsButton();

            mAllowToggleSettings = false;
        }
        else
            mAllowToggleSettings = true;

        // A cancelled gesture ends every touch
        if (e.getActionMasked() == MotionEvent.ACTION_CANCEL)
        {
            synchronized(touchs)
            {
                touchs.clear();
            }
        }

        // Remove inactive touchs
        if (e.getActionMasked() == MotionEvent.ACTION_UP ||
                e.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
        {
            // getActionIndex picks the pointer that lifted. Iterating backwards lets a removal
            // leave the later indices still to visit unchanged.
            int touchId = e.getPointerId(e.getActionIndex());
            for (int j = touchs.size()-1; j >= 0; j--)
            {
                if (touchs.get(j).id == touchId)
                {
                    synchronized(touchs)
                    {
                        touchs.remove(j);
                    }
                }
            }
        }

        // Update touchs
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE)
        {
            // MOVE events carry every active pointer, so each stored touch with a matching id gets
            // new coordinates.
            for (int i=0;i<e.getPointerCount();i++) {
                int id = e.getPointerId(i);
                float x = e.getX(i);
                float y = e.getY(i);

                // Find the matching touch and update it
                for (int j = 0; j <  touchs.size(); j++)
                {
                    if (touchs.get(j).id == id)
                    {
                        TouchInfo info = touchs.get(j);
                        // The stored TouchInfo is changed in place, and set then writes the same
                        // object back under the lock.
                        info.x = x / width;

                        info.y = y / height;

                        synchronized(touchs)
                        {
                            touchs.set(j, info);
                        }
                    }
                }
            }
        }

        // Add new touch
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN ||
                e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
        {
            // Only the pointer that went down is added. DOWN covers the first finger and
            // POINTER_DOWN each further one.
            int id   = e.getPointerId(e.getActionIndex());
            float x  = e.getX(e.getActionIndex());
            float y  = e.getY(e.getActionIndex());

            // Add touch to the end of touchs
            synchronized(touchs)
            {
                touchs.add(new TouchInfo(id, x/width, y/height));
            }
        }

        // Touches go out on every event as well as on every loop tick.
        sendTouchs();
    }

    /**
     * Packs each touch's bytes in list order into count × TouchInfo.getSize() bytes, so two
     * touches give twice that size. With no touches, an empty TOUCH packet is still sent while
     * connected.
     */
    public synchronized void sendTouchs()
    {
        synchronized(touchs)
        {
            if (communication.isConnected())
            {
                ByteBuffer buf = ByteBuffer.allocate(touchs.size() * TouchInfo.getSize());
                // Byte order affects only typed puts; the touch bytes are copied exactly as
                // TouchInfo.toBytes returns them.
                buf.order(ByteOrder.LITTLE_ENDIAN);

                for (int i = 0; i < touchs.size(); i++)
                {
                    byte[] bufTouch = touchs.get(i).toBytes();
                    buf.put(bufTouch, 0, bufTouch.length);
                }

                // Each put advanced the position to the end, so it is set back to 0 to expose the
                // packed bytes from the start.
                buf.position(0);

                communication.send(Actions.TOUCH, buf);
            }
        }
    }

    /**
     * Builds 15 little-endian floats (60 bytes): tilt, rotation rate, gravity, acceleration and
     * head angles, three floats each. It is synchronized on the activity together with sendTouchs.
     */
    public synchronized void sendMotion()
    {
        if (communication.isConnected())
        {
            ByteBuffer buf = ByteBuffer.allocate(15 * 4);
            buf.order(ByteOrder.LITTLE_ENDIAN);

            // Rotation
            buf.putFloat(mTilt[0]);
            buf.putFloat(mTilt[1]);
            buf.putFloat(mTilt[2]);

            buf.putFloat(mRotationRate[0]);
            buf.putFloat(mRotationRate[1]);
            buf.putFloat(mRotationRate[2]);

            // Acceleration
            buf.putFloat(mGravity[0]);
            buf.putFloat(mGravity[1]);
            buf.putFloat(mGravity[2]);

            buf.putFloat(mAcceleration[0]);
            buf.putFloat(mAcceleration[1]);
            buf.putFloat(mAcceleration[2]);

            // HeadTracker
            buf.putFloat((float) (mHeadTransformEuler[0] * 180.0f / Math.PI));
            buf.putFloat((float) (mHeadTransformEuler[1] * -180.0f / Math.PI));
            buf.putFloat((float) (mHeadTransformEuler[2] * -180.0f / Math.PI));

            buf.position(0);

            communication.send(Actions.MOTION, buf);
        }
    }

    /**
     * Runs on loopTimer's thread: it refreshes the head angles, sends touches and motion while
     * connected, then posts the no-signal check to the main thread.
     */
    public void loop()
    {
        // The head view matrix is read before the Euler angles, because getEulerAngles derives
        // them from it.
        mHeadTracker.getLastHeadView(mHeadTransform.getHeadView(), 0);
        mHeadTransform.getEulerAngles(mHeadTransformEuler, 0);

        if (communication.isConnected())
        {
            sendTouchs();
            sendMotion();
        }

        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // The no-signal text hides when disconnected or in VR mode. Otherwise it shows
                // once more than Settings.MIN_WAIT_NO_SIGNAL ms have passed since the last image.
                if (!communication.isConnected() || isVRMode())
                    mTextNoSignal.setVisibility(View.GONE);
                else
                {
                    if (System.currentTimeMillis() - mLastPlayerUpdate > Settings.MIN_WAIT_NO_SIGNAL)
                        mTextNoSignal.setVisibility(View.VISIBLE);
                    else
                        mTextNoSignal.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * NOSENSOR stops rotation from following the device, so from here on the orientation changes
     * only through adjustOrientation.
     */
    public void onConnected()
    {
        updateViewState();
        mPlayerView.reset();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    /**
     * Hands orientation back to the sensor while no remote is connected.
     */
    public void onDisconnected()
    {
        updateViewState();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Only COMPRESSED_IMAGE and RESET_HEAD_TRACKER are handled. Every other code is ignored.
     */
    public void onAction(int action, ByteBuffer buffer)
    {
        switch (action)
        {
            case Actions.COMPRESSED_IMAGE:
                // The timestamp is set before decoding, so even a payload that fails to display
                // resets the no-signal timer.
                mLastPlayerUpdate = System.currentTimeMillis();
                onActionCompressedImage(buffer);
                break;
            case Actions.RESET_HEAD_TRACKER:
                resetHeadTracker();
                break;
        }
    }

    /**
     * The payload is one orientation byte followed by the image bytes. An empty payload is
     * skipped, and a 1-byte payload still sets the orientation and passes an empty image.
     */
    public void onActionCompressedImage(ByteBuffer buffer)
    {
        if (buffer.capacity() <= 0)
            return;

        // The absolute get(0) leaves the position unchanged, so position(1) is what makes the
        // player start after the orientation byte.
        adjustOrientation(buffer.get(0));
        buffer.position(1);

        // Update player
        mPlayerView.setCompressedImage(buffer);
    }

    /**
     * Splits each accelerometer sample into gravity and residual acceleration, then derives tilt.
     * With a decay of 0.8, a steady reading of 9.8 moves gravity from 0 to 1.96 after one sample.
     */
    public void onSensorAccelerometer(SensorEvent event)
    {
        final float alpha = 1.0f - Settings.SENSOR_GRAVITY_SAMPLE_DECAY_RATE;
        final float decay = Settings.SENSOR_GRAVITY_SAMPLE_DECAY_RATE;

        // Get gravity using low pass filter
        mGravity[0] = decay * mGravity[0] + alpha * event.values[0];
        mGravity[1] = decay * mGravity[1] + alpha * event.values[1];
        mGravity[2] = decay * mGravity[2] + alpha * event.values[2];

        // Subtracting gravity from acceleration
        mAcceleration[0] = event.values[0] - mGravity[0];
        mAcceleration[1] = event.values[1] - mGravity[1];
        mAcceleration[2] = event.values[2] - mGravity[2];

        // Calculate tilt angles
        final float normValue = event.values[0] * event.values[0] +
                                event.values[1] * event.values[1] +
                                event.values[2] * event.values[2];

        // normValue is the squared magnitude. The threshold keeps the square root and division
        // away from zero, which would give infinities.
        if (normValue > 0.00000001f)
        {
            float normalize = 1.0f / (float)Math.sqrt(normValue);

            // A reading of (0, 0, -9.8) gives 0 for both tilt angles.
            mTilt[0] =  (float)Math.atan2(-event.values[1] * normalize, -event.values[2] * normalize);
            // The middle tilt angle is always sent as 0.
            mTilt[1] =  0.0f;
            mTilt[2] = -(float)Math.atan2(-event.values[0] * normalize, -event.values[2] * normalize);
        }
        else
        {
            mTilt[0] = mTilt[1] = mTilt[2] = 0;
        }

        if (mSensorGyroscope == null)
        {
            // Calculate rotation rate with simple approximation
            mRotationRate[0] = mTilt[0] - mLastTilt[0];
            mRotationRate[1] = mTilt[1] - mLastTilt[1];
            mRotationRate[2] = mTilt[2] - mLastTilt[2];
        }

        // Saved on every sample so the next fallback difference has a base.
        mLastTilt[0] = mTilt[0];
        mLastTilt[1] = mTilt[1];
        mLastTilt[2] = mTilt[2];
    }

    /**
     * Copies the gyroscope's per-axis rates unchanged, overwriting any fallback estimate.
     */
    public void onSensorGyroscope(SensorEvent event)
    {
        mRotationRate[0] = event.values[0];
        mRotationRate[1] = event.values[1];
        mRotationRate[2] = event.values[2];
    }

    /**
     * Routes each sample by sensor type. Events from other sensor types are ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        switch (event.sensor.getType())
        {
            case Sensor.TYPE_ACCELEROMETER:
                onSensorAccelerometer(event);
                break;
            case Sensor.TYPE_GYROSCOPE:
                onSensorGyroscope(event);
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {

    }
}
