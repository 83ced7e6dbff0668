/*
 * Feeds PCM audio into a local grammar-based speech recognizer and posts recognized text on
 * EventBus. Audio written through writeData goes into a PcmBuffer that was given this object as
 * its IPcmCallBack. onGetVoiceData then posts each chunk to a private looper thread started by
 * getInstance, so recognition and lexicon updates run one at a time on that thread. initRecognize
 * must run first: its init callback builds the grammar, and the grammar or lexicon callback opens
 * the isBuildGram gate that audio must pass. destroyRecognize releases the recognizer, stops the
 * looper and clears the singleton.
 */
package com.dalravik.recognize.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalravik.recognize.AudioRecordManager;
import com.dalravik.recognize.bean.RecognizeWorks;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.util.ResourceUtil;

import java.util.ConcurrentModificationException;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements IPcmCallBack to receive buffered audio, and Runnable so the instance itself is the
 * body of its looper thread.
 */
public class RecognizeUtils implements IPcmCallBack, Runnable {

    private static String TAG = RecognizeUtils.class.getSimpleName() + " asr:";
    public Context context;
    /**
     * Assigned on the looper thread inside run and read from caller threads. It stays null until
     * that thread has run, and messages sent before then are dropped.
     */
    private volatile Handler mHandler = null;
    // 语法构建路径
    private String grmPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/msc/test";
    // 引擎类型
    private String mEngineType = "local";
    // 返回结果格式
    private String mResultType = "json";

    // 云端语法id
    private final String KEY_GRAMMAR_ABNF_ID = "grammar_abnf_id";
    private final String GRAMMAR_TYPE_BNF = "bnf";

    // 函数调用返回值
    private int ret = 0;
    /**
     * Recorded only after updateLexicon accepts the content, so sending the same content again is
     * skipped.
     */
    private String lastContent = null;// 上次初始化语音识别成功的联系人信息
    /**
     * Holds content that arrived before init succeeded; the init callback replays it through
     * updataLexicon.
     */
    private String currentContent = null;// 当前联系人信息

    /**
     * Assigned in the init callback; setParam reads it only for the cloud engine type.
     */
    private SharedPreferences mSharedPreferences;
    // 语音识别对象
    private SpeechRecognizer mAsr;
    private int bufferSize;
    /**
     * Static, so it is shared by every instance. It is set once init succeeds and cleared by
     * destroyRecognize, and it decides whether lexicon content is applied now or held in
     * currentContent.
     */
    private static boolean isStartRecognized;
    private PcmBuffer pcmBuffer;
    /**
     * Gate checked by recogniseData: set when a grammar build finishes or a lexicon update
     * succeeds, and cleared while a lexicon update is pending.
     */
    private boolean isBuildGram;
    public static RecognizeUtils instance;
    private boolean isRecognise;

    /**
     * Lazily creates the singleton and starts its looper thread. mHandler is assigned later on
     * that thread, so messages sent right after the first call can be lost.
     */
    public static RecognizeUtils getInstance() {
        if (instance == null) {
            instance = new RecognizeUtils();
            new Thread(instance).start();
        }
        return instance;
    }

    /**
     * Starts no thread; only getInstance does, so an instance built directly has no handler and
     * drops posted messages.
     */
    public RecognizeUtils() {
        bufferSize = AudioRecord.getMinBufferSize(16000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        pcmBuffer = new PcmBuffer(this);
        isBuildGram = false;
        isRecognise = false;
    }

    /**
     * Runs on the looper thread for each chunk. Drops the chunk until the gate is open, starts a
     * session if none is listening, and writes the chunk. If the write returns 21004 and the
     * session has stopped, it restarts and writes once more. It then ends the session, so every
     * chunk is recognized in a session of its own.
     */
    private void recogniseData(byte[] data) {
        if (!isBuildGram) {
            return;
        }
        if (!mAsr.isListening()) {
            startRecognize();
        }
        int result = mAsr.writeAudio(data, 0, data.length);
        if (result == 21004 && !mAsr.isListening()) {
            startRecognize();
            mAsr.writeAudio(data, 0, data.length);
        }
        mAsr.stopListening();
    }

    /**
     * 初始化语音识别器：创建识别对象，设置监听器，构建语法
     */
    public void initRecognize(final Context context, String appId) {
        // The utility must exist before createRecognizer; the init string comes out as
        // appid=<appId>,engine_mode=msc.
        SpeechUtility.createUtility(context,
                new StringBuffer().append("appid=").append(appId).append(",")
                        .append("engine_mode=msc").toString());
        JsonParser.initeWoks();
        this.context = context;
        // Creation reports back asynchronously; grammar building happens later in
        // mInitListener.onInit.
        mAsr = SpeechRecognizer.createRecognizer(context, mInitListener);
    }

    public void startAutoRecognize() {
        AudioRecordManager.getInstance().startRecord();
    }

    /**
     * 停止录音和识别
     */
    public void stopAutoRecognize() {
        AudioRecordManager.getInstance().stopRecord();
    }

    /**
     * When setParam fails, which only the cloud branch can cause, it logs and returns without
     * listening. A ConcurrentModificationException from startListening is logged and swallowed,
     * leaving ret at its previous value.
     */
    private void startRecognize() {
        if (!setParam()) {
            L.e(TAG, "\u8bf7\u5148\u6784\u5efa\u8bed\u6cd5\u3002");
            return;
        }

        // 去掉内部录音机，使用单独录音机
        mAsr.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");
        // 启动识别
        try {
            ret = mAsr.startListening(mRecognizerListener);
            L.e(TAG, "  startListening---" + ret);
        } catch (ConcurrentModificationException e) {
            L.e(TAG, "  ConcurrentModificationException");
        }
    }

    /**
     * 写入pcm语音数据
     */
    public void writeData(byte[] data) {
        // Only buffers the data; recognition starts when the buffer calls onGetVoiceData.
        pcmBuffer.writePcmData(data);
    }

    // 更新识别联系人信息
    public void updataLexicon(String uploadGoParamsString) {
        // Message 2 reaches updateRecogniseContent on the looper thread; if the handler does not
        // exist yet, the update is lost.
        Message message = Message.obtain();
        message.what = 2;
        message.obj = uploadGoParamsString;
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }

    /**
     * Before init succeeds, it only stores the content for replay. Afterwards it skips content
     * equal to the last accepted content. Otherwise it closes the gate until lexiconListener
     * reports success, resets the local-engine parameters with grammar list call, and updates the
     * contact lexicon.
     */
    private void updateRecogniseContent(String content) {
        if (!isStartRecognized) {//语音识别未启动成功
            currentContent = content;
            return;
        }
        if (!TextUtils.isEmpty(lastContent) && lastContent.equals(content)) {
            return;
        }
        // 屏蔽因语法或词典未就绪而导致的失败
        isBuildGram = false;
        L.e(TAG, "content = " + content);
        mAsr.setParameter(SpeechConstant.PARAMS, null);
        mAsr.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);// 设置引擎类型
        mAsr.setParameter(ResourceUtil.ASR_RES_PATH, getResourcePath(context));
        mAsr.setParameter(ResourceUtil.GRM_BUILD_PATH, grmPath);
        mAsr.setParameter("grammar_list", "call");
        mAsr.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
        // The asynchronous outcome arrives in lexiconListener; the return code only says whether
        // the request was accepted.
        ret = mAsr.updateLexicon("contact", new String(content), lexiconListener);
        if (ret != ErrorCode.SUCCESS) {
            L.e(TAG, "\u66f4\u65b0\u8bcd\u5178\u5931\u8d25,\u9519\u8bef\u7801\uff1a" + ret);
        } else {
            lastContent = content;
        }
    }

    /**
     * Resolves the assets path of asr/common.jet, the single entry appended to the buffer.
     */
    private String getResourcePath(Context context) {
        StringBuffer tempBuffer = new StringBuffer();
        // 识别通用资源
        tempBuffer.append(ResourceUtil.generateResourcePath(context,
                ResourceUtil.RESOURCE_TYPE.assets, "asr/common.jet"));
        return tempBuffer.toString();
    }

    // 参数设置
    private boolean setParam() {
        // Every call first clears earlier parameters. The result is false only for the cloud
        // engine when no id is stored under grammar_abnf_id; the local branch always returns true.
        boolean result = true;

        mAsr.setParameter(SpeechConstant.PARAMS, null);
        mAsr.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);

        if ("cloud".equalsIgnoreCase(mEngineType)) {
            String cloudGrammar = mSharedPreferences.getString(KEY_GRAMMAR_ABNF_ID,
                    null);
            if (TextUtils.isEmpty(cloudGrammar)) {
                result = false;
            } else {
                mAsr.setParameter(SpeechConstant.RESULT_TYPE, mResultType);
                // 设置云端识别使用的语法id
                mAsr.setParameter(SpeechConstant.CLOUD_GRAMMAR, cloudGrammar);
            }
        } else {
            mAsr.setParameter(ResourceUtil.ASR_RES_PATH, getResourcePath(context));
            mAsr.setParameter(ResourceUtil.GRM_BUILD_PATH, grmPath);
            mAsr.setParameter(SpeechConstant.RESULT_TYPE, mResultType);

            mAsr.setParameter(SpeechConstant.LOCAL_GRAMMAR, "call");
        }
        return result;
    }

    // 销毁语音识别
    public void destroyRecognize() {
        // Cancels any running session before destroying the recognizer.
        if (null != mAsr) {
            // 退出时释放连接
            mAsr.cancel();
            mAsr.destroy();
        }
        if (mHandler != null) {
            // Message 3 quits the looper and ends the thread started by getInstance.
            mHandler.sendEmptyMessage(3);
        }
        isStartRecognized = false;
        // Lets the next getInstance build a fresh instance with a new looper thread.
        instance = null;
    }

    // 初始化监听器
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // On success, reads call.bnf and builds it as a BNF grammar for the current engine
            // type, reporting to grammarListener. It then marks init done and replays content that
            // came in early.
            L.e("", "SpeechRecognizer init() code = " + code);
            if (code == ErrorCode.SUCCESS) {
                mSharedPreferences = context.getSharedPreferences(
                        context.getPackageName(), Context.MODE_PRIVATE);
                String mLocalGrammar = FucUtil.readFile(context, "call.bnf", "utf-8");
                L.e(TAG, "" + mLocalGrammar);
                mAsr.setParameter(SpeechConstant.PARAMS, null);
                mAsr.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
                mAsr.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
                mAsr.setParameter(ResourceUtil.GRM_BUILD_PATH, grmPath);
                mAsr.setParameter(ResourceUtil.ASR_RES_PATH,
                        getResourcePath(context));
                ret = mAsr.buildGrammar(GRAMMAR_TYPE_BNF, mLocalGrammar,
                        grammarListener);
                if (ret != ErrorCode.SUCCESS) {
                    L.e("==", "\u8bed\u6cd5\u6784\u5efa\u5931\u8d25,\u9519\u8bef\u7801\uff1a" + ret);
                }
                // Set whatever buildGrammar returned, so later lexicon updates are applied
                // immediately.
                isStartRecognized = true;
                if (!TextUtils.isEmpty(currentContent)) {//语法先于语音识别启动
                    updataLexicon(currentContent);
                }
            }
        }
    };
    // 识别监听器
    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onError(SpeechError error) {
            L.e(TAG, "onError Code\uff1a" + error.getErrorCode());
            // Every error code, 20005 included, ends up only being logged.
            if (20005 == error.getErrorCode()) {
                return;
            }
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult results, boolean islast) {
            // Skips empty results. For json results it extracts the grammar text, strips carriage
            // returns, and posts a RecognizeWorks event unless DoubleUtils.isFastDoubleRecognize
            // flags the text. Any other result type posts nothing.
            if (null == results || TextUtils.isEmpty(results.getResultString())) {
                L.d(TAG, "recognizer result : null");
                return;
            }
            L.e(TAG, mEngineType + "=recognizer result\uff1a" + results.getResultString());//实时输出结果
            String text = "";
            if (mResultType.equals("json")) {
                text = JsonParser.parseGrammarResult(results.getResultString());
                if (!TextUtils.isEmpty(text)) {
                    text = text.replaceAll("\r", "");
                    if (!DoubleUtils.isFastDoubleRecognize(text)) {
                        EventBus.getDefault().post(new RecognizeWorks(text));
                    }
                }
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 语音识别的语法监听器：语法就绪标志
     */
    private GrammarListener grammarListener = new GrammarListener() {
        @Override
        public void onBuildFinish(String grammarId, SpeechError error) {
            // Set whether or not the build failed, so any finished build lets recogniseData accept
            // audio.
            isBuildGram = true;
            if (error == null) {
                L.e("==", "\u8bed\u6cd5\u6784\u5efa\u6210\u529f\uff1a" + grammarId);
            } else {
                L.e("==", "\u8bed\u6cd5\u6784\u5efa\u5931\u8d25,\u9519\u8bef\u7801\uff1a" + error.getErrorCode());
            }
        }
    };
    /**
     * 语音识别的词典监听器：词典就绪标志
     */
    private LexiconListener lexiconListener = new LexiconListener() {
        @Override
        public void onLexiconUpdated(String lexiconId, SpeechError error) {
            if (error == null) {
                // Only a successful update reopens the gate that updateRecogniseContent closed.
                // After a failure, audio keeps being dropped until a later success or a grammar
                // build.
                isBuildGram = true;
                L.e(TAG, "\u8bcd\u5178\u66f4\u65b0\u6210\u529f");
            } else {
                L.e(TAG, "\u8bcd\u5178\u66f4\u65b0\u5931\u8d25,\u9519\u8bef\u7801\uff1a" + error.getErrorCode());
            }
        }
    };

    /**
     * Message 1 carries the raw chunk to recogniseData on the looper thread.
     */
    private void sendRecogniseMsg(byte[] data) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = data;
        // Hands the chunk to the looper thread; the chunk is dropped if its handler does not exist yet.
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onGetVoiceData(byte[] data) {
        // Callback from the PcmBuffer that received this object in the constructor.
        sendRecogniseMsg(data);
    }

    @Override
    public void run() {
        // Looper.prepare must come before the no-argument Handler, which binds to this thread's
        // looper. The thread then loops until message 3, so messages 1 and 2 are handled one at a
        // time in arrival order.
        Looper.prepare();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        byte[] data = (byte[]) msg.obj;
                        recogniseData(data);
                        break;
                    case 2:
                        String content = (String) msg.obj;
                        updateRecogniseContent(content);
                        break;
                    case 3:
                        Looper.myLooper().quit();
                        break;
                }
            }
        };
        Looper.loop();
    }
}
