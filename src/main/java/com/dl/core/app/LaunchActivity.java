/*
 * Runs the startup gate shown before the game's main screen: a splash image, the forced permission
 * check, an optional expansion-file check or download, then a hand-off to the main activity.
 * onCreate calls initPermissions, which registers for bus events. A granted permission result, or
 * a check that already passed, leads to checkObbAndLoad, which either finishes at once or posts a
 * download-start event. Download progress returns as ObbEvent updates that show tips and, once
 * finished, call finishLoad. finishLoad records the outcome, unregisters, and either launches the
 * main activity or exits the game.
 */
package com.dl.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.dl.core.model.DLEventType;
import com.dl.core.event.DLEvent;
import com.dl.core.event.EventManager;
import com.dl.core.event.PermissionEvent;
import com.dl.core.biz.event.obb.ObbEvent;
import com.dl.core.tool.permission.DLPermissionChecker;
import com.dl.core.tool.util.ActivityTracker;
import com.dl.core.tool.util.PrefUtil;
import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.tool.util.ScreenTool;
import com.dl.core.tool.util.ThreadUtils;
import com.dl.core.widget.DLLoadingView;
import com.google.android.vending.expansion.downloader.Helpers;

import java.lang.reflect.Method;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LaunchActivity extends Activity {
    private ImageView splashImage;
    private DLLoadingView loadingView;
    private boolean needsObb;
    /**
     * Expected expansion file size from application metadata; zero or less means no expansion file
     * is needed.
     */
    private long obbSize;

    /**
     * These two fields keep finishLoad's outcome so that onResume can replay it when the activity
     * comes back from a stop.
     */
    private boolean loadFinished;
    private boolean loadSucceeded;
    /** Set at stop, so that only a resume after a stop counts as a return. */
    private boolean stopped;

    private void addSplashImage(){
        splashImage = new ImageView(this);
        splashImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added at index 0 of the decor view so it sits beneath anything added later, such as the
        // loading view.
        splashImage.setBackgroundResource(ResourceUtil.findDrawableIdByName("launch_screen"));
        ((ViewGroup)getWindow().getDecorView()).addView(splashImage, 0);
    }

    private synchronized void createLoadingView() {
        if (loadingView == null) {
            loadingView = new DLLoadingView(this);
            // The tip starts two thirds of the way down: on a 1920-pixel-high screen the top
            // padding is 1920 * 2 / 3 = 1280.
            final int paddingTop = ScreenTool.getInstance(this)
                    .getScreenHeight() * 2 / 3;
            loadingView.setPadding(loadingView.getPaddingLeft(), paddingTop, loadingView.getPaddingRight(), loadingView.getPaddingBottom());
            ((ViewGroup)getWindow().getDecorView()).addView(loadingView);

            String loadTips = ResourceUtil.findStringByName(this,
                    "tips_loading");

            loadingView.setContentText(loadTips);
        }
    }

    private void checkObbAndLoad() {
        obbSize = ResourceUtil.getApplicationLongMetaData("obbSize");
        // Starts true, so when no expansion file is needed loading finishes at once; an exception
        // thrown before the stored flag is read also leaves it true.
        boolean obbExists = true;
        needsObb = obbSize > 0;
        try {
            if (needsObb) {
                int obbVersion = ResourceUtil
                        .getApplicationIntMetaData("obbVersion");
                // A metadata version of 0 or less falls back to the app's version code, so
                // obbVersion 0 with version code 42 puts 42 in the file name.
                obbVersion = obbVersion > 0 ? obbVersion : ResourceUtil
                        .getApkVersionCode(this, getPackageName());

                String obbFileName = Helpers.getExpansionAPKFileName(this,
                        true, obbVersion);
                // The file counts as ready only if preferences recorded it and it also exists with
                // the expected size; if either check fails, a download starts.
                obbExists = PrefUtil
                        .getBoolean(obbFileName, false);
                if (obbExists) {
                    obbExists = Helpers.doesFileExist(this, obbFileName,
                            obbSize, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (obbExists) {
            finishLoad(true);
        } else {
            startObbDownload();
        }
    }

    private void initPermissions() {
        boolean permissionPassed = DLPermissionChecker.getInstance().isPassAllForceAgreePermissions(this);
        // Registering before the permission check lets the permission result reach onDLSdkEvent.
        // finishLoad unregisters, or onDestroy if loading never ends.
        EventManager.register(this);
        if (!permissionPassed) {
            DLPermissionChecker.getInstance().checkPermissionOnInit(this);
        } else {
            checkObbAndLoad();
        }
    }

    private void startObbDownload() {
        initObbManager();
        // The launch intent and the expected size travel in the event data to whichever subscriber
        // handles the download start.
        Map<String, Object> data = new ArrayMap<String, Object>();
        data.put("launchIntent", getIntent());
        data.put("obbSize", obbSize);
        EventManager.postEvent(new ObbEvent.ObbEventBuilder().context(this).data(data).obbEventType(ObbEvent.ObbEventType.OBB_START_DOWNLOAD).build());
    }

    private void initObbManager() {
        try {
            // The class is loaded by name and only its static getInstance is invoked; if that
            // fails, the error is logged and the start event is still posted.
            Class c = Class.forName("com.dl.sdk.obblib.ObbManager");
            Method method = c.getMethod("getInstance");
            method.invoke(null);
        }catch (Exception e)
        {
            Log.e("DLLogTag", "listener："+"com.dl.sdk.obblib.ObbManager");
            e.printStackTrace();
        }
    }

    private void launchMainActivity() {
        boolean isDelay = getIntent().getBooleanExtra("isDelay", false);
        if (!isDelay) {
            // Without an isDelay extra, the delay still applies when the notch preference has
            // never been stored.
            isDelay = PrefUtil.getBoolean("hasNotchInScreen", null) == null;
        }

        final Runnable startMain = new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setPackage(getPackageName());
                intent.setAction("com.dl.action.main");
                // The main activity is resolved by action within this package, and this activity's
                // launch extras are copied onto the intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtras(getIntent());

                startActivity(intent);
                // Zero animations switch from the splash without a transition, and finish removes
                // this gate from the task.
                overridePendingTransition(0, 0);
                finish();
            }
        };

        // Landscape or a delay request postpones the launch by 360 ms; otherwise it runs at once
        // on the calling thread.
        if (isDelay
                || ScreenTool.getInstance(this).isLandscape(this)) {
            ThreadUtils.postDelayed(startMain, 360);
        } else {
            startMain.run();
        }
    }

    @Override
    protected  void attachBaseContext(Context context){
        super.attachBaseContext(ResourceUtil.changeLocale(context, null));
    }

    /**
     * Called from the bus handlers and replayed by onResume, so it can run more than once with the
     * same result. The close-dialog event is posted before this activity unregisters.
     */
    public void finishLoad(boolean success){
        loadFinished = true;
        loadSucceeded = success;
        EventManager.postEvent(new ObbEvent.ObbEventBuilder().context(this).obbEventType(ObbEvent.ObbEventType.OBB_CLOSE_DIALOG).build());
        EventManager.unregister(this);
        if (success) {
            try {
                // Requests a collection before the game starts; any throwable is caught so the
                // launch still goes ahead.
                System.gc();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            launchMainActivity();
        } else {
            ActivityTracker.exitGame();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing this activity, so the gate stays in
        // place.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(homeIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenTool.getInstance(this).hideNavigationBar(getWindow());
        ResourceUtil.changeLocale(this, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ScreenTool.getInstance(this).requestFullScreen(this);
        super.onCreate(savedInstanceState);
        addSplashImage();
        initPermissions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLObbEvent(ObbEvent event){
        // Only progress updates are handled, and the data must hold a Boolean "finished" and,
        // whenever it is true, a Boolean "exitApp", since both are unboxed directly; finished true
        // with exitApp false launches the game.
        if (event.getDlObbEventType() == ObbEvent.ObbEventType.OBB_UPDATE_PROGRESS) {
            Map<String, Object> data = event.getData();
            if (!TextUtils.isEmpty((String) data.get("tips"))) {
                showLoadingTip((String) data.get("tips"));
            }
            if ((Boolean) data.get("finished")) {
                finishLoad(!(Boolean) data.get("exitApp"));
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLSdkEvent(DLEvent event) {
        // Other DLEvent types are ignored, and the cast relies on events of this type being
        // PermissionEvent instances.
        if (event.getDLEventType() == DLEventType.DL_CHECK_PERMISSIONS_RES) {
            PermissionEvent permissionEvent = (PermissionEvent) event;
            boolean granted = DLPermissionChecker.getInstance().assertResults(permissionEvent.getPermissions(), permissionEvent.getResults());
            if (granted) {
                checkObbAndLoad();
            }
            else {
                finishLoad(false);
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Whenever an expansion file was expected, the download side is told the connection is
        // lost, whether or not loading finished.
        if(needsObb){
            EventManager.postEvent(new ObbEvent.ObbEventBuilder().context(this).obbEventType(ObbEvent.ObbEventType.OBB_CONNECTION_LOST).build());
        }
        if (loadingView != null) {
            loadingView.onDestroy();
            loadingView = null;
        }
        if(splashImage!=null) {
            splashImage.setImageDrawable(null);
            splashImage = null;
        }
        EventManager.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        DLPermissionChecker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After loading has finished, each return from a stop repeats finishLoad with the stored
        // result. The first resume follows the onCreate that already ran it.
        if(loadFinished && stopped)
            finishLoad(loadSucceeded);
        // Cleared after the check, so a resume without a preceding stop does not replay
        // finishLoad.
        stopped = false;
        DLPermissionChecker.getInstance().onResume(this);
        // While a required download is unfinished, each resume asks it to continue, for example
        // after the user returns from another app.
        if(!loadFinished && needsObb){
            EventManager.postEvent(new ObbEvent.ObbEventBuilder().context(this).obbEventType(ObbEvent.ObbEventType.OBB_CONTINUE_DOWNLOAD).build());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // The navigation bar is hidden again each time the window regains focus.
            ScreenTool.getInstance(this).hideNavigationBar(getWindow());
        }
    }

    private void showLoadingTip(String tips){
        // The loading view is only built when the first tip arrives, so it exists only once a
        // download reports progress.
        if (loadingView == null) {
            createLoadingView();
        }
        loadingView.setContentText(tips);
    }
}
