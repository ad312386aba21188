/*
 * Provides static helpers and nested helper classes built around one private SharedPreferences
 * file. SettingsUtils reads that file to build the server URLs from a root address, style the
 * action bar and decide ads and menu layout, and CacheUtils keeps refresh timestamps in the same
 * file. In demo mode a shake seen by ShakeSensorListener either clears a stored root URL override
 * or asks for one. It then checks the URL against the server, saves it and calls
 * cleanCacheAndRestartApp, which clears local data, schedules a relaunch and kills the process.
 * ShareUtils sends posts to the system chooser as text or as an image saved to Pictures, and
 * ZalverelDownloadManager wraps the system DownloadManager with a completion toast.
 */
package com.zalverel.tools;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.zalverel.android.minecraftpecheats.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;
import com.zalverel.sqlite.ZalverelDB;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Utils {


  /**
   * Returns everything after the last '/'. For example ".../img/cat.png" gives "cat.png". A string
   * with no '/' comes back whole, because lastIndexOf gives -1 and adding 1 starts the substring
   * at 0. A URL ending in '/' gives an empty string.
   */
  public static String getFileName(String imageUrl)
  {
      return imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.length());
  }

  // Copies the image from the image loader's disk cache (or downloads it) into the public Pictures directory.
  // Returns the file name, or null if saving failed.
  public static String saveToGallery(Context ctx, String imageUrl)
  {
      // The target name is the last path segment, computed the same way as getFileName. Two URLs
      // with the same last segment map to one file, and since FileOutputStream truncates, the
      // later save replaces the earlier one.
      File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
      String imageName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.length());
      File targetFile = new File(direct, imageName);

      Boolean res = false;

      InputStream is = null;


      // The disk cache is looked up with the URL as key. A cached file is copied without network
      // access; otherwise the library's downloader opens a stream synchronously on the calling
      // thread.
      File cachedFile = ImageLoader.getInstance().getDiskCache().get(imageUrl);

      try {
          if(cachedFile != null && cachedFile.exists())
          {
              is = new FileInputStream(cachedFile);
          } else {
              BaseImageDownloader imageDownloader = new BaseImageDownloader(ctx);
              is = imageDownloader.getStream(imageUrl, null);
          }
      } catch (IOException e) {
          // If opening fails, is stays null, so the copy block is skipped and the method ends up
          // returning null.
          L.e(e);
      }

      if (is != null) {
          try {
              // There are two nested try blocks. The inner one owns the output stream and closes
              // it in its finally. The outer finally closes the input stream whether the copy
              // succeeded, threw, or closing the output threw.
              OutputStream os = null;
              try {
                  os = new FileOutputStream(targetFile);
                  IoUtils.copyStream(is, os, null);
                  // res is set only after copyStream returns normally, so any IOException during
                  // the copy leaves it false.
                  res = true;
              } catch (IOException e) {
                  L.e(e);
              } finally {
                  if (os != null) {
                      os.close();
                  }
              }
          } catch (IOException ioe) {
              L.e(ioe);
          } finally {
              try {
                  is.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }
          }
      }

      // A non-null return means a file with exactly this name was fully written under Pictures.
      // shareFeaureImage relies on this to rebuild the path.
      if (res!=true)
          imageName = null;

      return imageName;

  }

    /**
     * Clears the local database and zeros the two cache timestamps. Afterwards isCacheAliveCall
     * reports both as stale (unless called with -1 and refreshed again), so settings and the left
     * menu are fetched anew.
     */
    public static void cleanCache() {
        ZalverelDB.getInstance(BaseApplication.getInstance()).clearDB();

        CacheUtils.closeCache(CacheUtils.SETTINGS_CACHE_ID);
        CacheUtils.closeCache(CacheUtils.LEFTMENU_CACHE_ID);
    }

    /**
     * Set once a restart has been scheduled. Both cleanCacheAndRestartApp and the shake handler
     * check it, so a second trigger during the wait is ignored. Nothing in this class sets it
     * back, because the restart ends by killing the process.
     */
    public static boolean restartedRegistered = false;
    /**
     * Does nothing when the activity is null or a restart is already pending. The Handler binds to
     * the calling thread's Looper, so this must be called from a thread that has one. The runnable
     * runs after 2000 ms and the alarm adds another 2000 ms, so the app relaunches about four
     * seconds after the call.
     */
    public static void cleanCacheAndRestartApp(final Activity currentActivity) {
        if (restartedRegistered == false && currentActivity != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    cleanCache();

                    PackageManager packageManager = BaseApplication.getInstance().getPackageManager();
                    // The launch intent resolves the app's own launcher activity, so the relaunch
                    // enters at the normal start screen.
                    Intent mStartActivity = packageManager.getLaunchIntentForPackage(BaseApplication.getInstance().getPackageName());

                    // Asks for the existing task to be cleared when the scheduled launch fires,
                    // instead of restoring the old back stack.
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    int mPendingIntentId = 223344;
                    // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
                    // request code, so only the newest relaunch stays scheduled.
                    PendingIntent mPendingIntent = PendingIntent.getActivity(BaseApplication.getInstance(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);

                    AlarmManager mgr = (AlarmManager) BaseApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
                    // The alarm must be set before killProcess below, since nothing after that
                    // line runs. RTC does not wake a sleeping device, so on a sleeping device the
                    // launch is delivered when it next wakes.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, mPendingIntent);

                    if (currentActivity != null) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        currentActivity.startActivity(intent);

                        currentActivity.finish();
                    }

                    // Killing the process drops all in-memory state, including the static
                    // singletons in this class. The relaunched app therefore starts with fresh
                    // statics.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 2000);

            restartedRegistered = true;
        }
    }

    /**
     * Returns defaultColor when parsing throws for any reason, such as an empty or malformed
     * string. For example "#FF0000" yields opaque red, while "not-a-color" yields defaultColor and
     * logs the stack trace.
     */
    static public int safeParseColor(String str, int defaultColor) {
        int color = defaultColor;
        try {
            color = Color.parseColor(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return color;

    }


    /*
    * Use this to detect tablet device.
    * */
    static public boolean isTablet(Context context) {
        // screenLayout packs several fields. Masking with SCREENLAYOUT_SIZE_MASK isolates the size
        // bucket, so SMALL, NORMAL and UNDEFINED all give false.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

        // large and xlarge screens count as tablets
        return (xlarge || large);
    }

    /**
     * Lazily created singleton around the system DownloadManager. It saves files to the public
     * Downloads directory and toasts the result in the activity given to setCurrentActivity. The
     * receiver is registered on the application context, so it stays active across activities
     * until releaseDownloadManager.
     */
    static public class ZalverelDownloadManager {
        DownloadManager downloadManager;
        Activity mCurrentActivity;

        /**
         * Reads the status of the finished download by its id, and toasts only on success or
         * failure; other statuses are silent. A missing id extra falls back to 0, which matches no
         * row, so the cursor is empty and nothing is shown. mCurrentActivity must be set before a
         * download completes, because both toasts use it for context and strings.
         */
        private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                DownloadManager.Query query = new DownloadManager.Query();
                long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                query.setFilterById(downloadID);
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(columnIndex);

                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            Toast.makeText(mCurrentActivity, mCurrentActivity.getString(R.string.downloaded_simple),
                                    Toast.LENGTH_LONG).show();
                            break;
                        case DownloadManager.STATUS_FAILED:
                            Toast.makeText(mCurrentActivity, mCurrentActivity.getString(R.string.not_downloaded),
                                    Toast.LENGTH_LONG).show();
                            break;
                    }
                }
                // The cursor is closed on every path, including the empty-result case.
                c.close();
            }
        };


        static ZalverelDownloadManager g_instance;

        /**
         * Creates the instance on first call without any locking. Later calls return the same
         * object, so the receiver and activity fields are shared by all callers.
         */
        public static ZalverelDownloadManager getDownloadManager() {
            if (g_instance == null)
                g_instance = new ZalverelDownloadManager();

            return g_instance;
        }

        /**
         * downloadImage calls this only while downloadManager is still null, so along that path
         * the receiver is registered once per instance.
         */
        public void startDownloadManager() {
            downloadManager = (DownloadManager)BaseApplication.getInstance().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
            BaseApplication.getInstance().getApplicationContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        /**
         * unregisterReceiver throws IllegalArgumentException for a receiver that is not
         * registered, so this must follow a start.
         */
        public void releaseDownloadManager() {
            BaseApplication.getInstance().getApplicationContext().unregisterReceiver(downloadReceiver);
        }

        /**
         * Starts the service on first use. The saved file name is the URL's last path segment.
         * DownloadManager.Request rejects URIs whose scheme is not http or https with
         * IllegalArgumentException, and that exception reaches the caller.
         */
        public void downloadImage(String imageURL) {
            if (downloadManager == null)
                startDownloadManager();

            Uri Download_Uri =  Uri.parse(imageURL);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

            //Let the media scanner pick up the downloaded file.
            request.allowScanningByMediaScanner();

            //Save the file in the public Downloads directory
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Download_Uri.getLastPathSegment());

            //Show the notification while running and after completion
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            //Enqueue the download
            downloadManager.enqueue(request);

        }

        public void setCurrentActivity(Activity activity) {
            mCurrentActivity = activity;
        }
    }


    /**
     * Process-wide shake detector used to toggle demo mode. It exists only when the
     * demo_mode_allow resource is true. A shake clears an existing root_url override and restarts
     * the app, or opens a dialog asking for a URL. Dialogs and toasts use the activity last passed
     * to setActivity.
     */
    static public class ShakeSensorListener {
        static ShakeSensorListener gShakeListener = null;

        public static ShakeSensorListener getShakeListener() {
            return gShakeListener;
        }

        Activity mActivity;

        /**
         * Has no effect before startShakeListener has created the instance. The stored activity
         * should track the foreground one, since dialogs attach to it.
         */
        public static void setActivity(final Activity activity) {
            if (gShakeListener != null) {
                gShakeListener.setLocalActivity(activity);
            }
        }

        /**
         * Unregisters the sensor but keeps the instance, so a later startShakeListener reuses it
         * and its activity.
         */
        public static void stopShakeListner() {
            if (gShakeListener != null) {
                gShakeListener.stopListsen();
            }
        }


        /**
         * Returns null, and registers nothing, when the demo_mode_allow resource is false.
         * Otherwise it creates the singleton if needed and registers the accelerometer.
         * startListen ignores the call if already registered, so calling this twice keeps the
         * first callback.
         */
        public static ShakeSensorListener startShakeListener() {
            if (!BaseApplication.getInstance().getResources().getBoolean(R.bool.demo_mode_allow))
                return null;

            if (gShakeListener == null)
                gShakeListener = new ShakeSensorListener();

            gShakeListener.startListen(
                    new onShakeListener() {
                        @Override
                        public void onShaked() {
                            // already restarted. do not handle shake at all
                            if (restartedRegistered == false) {
                                // A non-empty root_url means demo mode is on; an empty one means
                                // the user should be asked for a URL.
                                SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getInstance());
                                String rootURLZalverel = settings.getString("root_url", "");

                                if (rootURLZalverel.length() > 0) {
                                    // demo mode is on: turn it off
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("root_url", "");
                                    editor.commit();

                                    // With no activity there is no toast, and
                                    // cleanCacheAndRestartApp does nothing. The preference is
                                    // still cleared, so getRootUrl falls back at once even without
                                    // a restart.
                                    if (gShakeListener.mActivity != null) {
                                        Toast.makeText(gShakeListener.mActivity, R.string.demo_mode_disabled, Toast.LENGTH_LONG).show();
                                    }

                                    Utils.cleanCacheAndRestartApp(gShakeListener.mActivity);


                                } else {
                                    gShakeListener.showDialog();
                                }

                            }

                        }
                    });

            return gShakeListener;
        }


        AlertDialog mDialog = null;

        /**
         * Returns early when an entry dialog is already showing, which stops repeated shakes from
         * stacking dialogs. It also returns early when no activity is set.
         */
        public void showDialog() {
            if (mDialog!= null && mDialog.isShowing())
                return;

            if (mActivity == null)
                return;

            final EditText input = new EditText(mActivity);
            final SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getInstance());

            String rootURLZalverel = settings.getString("root_url", "");
            input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

            // An empty setting is prefilled with the scheme so the user types only the host.
            // setSelection then places the cursor after the prefilled text.
            if (rootURLZalverel.equals(""))
                rootURLZalverel = "http://";


            input.setText(rootURLZalverel);
            input.setSelection(input.getText().length());

            mDialog = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.demo_mode)
                    .setMessage(R.string.demo_mode_inst)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Editable value = input.getText();
                            // An empty entry shows an alert whose OK button reopens this dialog.
                            if (value.toString().length() == 0) {
                                showDemoModeAlert(mActivity.getResources().getString(R.string.demo_mode_wrong_url));
                            } else {
                                String url = value.toString();
                                if (url.startsWith("http://") == false && url.startsWith("https://") == false) {
                                    url = "http://" + url;
                                }

                                // Probes the plugin's version path under the entered URL. Only a
                                // non-null result leads to saving the URL; null shows the
                                // missing-plugin alert and leaves settings unchanged.
                                String resURL = WordpressRequests.getContentType(url + "/wp-content/plugins/zalverel-mobile-app-plugin/version.php");

                                if (resURL == null) {
                                    showDemoModeAlert(mActivity.getResources().getString(R.string.demo_mode_no_plugin));
                                } else {
                                    SharedPreferences.Editor editor = settings.edit();
                                    // Once saved, getRootUrl returns this value (when demo mode is
                                    // allowed and no appetizer_url is set), so every plugin URL is
                                    // rebuilt from it.
                                    editor.putString("root_url", url);
                                    editor.commit();

                                    // The toast uses the application context, so it does not
                                    // depend on mActivity, which the restart finishes.
                                    Toast.makeText(BaseApplication.getInstance(), R.string.demo_mode_enabled, Toast.LENGTH_LONG).show();
                                    Utils.cleanCacheAndRestartApp(mActivity);
                                }
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).show();
        }

        /**
         * The alert's OK button clears mDialog and reopens the entry dialog, bringing the user
         * back to the input after a rejected URL.
         */
        private void showDemoModeAlert(String message) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.demo_mode)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mDialog = null;
                            showDialog();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }


        /**
         * The sensor manager comes from the application object when the instance is constructed,
         * so no activity is needed to start listening.
         */
        private SensorManager mSensorManager = (SensorManager) BaseApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        /**
         * Guards against registering the sensor callback twice. It stays false after a failed
         * registration and returns to false after stopListsen.
         */
        boolean bRegistered = false;

        public interface onShakeListener {
            void onShaked();
        }

        public void setLocalActivity(Activity activity) {
            mActivity = activity;
        }


        private float mAccel; // acceleration apart from gravity
        private float mAccelCurrent; // current acceleration including gravity
        private float mAccelLast; // last acceleration including gravity

        /**
         * Time in ms of the last delivered shake. It starts at 0, so the first shake always passes
         * the spacing check.
         */
        private long lastAccelTime = 0;

        private onShakeListener mListener = null;

        /**
         * Does nothing when already registered. If registration reports failure, the filter and
         * listener are left untouched and bRegistered stays false, so a later call can try again.
         */
        public void startListen(onShakeListener listener) {
            if (bRegistered)
                return;

            if (!mSensorManager.registerListener(mSensorListener, mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME)) {
                // registered fail
                return;
            }
            // Starting both readings at standard gravity means a phone at rest produces a delta
            // near zero on its first event, so no false shake fires.
            mAccel = 0.00f;
            mAccelCurrent = SensorManager.GRAVITY_EARTH;
            mAccelLast = SensorManager.GRAVITY_EARTH;
            mListener = listener;

            bRegistered = true;
        }

        /**
         * Clearing mListener means a shake detected after this point finds null and is dropped. A
         * later startListen resets the filter and stores a new callback.
         */
        public void stopListsen() {
            mListener = null;
            mSensorManager.unregisterListener(mSensorListener);
            bRegistered = false;
        }

        private final SensorEventListener mSensorListener = new SensorEventListener() {

            // Reduces each reading to the magnitude of the acceleration vector and tracks how that
            // magnitude changes, so the phone's orientation does not matter.
            public void onSensorChanged(SensorEvent se) {
                float x = se.values[0];
                float y = se.values[1];
                float z = se.values[2];
                mAccelLast = mAccelCurrent;
                mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
                float delta = mAccelCurrent - mAccelLast;
                // mAccel keeps 90% of its previous value and adds the new change in magnitude. For
                // example, at rest at 9.81 a reading of 30 gives delta 20.19 and mAccel about
                // 20.19, which is above 15, so a shake fires. Dropping back to 9.81 gives 18.17 -
                // 20.19 = -2.02, which is below the threshold.
                mAccel = mAccel * 0.9f + delta;
                if (Math.abs(mAccel) > 15) {
                    long time = System.currentTimeMillis();
                    // Shakes must be at least 5 ms apart, measured in wall-clock ms. lastAccelTime
                    // moves forward even when no listener is set.
                    if ((time - lastAccelTime) >= 5) {
                        if (mListener != null)
                            mListener.onShaked();

                        lastAccelTime = time;
                    }
                }
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

        };
    }

    /**
     * Applies the action bar background colour, title colour and logo stored in the settings file
     * to an activity.
     */
    static public class ActionBarUtils {
        /**
         * Widest logo in pixels that is set without scaling. The field is public and mutable, so
         * changing it affects every later setupActionBar call.
         */
        public static int ICON_MAX_WIDTH = 800;

        /**
         * Skips null or finishing activities and activities without an action bar. Each of the
         * three settings is applied only when non-empty, so empty values keep the theme's
         * defaults.
         */
        static public void setupActionBar(final Activity activity) {

            if (activity == null || activity.isFinishing())
                return;


            final ActionBar actionBar = activity.getActionBar();

            if (actionBar != null) {

                SharedPreferences settings = SettingsUtils.getSettingsPreference(activity);

                // get Background color
                String colorString = settings.getString("navigation_bar_background", "");

                if (colorString.length() != 0) {
                    // A background string that cannot be parsed falls back to black rather than
                    // failing.
                    actionBar.setBackgroundDrawable(new ColorDrawable(Utils.safeParseColor(colorString, Color.BLACK)));
                }

                // get title color

                colorString = settings.getString("navigation_bar_text", "");


                if (colorString.length() != 0) {
                    CharSequence text = "";

                    if (actionBar.getTitle() != null)
                        text = actionBar.getTitle().toString();

                    // The colour string is placed unchanged into the font tag's color attribute
                    // and the result goes through Html.fromHtml. The current title is read as
                    // plain text, so any earlier styling on it is replaced.
                    String st = "<font color=\"" + colorString + "\">" + text + "</font>";

                    actionBar.setTitle(Html.fromHtml(st));
                }


                // get and set icon
                String imageURL = settings.getString("navigation_bar_logo", "");
                if (imageURL.length() > 0) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();

                    // loadImageSync blocks the calling thread until the image comes from memory,
                    // disk or network, or the load fails. A null bitmap leaves the icon unchanged.
                    Bitmap bm = ImageLoader.getInstance().loadImageSync(imageURL, options);

                    if (bm != null) {
                        int width = bm.getWidth();
                        int height  = bm.getHeight();

                        // For example, a 1600x400 logo gives 800 / 1600 * 400 = 200 and becomes
                        // 800x200. The height has to be computed first because the formula reads
                        // the original width.
                        if (width > ICON_MAX_WIDTH) {
                            // scale down logos wider than ICON_MAX_WIDTH, keeping the aspect ratio
                            height = (int)(((float)ICON_MAX_WIDTH) / width * height);
                            width = ICON_MAX_WIDTH;

                            bm = Bitmap.createScaledBitmap(bm, width, height, true);
                        }

                        BitmapDrawable dr = new BitmapDrawable(activity.getResources(), bm);
                        actionBar.setIcon(dr);
                        // The same drawable is used as both icon and logo, so either display mode
                        // shows the downloaded image.
                        actionBar.setLogo(dr);
                    }
                }
            }

        }
    }

    /**
     * Reads app settings from the preferences file on each call with no in-memory caching, so a
     * newly written value takes effect on the next call.
     */
    static public class SettingsUtils {
        static public SharedPreferences getSettingsPreference(Context context) {
            // Several methods below open "ZalverelPreferences" by name directly, so the file name
            // must stay the same everywhere.
            return context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
        }

        /**
         * True only when the preference, which defaults to true, and the config_show_tabs resource
         * both allow tabs.
         */
        public static boolean willUseAndroidTab(Context ctx) {
            return CommonFunctions.getBooleanPreference(
                    getSettingsPreference(ctx), "show-android-cat-tabs", true) &&
                    ctx.getResources().getBoolean(R.bool.config_show_tabs);
        }

        /**
         * True only when the demo_mode_allow resource is set and root_url is non-empty. A root_url
         * left over from an earlier build is ignored when the resource is false.
         */
        public static boolean isInDemoMode() {
            if (BaseApplication.getInstance().getResources().getBoolean(R.bool.demo_mode_allow)) {
                SharedPreferences settings = getSettingsPreference(BaseApplication.getInstance());

                String rootURLZalverel = settings.getString("root_url", "");

                if (rootURLZalverel.length() > 0)
                    return true;
            }

            return false;
        }

        public static boolean isInternalBrowserDisabled() {
            return BaseApplication.getInstance().getResources().getBoolean(R.bool.disable_internal_browser);
        }

        public static boolean willDetectInternalLink() {
            return BaseApplication.getInstance().getResources().getBoolean(R.bool.detect_internal_link);
        }

         /**
          * Chooses the root in priority order. A non-empty appetizer_url wins. Otherwise a
          * non-empty root_url is used when demo mode is allowed. Otherwise the root_url string
          * resource is used. No trailing slash is removed, so the endpoint paths below are
          * appended as-is.
          */
         public static String getRootUrl() {
            String rootUrl;
            SharedPreferences pref = SettingsUtils.getSettingsPreference(BaseApplication.getInstance());
            if (pref.getString("appetizer_url", "").length() > 0) {
                rootUrl =  pref.getString("appetizer_url", "");
            } else {
                rootUrl = BaseApplication.getInstance().getString(R.string.root_url);

                if (BaseApplication.getInstance().getResources().getBoolean(R.bool.demo_mode_allow)) {
                    String rootURLZalverel = pref.getString("root_url", "");
                    if (rootURLZalverel.length() > 0)
                        rootUrl = rootURLZalverel;
                }
            }
            return rootUrl;
        }

        /**
         * Every plugin endpoint below is built from this. For a root R, getPostsUrl gives R +
         * "/wp-content/plugins/zalverel-mobile-app-plugin/posts.php", and each call re-reads the
         * root.
         */
        public static String getPluginsUrl() {
            return getRootUrl() + "/wp-content/plugins/zalverel-mobile-app-plugin";
        }

        public static String getPostsUrl() {
            return getPluginsUrl() + "/posts.php";
        }

        public static String getFullArticleUrl() {
            return getPluginsUrl() + "/post/post.php";
        }

       public static String getCategoriesUrl() {
            return getPluginsUrl() + "/get_categories.php";
        }


        /**
         * Ends with the query parameter name, so the caller must append the post id.
         */
        public static String getCommentsUrl() {
            return  getPluginsUrl() + "/comments.php?post_id=";
        }

        /**
         * Ends with the query parameter name, so the caller must append the page id.
         */
        public static String getPageUrl() {
            return  getPluginsUrl() + "/get_page.php?page_ID=";
        }
        public static String getConfigUrl() {

            return  getPluginsUrl() + "/config.php";
        }

        /**
         * Builds on the root directly, not on the plugin path.
         */
        public static String getAddCommentUrl() {
            return getRootUrl() + "/wp-comments-post.php";
        }

        /**
         * The shortname is appended unencoded. An empty shortname yields a URL ending in
         * "shortname=".
         */
        public static String getDisqusUrl() {
            return getPluginsUrl() + "/comments/disqus.php?shortname=" + getDisqusName();
        }

        /**
         * Any positive home_page_type counts as a static home. The default 0 and negative values
         * give false.
         */
        public static boolean hasStaticHome() {
            boolean hasStaticHome = false;
            SharedPreferences settings = BaseApplication.getInstance().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
            int homePageType = settings.getInt("home_page_type", 0);
            if (homePageType > 0) {
                hasStaticHome = true;
            }
            return hasStaticHome;
        }

        /**
         * home_page_type 0 always gives true. A positive type gives true only if
         * show_article_list_menu_item is true, which defaults to false. A negative type always
         * gives false.
         */
        public static boolean hasArticleListMenu() {

            boolean articleListEnabled = true;
            SharedPreferences settings = BaseApplication.getInstance().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
            int homePageType = settings.getInt("home_page_type", 0);
            if (homePageType != 0) {
                boolean hasStaticHome = false;
                if (homePageType > 0)
                    hasStaticHome = true;

                boolean articleListInMenu = CommonFunctions.getBooleanPreference(
                        settings, "show_article_list_menu_item", false
                );

                articleListEnabled = hasStaticHome && articleListInMenu;
            }

            return articleListEnabled;
        }

        /**
         * Matches exactly one of three fixed, lowercase platform identifiers. Any other value,
         * including empty or a different case, gives false.
         */
        public static boolean isRemoteAdsSet() {

            SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getInstance());
            String advertising_platform = settings.getString(
                    "advertising_platform", ""
            );

            String ADVERTISING_PLATFORM_MOPUB= "mopub";
            String ADVERTISING_PLATFORM_GDFP = "gdfp";
            String ADVERTISING_PLATFORM_ADMOB = "admob";

            if(advertising_platform.equals(ADVERTISING_PLATFORM_MOPUB) ||
                    advertising_platform.equals(ADVERTISING_PLATFORM_GDFP) ||
                    advertising_platform.equals(ADVERTISING_PLATFORM_ADMOB))  {
                return true;
            }
            return false;
        }

        /**
         * The server setting decides only when remote ads are configured and a position is given;
         * then only "bottom" gives true and any other value gives false. Otherwise the bottom_ads
         * resource decides.
         */
        public static boolean isBottomAds() {

            boolean res = false;
            SharedPreferences settings = BaseApplication.getInstance().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);

            String position = settings.getString("android_banner_position", "");

            if(isRemoteAdsSet() && position != null && position.length() != 0) {



                if(position.equals("bottom")) {
                    res = true;
                }
            } else {
                res = BaseApplication.getInstance().getResources().getBoolean(R.bool.bottom_ads);
            }

            return res;
        }


        /**
         * Computes a perceived brightness from 0 to 255 using weights of 299, 587 and 114 per
         * thousand for red, green and blue. Below 125 counts as dark. An empty or invalid setting
         * falls back to white: 255 gives false. Black gives 0, so true.
         */
        public static boolean isActionBarTextDark(Context context) {
            SharedPreferences settings = BaseApplication.getInstance().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);

            String colorString = settings.getString("navigation_bar_text", "");


            int textColor = Utils.safeParseColor(colorString, Color.WHITE);

            // The sum is done in integer arithmetic and truncated before being widened to double.
            double grayLevel = (Color.red(textColor) * 299 + Color.green(textColor) * 587 + Color.blue(textColor) * 114) / 1000;

            if(grayLevel < 125) {
                return true;

            } else {
                return false;
            }


        }


        /**
         * This and the getters that follow read one key each through CommonFunctions with the
         * default shown, fetching the value anew on every call.
         */
        public static String getCopyrightString() {
            return CommonFunctions.getStringPreference(
                    getSettingsPreference(BaseApplication.getInstance()),
                    "copyright_string",
                    "");

        }

        public static boolean showContactEmail() {
            return CommonFunctions.getBooleanPreference(
                    getSettingsPreference(BaseApplication.getInstance()),
                    "show_contact_email",
                    true);
        }

        public static String getContactEmail() {
            return  CommonFunctions.getStringPreference(
                    getSettingsPreference(BaseApplication.getInstance()),
                    "contact_email",
                    "");

        }

        public static String getCommentSystem() {
            return  CommonFunctions.getStringPreference(
                    getSettingsPreference(BaseApplication.getInstance()),
                    "comments_system",
                    "");
        }

        public static String getDisqusName() {
            return CommonFunctions.getStringPreference(
                    getSettingsPreference(BaseApplication.getInstance()),
                    "disqus_shortname",
                    "");
        }

    }


    /**
     * Share and browser-detection helpers built on package-manager queries and the system chooser.
     */
    static public class ShareUtils {
        /**
         * Filled on the first call and then returned as-is for the rest of the process, so
         * browsers installed later are not seen until the app restarts.
         */
        private static ArrayList<String> glistBrowsers;
        public static List<String> getWebBrowserList(Activity activity) {
            if (glistBrowsers != null)
                return glistBrowsers;

            ArrayList<String> listPns = new ArrayList<String>();

            // Any app that can view a generic http URL counts as a browser.
            Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
            List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(viewIntent, 0);

            for(int i=0; i<resInfo.size(); i++)
            {
                //get info for each app which resolve this intent
                ResolveInfo ri = resInfo.get(i);

                String pN = ri.activityInfo.packageName;
                listPns.add(pN);
            }

            glistBrowsers = listPns;

            return glistBrowsers;
        }

       /**
        * Lists the packages that can open the URL but are not browsers, or returns null when there
        * are none. For example, if a browser and a video app both handle a link, only the video
        * app's package is returned. The browser list is cached, so looking it up inside the loop
        * is cheap.
        */
       public static List<String> isUrlOpenableWithExternalApp(Activity activity, String urlToCheck) {
            ArrayList<String> listPns = new ArrayList<String>();

            Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlToCheck));
            List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(viewIntent, 0);

            for(int i=0; i<resInfo.size(); i++)
            {
                //get info for each app which resolve this intent
                ResolveInfo ri = resInfo.get(i);

                String pN = ri.activityInfo.packageName;

                // check if it is browser
                List<String> listBrowsers = getWebBrowserList(activity);

                boolean bBrowser = false;
                for(int k=0; k<listBrowsers.size(); k++) {
                    String browser = listBrowsers.get(k);

                    if (browser.equals(pN)) {
                        bBrowser = true;
                        break;
                    }
                }

                if (bBrowser == false)
                    listPns.add(pN);
            }

           if (listPns.size() == 0)
               listPns = null;

            return listPns;
        }


    /**
     * Shares the image only when the post's first image has a big thumbnail URL and the
     * share_image resource is true. Otherwise it shares the title and link.
     */
    public static void sharePost(Activity activity, Post post) {
        String photo_url = null;
        if (post !=null && post.getMedias().list_images.size() > 0 && post.getMedias().list_images.get(0).getBig_thumb_url() != null)
            photo_url = post.getMedias().list_images.get(0).getBig_thumb_url();
        if (photo_url!=null && BaseApplication.getInstance().getResources().getBoolean(R.bool.share_image)) {
            shareFeaureImage(activity, photo_url, post.title, post.getURL());
        } else {
            sharePostTitleUrl(activity, post);
        }
    }

/**
 * With limited_sharing set, the chooser wraps an email-type intent and lists only text/plain
 * handlers whose package names contain one of a fixed set of substrings. A package containing
 * "android.email" becomes the email intent's target, and all other apps are left out. Without
 * limited_sharing, a plain text chooser is shown.
 */
static public void sharePostTitleUrl(Activity activity, Post post) {
    if (BaseApplication.getInstance().getResources().getBoolean(R.bool.limited_sharing)) {
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        // The text has the form "Title:" followed by a newline and the URL. The URL is also put
        // under the custom "EXTRA_URL" key.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, post.title + ":" + "\n" + post.getURL());
        emailIntent.putExtra("EXTRA_URL", post.getURL());
        emailIntent.setType("message/rfc822");

        PackageManager pm = activity.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent, "Share Via");

        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
        for(int i=0; i<resInfo.size(); i++)
        {
            //get info for each app which resolve this intent
            ResolveInfo ri = resInfo.get(i);

            String pN = ri.activityInfo.packageName;

            if(pN.contains("android.email"))
            {
                emailIntent.setPackage(pN);
            }
            else if(pN.contains("twitter") || pN.contains("tweetcaster") || pN.contains("twidroid") ||pN.contains("facebook") || pN.contains("whatsapp") || pN.contains("android.gm"))
            {
                //extract package name of resolver app and set class to it
                Intent shareIntent = new Intent();
                // The explicit component makes each extra chooser entry launch that exact
                // activity. The LabeledIntent shows the app's own label and icon.
                shareIntent.setComponent(new ComponentName(pN, ri.activityInfo.name));
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, post.title + ":" + "\n" + post.getURL());
                shareIntent.putExtra("EXTRA_URL", post.getURL());
                shareIntent.setType("text/plain");

                intentList.add( new LabeledIntent(shareIntent, pN, ri.loadLabel(pm), ri.icon));
            }
        }

        // convert intentList to array
        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

        // Extra entries appear alongside the target apps the chooser resolves for the email
        // intent; the array may be empty.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        activity.startActivity(openInChooser);
    } else {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, post.title + ":" + "\n" + post.getURL());
        shareIntent.putExtra("EXTRA_URL", post.getURL());
        shareIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }
}

   public static void shareFeaureImage(Activity activity,String imageUrl, String title, String url) {
        String imageFileName = saveToGallery(activity, imageUrl);
        if (imageFileName != null) {
            File direct = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            File mediaStorageDir = new File(direct, imageFileName);

            Uri uri = Uri.fromFile(mediaStorageDir);

            if (BaseApplication.getInstance().getResources().getBoolean(R.bool.limited_sharing)) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/*");

                PackageManager pm = activity.getPackageManager();
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                Intent openInChooser = Intent.createChooser(share, "Share Via");

                List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
                List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
                for(int i=0; i<resInfo.size(); i++)
                {
                    //get info for each app which resolve this intent
                    ResolveInfo ri = resInfo.get(i);

                    String pN = ri.activityInfo.packageName;

                    if(pN.contains("android.email"))
                    {
                        share.setPackage(pN);
                    }
                    else if(pN.contains("twitter") || pN.contains("tweetcaster") || pN.contains("twidroid") ||pN.contains("facebook") || pN.contains("whatsapp") || pN.contains("android.gm"))
                    {
                        //extract package name of resolver app and set class to it
                        Intent shareIntent = new Intent();
                        shareIntent.setComponent(new ComponentName(pN, ri.activityInfo.name));
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/*");

                        intentList.add( new LabeledIntent(shareIntent, pN, ri.loadLabel(pm), ri.icon));
                    }
                }

                // convert intentList to array
                LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);

                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                activity.startActivity(openInChooser);
            } else {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/*");
                activity.startActivity(Intent.createChooser(share, "Share via"));

            }
        }

    }
    }


/**
 * Tracks freshness per tag as a timestamp in the settings file. refreshCacheTimer stores the
 * current time, closeCache stores 0, and isCacheAliveCall compares the stored time's age against a
 * window in hours.
 */
static public class CacheUtils {

    /**
     * For example, timeinHours 0.5 gives a window of 1,800,000 ms, so a refresh 20 minutes ago is
     * alive. A tag never refreshed or already closed reads 0, so its age is the full current time
     * and it is stale for any ordinary window. The value -1 means alive whenever a refresh has
     * happened since the last close.
     */
    public static boolean isCacheAliveCall(String tag, float timeinHours) {
        boolean bAlive = false;

        long currentTime = Calendar.getInstance().getTimeInMillis();

        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getInstance());

        long lastUpdateTime = settings.getLong(tag, 0);

        if (timeinHours == -1) {  // -1: alive once refreshed, until the cache is closed
            if (lastUpdateTime != 0)
                bAlive = true;
        }
        else if (currentTime - lastUpdateTime < timeinHours * 60 * 60 * 1000) {
            bAlive = true;
        }

        return bAlive;
    }

    public static void refreshCacheTimer(String tag)
    {
        long currentTime = Calendar.getInstance().getTimeInMillis();

        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getInstance());

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(tag, currentTime);
        // commit writes synchronously, so the new time is stored before this method returns.
        editor.commit();
    }

    public static void closeCache(String tag)
    {
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getInstance());

        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(tag, 0);
        editor.commit();
    }

    /**
     * These tags are stored as keys in the same file as the app settings, so they must not collide
     * with any settings key.
     */
    static final public String SETTINGS_CACHE_ID = "settings_update_time";
    static final public String LEFTMENU_CACHE_ID = "leftmenu_update";

}

}
