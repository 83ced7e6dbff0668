/*
 * Drives a voice-controlled activation screen whose state lives in status: 1 means no network, 2
 * waiting for a spoken activation password, 3 activated with a list of apps. Network work is
 * queued through TaskTool and results come back as EventBus events on the main thread, each of
 * which changes status and calls updateStatus to refresh the views and the recognizer's
 * vocabulary. Recognized phrases arrive the same way and are interpreted according to status. A
 * successful activation reply is saved under activeWordKey so later resumes restore state 3
 * without the network.
 */
package nbd.glassactive;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalravik.recognize.bean.RecognizeWorks;
import com.dalravik.recognize.utils.AudioButtonTools;
import com.dalravik.recognize.utils.L;
import com.dalravik.recognize.utils.RecognizeUtils;
import com.telvito.bean.ActiveGlassResult;
import com.telvito.bean.AppInfo;
import com.telvito.bean.RequestCommandsResult;
import com.telvito.tool.PermissionHelper;
import com.telvito.tool.PermissionModel;
import com.telvito.tool.UtilApp;
import com.telvito.tool.UtilShare;
import com.telvito.tool.UtilToast;
import com.network.tool.ActivteRequest;
import com.network.tool.NetTool;
import com.network.tool.TaskTool;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class MainActivity extends BaseNbdActivity {
    private TextView textView, textError;
    private ImageView img;
    /**
     * True while automatic recognition is running or scheduled; keeps the permission callback and
     * onResume from both starting it.
     */
    private boolean isStartAudio = false;
    /**
     * Preference key holding the raw JSON reply of the last successful activation; an empty value
     * means not activated.
     */
    private final String activeWordKey = "activeWord";
    /**
     * 0 until onResume first sets it; updateStatus has no case for 0.
     */
    private int status = 0;
    private String TAG = "MainActivity";
    private boolean isPermissionApply=false;
    private Handler mHandler = new Handler();
    /**
     * Phrase that cancels activation when spoken in state 3; also shown as the label in that
     * state.
     */
    private String CancleActiveGlass = "取消激活";
    /**
     * Filled from the commands request and appended to the recognizer vocabulary in state 2.
     */
    private String ActiveCommands = "";
    /**
     * Phrase that closes the screen in every state.
     */
    private String BACK = "返回";
    private RelativeLayout relaAppInfo = null;
    private ListView lvApp = null;
    private boolean isGetActiveCommand = false;
    /**
     * Package passed in the "package_name" extra; in state 3 the matching listed app is launched
     * automatically.
     */
    private String fowardPackage = null;
    private AdapterApp mAdapterApp = null;
    private boolean isActived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        textView = findViewById(R.id.text);
        textError = findViewById(R.id.text_warn);
        img = findViewById(R.id.iv_note);
        relaAppInfo = findViewById(R.id.rela_info);
        lvApp = findViewById(R.id.lv_app);
        fowardPackage = getIntent().getStringExtra("package_name");
        // Registered before any request is queued so no result event is missed.
        EventBus.getDefault().register(this);
        applyPermissions(PermissionHelper.mPermissionModels1, new PermissionHelper.OnApplyPermissionListener() {
            @Override
            public void onAfterApplyAllPermission() {
                Log.e("package", "onAfterApplyAllPermission");
                RecognizeUtils.getInstance().initRecognize(MainActivity.this, getString(R.string.app_id));
                // When permissions are already granted this listener runs synchronously inside
                // onCreate, setting isStartAudio before onResume, so onResume skips starting
                // recognition and only this delayed task does.
                if (!isStartAudio) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RecognizeUtils.getInstance().startAutoRecognize();
                            // needRecogniseData may already have been built by onResume's
                            // updateStatus; it is loaded again once the recognizer runs.
                            if (needRecogniseData != null) {
                                RecognizeUtils.getInstance().updataLexicon(needRecogniseData);
                            }
                            // Requests the commands once more if state 2 was reached before the
                            // recognizer started.
                            if (status == 2) {
                                TaskTool.requestCommands();
                            }
                        }
                    }, 2000);
                }
                isPermissionApply = true;
                isStartAudio = true;
            }

            @Override
            public void onAfterDenyAllPermission(int applyCode) {
                L.e("onAfterDenyAllPermission:" + applyCode);
                UtilToast.showToast("请开启应用相关权限");
                // Gives the toast 2 seconds on screen before the process exits.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(1);
                    }
                }, 2000);
            }
        });
    }

    /**
     * Retries the commands request 3 seconds later; onStop removes a retry that has not run yet.
     */
    private void delayRequestCommands(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskTool.requestCommands();
            }
        }, 3000);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Restarts recognition after onStop, but only once permissions have been granted.
        if (!isStartAudio) {
            if (isPermissionApply) {
                isStartAudio = true;
                RecognizeUtils.getInstance().startAutoRecognize();
            }
        }
        String activeWord = UtilShare.getInfo(this, activeWordKey);
        // No saved activation: offline goes to state 1 with a delayed retry, online goes to state
        // 2 and requests the commands now.
        if (TextUtils.isEmpty(activeWord)) {
            if (!NetTool.isConnectNetWork(this)){
                status = 1;
                delayRequestCommands();
            }else{
                status = 2;
                TaskTool.requestCommands();
            }
        } else {
            try {
                // Rebuilds the app list from the saved reply; a parse failure skips the next lines
                // and leaves status as it was.
                listAppInfo = ActivteRequest.pareseActiveGlassResponse(activeWord);
                RecognizeUtils.getInstance().updataLexicon(CancleActiveGlass);
                status = 3;
                isActived = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Unless the parse reached state 3, falls back to state 2 and requests the commands.
            if(status!=3) {
                status = 2;
                TaskTool.requestCommands();
            }
        }
        updateStatus();
    }

    /**
     * Shows the views for the current status and builds needRecogniseData, the newline-separated
     * phrases the recognizer should listen for, then loads it. For status 3 with apps "A" and "B"
     * the vocabulary is BACK, CancleActiveGlass, "A" and "B" on four lines.
     */
    private void updateStatus() {
        StringBuffer stringBuffer = new StringBuffer();
        switch (status) {
            case 1:
                textError.setText("未连接网络");
                textError.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
                relaAppInfo.setVisibility(View.GONE);
                needRecogniseData= BACK;
                break;
            case 2:
                textError.setVisibility(View.GONE);
                textView.setText("请说出口令激活");
                img.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                relaAppInfo.setVisibility(View.GONE);
                // With ActiveCommands still empty the vocabulary is just BACK followed by a
                // newline.
                stringBuffer.append(BACK+"\n").append(ActiveCommands);
                needRecogniseData = stringBuffer.toString();
                break;
            case 3:
                textError.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(CancleActiveGlass);
                img.setVisibility(View.GONE);
                relaAppInfo.setVisibility(View.VISIBLE);
                // Created once and reused so the ListView keeps a single adapter.
                if(mAdapterApp == null) {
                    mAdapterApp = new AdapterApp(MainActivity.this, listAppInfo);
                    lvApp.setAdapter(mAdapterApp);
                }else {
                    mAdapterApp.updateData(listAppInfo);
                }
                // The forward happens only if the requested package's app name is among the
                // activated apps; it toasts, launches 3 seconds later and returns early, skipping
                // the vocabulary update.
                if(fowardPackage != null){
                    Log.e("package",fowardPackage);
                    final String app_name = UtilApp.queryAppName(this,fowardPackage);
                    if(app_name != null){
                        boolean needForward = false;
                        for(AppInfo appInfo : listAppInfo){
                            if(appInfo.getAppName().equals(app_name)){
                                needForward = true;
                                break;
                            }
                        }
                        if(needForward){
                            UtilToast.showToast("即将跳转"+app_name);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fowardApp(fowardPackage,app_name);
                                }
                            }, 3000);
                            return;
                        }
                    }
                }
                stringBuffer.append(BACK + "\n");
                stringBuffer.append(CancleActiveGlass);
                for (AppInfo appInfo : listAppInfo) {
                    stringBuffer.append("\n" + appInfo.getAppName());
                }
                needRecogniseData =stringBuffer.toString();
                break;
        }
        RecognizeUtils.getInstance().updataLexicon(needRecogniseData);
    }

    private void applyPermissions(PermissionModel[] models, PermissionHelper.OnApplyPermissionListener listener) {
        mPermissionHelper.mPermissionModels = models;
        mPermissionHelper.setOnApplyPermissionListener(listener);

        // Below API 23 permissions are granted at install time, so the listener runs at once;
        // otherwise it runs directly only when all are already granted, and else the helper asks
        // the user.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d(TAG, "The api level of system is lower than 23, so run app logic directly.");
            listener.onAfterApplyAllPermission();
        } else if (mPermissionHelper.isAllRequestedPermissionGranted()) {
            Log.d(TAG, "All of requested permissions has been granted, so run app logic directly.");
            listener.onAfterApplyAllPermission();
        } else {
            Log.i(TAG, "Some of requested permissions hasn't been granted, so apply permissions first.");
            mPermissionHelper.applyPermissions(models);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded to the helper that made the request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionHelper != null) {
            mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPermissionHelper != null) {
            mPermissionHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checks run in order: the cancel phrase in state 3 clears the saved activation and returns to
     * state 2; BACK always finishes; in state 2 any other phrase is sent as the activation
     * password; in state 3 a phrase equal to an app name launches that app. In state 1 other
     * phrases are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecognizeWorks recognizeWorks) {
        AudioButtonTools.getInstance().startButtonAudio();
        UtilToast.showToast(recognizeWorks.works);
        if (recognizeWorks.getWorks().equals(CancleActiveGlass)&&status == 3) {
            // Clearing the key makes the next onResume treat the device as not activated.
            UtilShare.setInfo(this, activeWordKey, "");
            status = 2;
            TaskTool.requestCommands();
            updateStatus();
        } else if (recognizeWorks.getWorks().equals(BACK)) {
            finish();
        } else if (status == 2) {
            TaskTool.activeGlass(recognizeWorks.works);
        } else if (status == 3) {
            boolean needFoward = false;
            String appPackage = null;
            for(AppInfo appInfo: listAppInfo){
                if(appInfo.getAppName().equals(recognizeWorks.works)){
                    needFoward = true;
                    appPackage =  appInfo.getPackageName();
                    break;
                }
            }
            if(needFoward){
                // No package was found for this app name when the list was parsed.
                if (appPackage == null){
                    UtilToast.showToast("未安装应用"+recognizeWorks.getWorks());
                }else {
                    fowardApp(appPackage,recognizeWorks.getWorks());
                }
            }
        }
    }

    /**
     * Finishes this screen only when a launch intent exists; a null appName suppresses the failure
     * toast.
     */
    private void fowardApp(String packgeName,String appName){
        Intent intent = getPackageManager().getLaunchIntentForPackage(packgeName);
        if (intent == null) {
            if(appName != null) {
                UtilToast.showToast("无法启动应用" + appName);
            }
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Result 1 stores the commands and re-enters state 2 so the vocabulary includes them; any
     * other result toasts and retries after 3 seconds, so retries continue until one succeeds or
     * onStop runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RequestCommandsResult requestCommandsResult) {
        if (requestCommandsResult.getResult() == 1) {
            isGetActiveCommand = true;
            status = 2;
            ActiveCommands = requestCommandsResult.getCommand();
            updateStatus();
        } else {
            UtilToast.showToast("请检查网络,无法连接服务器");
            delayRequestCommands();
        }
    }

    /**
     * The raw reply is persisted before switching to state 3 so a later onResume can rebuild the
     * list from it. On failure only a toast is shown; status stays 2 and the user can speak again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActiveGlassResult activeGlassResult) {
        if (activeGlassResult.getResult() == 1) {
            isActived = true;
            UtilShare.setInfo(this, activeWordKey, activeGlassResult.getResponse());
            status = 3;
            listAppInfo = activeGlassResult.getListApp();
            updateStatus();
        } else {
            UtilToast.showToast("请检查网络,无法连接服务器");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resetting isStartAudio lets onResume restart recognition; removing all callbacks drops
        // pending retries, forwards and the delayed recognition start.
        isStartAudio = false;
        RecognizeUtils.getInstance().stopAutoRecognize();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Last vocabulary built by updateStatus; null until the first build.
     */
    private String needRecogniseData = null;
    /**
     * Apps of the current activation; null until state 3 is reached.
     */
    private ArrayList<AppInfo> listAppInfo = null;
}
