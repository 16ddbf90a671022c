package com.meituan.android.memoryleakmonitor;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.meituan.android.nativeleak.NativeLeakMessage;
import com.meituan.android.nativeleak.NativeMemoryHeapAnalysis;
import com.meituan.android.nativeleak.NativeMemoryLeakWatcher;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.FileUtils;
import com.sankuai.common.utils.ServiceForegroundHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import shark.AndroidMetadataExtractor;
import shark.AndroidObjectInspectors;
import shark.AndroidReferenceMatchers;
import shark.ApplicationLeak;
import shark.HeapAnalysis;
import shark.HeapAnalysisFailure;
import shark.HeapAnalysisSuccess;
import shark.HeapAnalyzer;
import shark.IgnoredReferenceMatcher;
import shark.KeyedWeakReferenceFinder;
import shark.LeakTraceObject;
import shark.LibraryLeakReferenceMatcher;
import shark.OnAnalysisProgressListener;
import shark.ProguardMapping;
import shark.ProguardMappingReader;
import shark.ReferenceMatcher;

public class AnalyzeService extends IntentService {

  /**
   * Result codes used by both analyses: the native path answers with these same two codes, and
   * each starter's receiver acts only on the success code.
   */
  public static final int heapAnalysisSuccessCode = 1001;
  public static final int heapAnalysisFailureCode = 1002;

  /**
   * Bundle keys for the three result lists. Entry i of each list describes the same leak: the
   * leaking class name, the full report text and the watch key.
   */
  public static final String leakStackListKey = "leakStackList";
  public static final String leakObjListKey = "leakObjList";
  public static final String leakKeyListKey = "leakKeyList";

  public static final String leakReportHeader =
      "References underlined with \"~~~\" are likely causes.\n";
  public static final String resultFileName = "result.txt";

  /**
   * Action and extra names shared by the starters and onHandleIntent. Both sides must use the same
   * constant, or the read returns null (or -1 for the build number).
   */
  private static final String heapAnalysisAction =
      "com.meituan.android.memoryleakmonitor.analyzer.action.heap_analysis";
  private static final String nativeAnalysisAction =
      "com.meituan.android.memoryleakmonitor.analyzer.action.native_analysis";
  private static final String resultReceiverExtra =
      "com.meituan.android.memoryleakmonitor.analyzer.extra.result_receiver";
  private static final String hprofFileExtra =
      "com.meituan.android.memoryleakmonitor.analyzer.extra.hprof_file";
  private static final String refKeysExtra =
      "com.meituan.android.memoryleakmonitor.analyzer.extra.ref_keys";
  private static final String refNamesExtra =
      "com.meituan.android.memoryleakmonitor.analyzer.extra.ref_names";
  private static final String buildNumExtra =
      "com.meituan.android.memoryleakmonitor.analyzer.extra.build_num";

  /**
   * nativeMallocDirExtra carries the message's threadName, which analyzeNativeDump uses as the
   * directory that the result file is written into.
   */
  private static final String nativeMallocDirExtra =
      "com.meituan.android.memoryleakmonitor.analyzer.action.native_malloc_dir";
  private static final String nativeMallocExtra =
      "com.meituan.android.memoryleakmonitor.analyzer.action.native_malloc";
  private static final String nativeMapsExtra =
      "com.meituan.android.memoryleakmonitor.analyzer.action.native_maps";
  /**
   * Bundle key under which the native result file's path is sent back to the starter.
   */
  private static final String soMallocKeysExtra =
      "com.meituan.android.memoryleakmonitor.analyzer.extra.so_malloc_keys";

  /**
   * Heap analyses run on this executor instead of the IntentService worker thread, so
   * onHandleIntent returns without waiting for a heap analysis to finish.
   */
  private ExecutorService heapAnalysisExecutor = Jarvis.newExecutorService("heapAnalyseService");

  public AnalyzeService() {
    super("AnalyzeService");
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
    // Foreground status is requested on every start, before the base class queues the intent for
    // onHandleIntent.
    ServiceForegroundHelper.startForeground(this);
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Sends heapAnalysisFailureCode when analysis fails or when no leak has a trace, and
   * heapAnalysisSuccessCode with the three parallel lists otherwise. When the leak list is null or
   * empty, heapAnalysisFailureCode is sent as well. The dump file is deleted after analyze returns,
   * whatever the result.
   */
  private void analyzeHeapDump(final String hprofFile,
          final ResultReceiver receiver,
          final long buildNum) {
    Log.d("startActionHeapAnalysisByShark hprofFile " + hprofFile + " buildNum " + buildNum);
    // The progress listener only logs each analysis step.
    HeapAnalyzer heapAnalyzer = new HeapAnalyzer(new OnAnalysisProgressListener() {
      @Override
      public void onAnalysisProgress(Step step) {
        Log.d("onAnalysisProgress " + step);
      }
    });
    ProguardMapping proguardMapping = null;
    // Only a positive build number triggers a mapping download, and startHeapAnalysis passes -1,
    // which skips it. If the fetch returns null, the ByteArrayInputStream constructor throws. That
    // exception, or any read error, is caught and leaves the mapping null, so the analysis still
    // runs.
    if (buildNum > 0) {
      try {
        ByteArrayInputStream inputStream =
                new ByteArrayInputStream(fetchProguardMapping(buildNum));
        proguardMapping = new ProguardMappingReader(inputStream).readProguardMapping();
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    Log.d("startActionHeapAnalysisByShark proguardMapping " + proguardMapping);
    long startAnalyzer = SystemClock.elapsedRealtime();
    File heapFile = new File(hprofFile);
    // The false argument turns off retained-size computation. The matchers passed in are the app
    // defaults with library leaks converted by ignoreLibraryMatchers.
    HeapAnalysis heapAnalysis = heapAnalyzer.analyze(heapFile, KeyedWeakReferenceFinder.INSTANCE,
        ignoreLibraryMatchers(AndroidReferenceMatchers.Companion.getAppDefaults()), false, AndroidObjectInspectors.Companion.getAppDefaults(),
        AndroidMetadataExtractor.INSTANCE, proguardMapping);
    Log.d("heapAnalyzer.analyze cost " + (SystemClock.elapsedRealtime() - startAnalyzer));
    if (heapAnalysis instanceof HeapAnalysisFailure) {
      Log.d("heapAnalyzer.analyze failed");
      receiver.send(AnalyzeService.heapAnalysisFailureCode, null);
    } else if (heapAnalysis instanceof HeapAnalysisSuccess) {
      HeapAnalysisSuccess heapAnalysisSuccess = (HeapAnalysisSuccess) heapAnalysis;
      if (heapAnalysisSuccess.getApplicationLeaks() != null) {
        Log.d("heapAnalyzer.analyze Success " + heapAnalysisSuccess.getApplicationLeaks().size());
        if (heapAnalysisSuccess.getApplicationLeaks().size() > 0) {
          // The lists are presized to the leak count. Leaks with no trace are skipped, so the
          // lists can end up shorter than that count.
          ArrayList<String> activityClasses =
                  new ArrayList<>(heapAnalysisSuccess.getApplicationLeaks().size());
          ArrayList<String> heapDetailReports =
                  new ArrayList<>(heapAnalysisSuccess.getApplicationLeaks().size());
          ArrayList<String> keys = new ArrayList<>(heapAnalysisSuccess.getApplicationLeaks().size());
          for (ApplicationLeak leak : heapAnalysisSuccess.getApplicationLeaks()) {
            if (leak.getLeakTraces() != null && leak.getLeakTraces().size() > 0) {
              // Only the first trace of each leak supplies the class name and key. The report text
              // below is the whole leak, with all of its traces.
              LeakTraceObject leakTraceObject = leak.getLeakTraces().get(0).getLeakingObject();
              activityClasses.add(leakTraceObject.getClassName());
              String key = "";
              // The watch key is read from the leaking object's "key = ..." label.
              if (leakTraceObject.getLabels() != null && leakTraceObject.getLabels().size() > 0) {
                for (String s : leakTraceObject.getLabels()) {
                  if (s.contains("key = ")) {
                    // The key is everything after the marker: a label "key = 42" gives "42". If
                    // several labels match, the last one wins. With no match the key stays empty
                    // but is still added, so the three lists stay aligned.
                    key = s.substring(s.indexOf("key = ") + "key = ".length());
                  }
                }
              }
              keys.add(key);
              heapDetailReports.add(leakReportHeader + leak.toString());
            }
          }
          // The three lists are always filled together, so this check is true exactly when at
          // least one leak had a trace.
          if (activityClasses.size() == heapDetailReports.size() && activityClasses.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(leakObjListKey, activityClasses);
            bundle.putStringArrayList(leakStackListKey, heapDetailReports);
            bundle.putStringArrayList(leakKeyListKey, keys);
            receiver.send(AnalyzeService.heapAnalysisSuccessCode, bundle);
          } else {
            receiver.send(AnalyzeService.heapAnalysisFailureCode, null);
          }
        } else {
          receiver.send(AnalyzeService.heapAnalysisFailureCode, null);
        }
      } else {
        receiver.send(AnalyzeService.heapAnalysisFailureCode, null);
      }
    }
    try {
      // The delete runs after the result has been sent, for success and failure alike, and a false
      // return is ignored.
      heapFile.delete();
    } catch (Throwable throwable) {

    }
  }

  // Library leak matchers are turned into ignored references so they are not reported.
  private static List<ReferenceMatcher> ignoreLibraryMatchers(
      List<ReferenceMatcher> referenceMatchers) {
    // A null or empty list is returned unchanged.
    if (referenceMatchers == null || referenceMatchers.size() <= 0) {
      return referenceMatchers;
    }
    List<ReferenceMatcher> ignoreMatchers = new ArrayList<>();
    for (ReferenceMatcher matcher : referenceMatchers) {
      if (matcher instanceof LibraryLeakReferenceMatcher) {
        // Only the pattern is carried over into the ignored matcher. Other matchers pass through
        // unchanged, and the original order is kept.
        ignoreMatchers.add(new IgnoredReferenceMatcher(matcher.getPattern()));
      } else {
        ignoreMatchers.add(matcher);
      }
    }
    return ignoreMatchers;
  }

  public static void startHeapAnalysis(Context context, String dumpHprofPath, ArrayList<String> keys,
                                       ArrayList<String> names) {
    // A build number of -1 means no mapping is fetched for this analysis.
    startHeapAnalysisWithBuild(context, dumpHprofPath, keys, names, -1);
  }

  public static void startHeapAnalysisWithBuild(Context context, String dumpHprofPath,
                                                ArrayList<String> keys, ArrayList<String> names, long buildNum) {
    Log.d("startActionHeapAnalysis hprofFile " + dumpHprofPath);
    Intent intent = new Intent(context, AnalyzeService.class);
    intent.setAction(heapAnalysisAction);
    intent.putExtra(hprofFileExtra, dumpHprofPath);
    intent.putStringArrayListExtra(refKeysExtra, keys);
    intent.putStringArrayListExtra(refNamesExtra, names);
    intent.putExtra(buildNumExtra, buildNum);
    // Every result, success or failure, first resets the watcher's analyze state. On success each
    // leak is rebuilt from the three lists and reported as one LeakInfo. If any list is missing,
    // nothing is reported.
    intent.putExtra(resultReceiverExtra, new ResultReceiver(null) {
      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        ActivityRefWatcher.getInstance().resetAnalyzeState();
        if (AnalyzeService.heapAnalysisSuccessCode == resultCode) {
          ArrayList<String> leakKeyList = resultData.getStringArrayList(leakKeyListKey);
          ArrayList<String> leakObjList = resultData.getStringArrayList(leakObjListKey);
          ArrayList<String> leakStackList = resultData.getStringArrayList(leakStackListKey);
          if (leakKeyList == null || leakObjList == null || leakStackList == null) {
            return;
          }
          // All three lists are indexed by leakObjList's size, because the sender fills them in
          // step.
          for (int i = 0; i < leakObjList.size(); i++) {
            String key = leakKeyList.get(i);
            String object = leakObjList.get(i);
            String detail = leakStackList.get(i);
            LeakInfo leakInfo = new LeakInfo(key, object, detail);
            ActivityRefWatcher.getInstance().reportLeak(leakInfo);
          }
        }
      }
    });
    ServiceForegroundHelper.startService(context, intent);
  }

  public static void startNativeAnalysis(final Context context,
          final String mallocPath,
          final String mapsPath,
          final NativeLeakMessage message) {
    Log.d("startParseNativeAnalysis mallocFile " + mallocPath);
    Intent intent = new Intent(context, AnalyzeService.class);
    intent.setAction(nativeAnalysisAction);
    // The message's threadName becomes the directory in which the result file is written.
    intent.putExtra(nativeMallocDirExtra, message.threadName);
    intent.putExtra(nativeMallocExtra, mallocPath);
    intent.putExtra(nativeMapsExtra, mapsPath);
    // On success the result file path is stored in message.versionName before the message is
    // handed to NativeMemoryLeakWatcher. A failure code is dropped without action.
    intent.putExtra(resultReceiverExtra, new ResultReceiver(null) {
      @Override
      protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (AnalyzeService.heapAnalysisSuccessCode == resultCode) {
          message.versionName = resultData.getString(soMallocKeysExtra, "");
          NativeMemoryLeakWatcher.getInstance().handleLeakMessage(message);
        }
      }
    });
    ServiceForegroundHelper.startService(context, intent);
  }

  /**
   * Runs directly on the IntentService worker thread. It parses the maps file into models and
   * attributes the parsed malloc records to them, giving a byte total per key. Only when that map
   * is non-empty does it build a summary, write it to the result file and send the path back. A
   * null or empty map sends the failure code instead.
   */
  private void analyzeNativeDump(final String threadName, final String mallocPath,
                                 final String mapsPath,
                                 final ResultReceiver receiver) {
    Log.d("start nativeAnalysis");
    List<NativeMemoryHeapAnalysis.MapsModel> mapsModels =
            NativeMemoryHeapAnalysis.generateMapsModels(mapsPath);
    Map<String, Long> soMallocs =
            NativeMemoryHeapAnalysis.buildSoMemoryMap(NativeMemoryHeapAnalysis.parseMalloc(mallocPath),
                    mapsModels, false);
    if (soMallocs != null && soMallocs.size() > 0) {
      Log.d("nativeAnalysis success");
      NativeLeakMessage message = new NativeLeakMessage(true);
      // The category summary is built only on API level 24 (N) and up. Below that, the message has
      // no memory map.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        message.setMemoryMap(NativeMemoryHeapAnalysis.buildCategorySummary(mapsPath));
      }
      ArrayList<String> mallocKeys = new ArrayList<>();
      ArrayList<Integer> memories = new ArrayList<>();
      for (Map.Entry<String, Long> entry : soMallocs.entrySet()) {
        mallocKeys.add(entry.getKey());
        // Bytes are converted to whole KiB by truncating division, so 5000 bytes become 4.
        // mallocKeys and memories stay index-aligned.
        memories.add((int) (entry.getValue() / 1024));
      }
      message.fillSummary(mallocKeys, memories);
      // The result path is threadName, then the platform separator, then result.txt.
      String result = threadName + File.separator + AnalyzeService.resultFileName;
      FileUtils.writeFile(result, message.toString(), false);
      Bundle bundle = new Bundle();
      bundle.putString(soMallocKeysExtra, result);
      receiver.send(AnalyzeService.heapAnalysisSuccessCode, bundle);
    } else {
      Log.d("nativeAnalysis failed");
      receiver.send(AnalyzeService.heapAnalysisFailureCode, null);
    }
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // IntentService handles intents one at a time on its worker thread. A null intent or an
    // unknown action does nothing.
    Log.d("HeapAnalysis start pid:" + android.os.Process.myPid());
    if (intent != null) {
      final String action = intent.getAction();
      if (heapAnalysisAction.equals(action)) {
        final String hprofFile = intent.getStringExtra(hprofFileExtra);
        final ResultReceiver receiver = intent.getParcelableExtra(resultReceiverExtra);
        // The -1 default matches startHeapAnalysis, so a missing build number also skips the
        // mapping fetch.
        final long buildNumber = intent.getLongExtra(buildNumExtra, -1);
        // Only the heap action is handed to the executor. A throwable from it sends a failure
        // result and deletes the dump.
        heapAnalysisExecutor.execute(new Runnable() {
          @Override
          public void run() {
            try {
              analyzeHeapDump(hprofFile, receiver, buildNumber);
            } catch (Throwable e) {
              // The inner catch swallows any failure of the send or the delete, so an error here
              // never escapes the executor task.
              try {
                receiver.send(AnalyzeService.heapAnalysisFailureCode, null);
                new File(hprofFile).delete();
              } catch (Throwable ignored) {

              }
            }
          }
        });
      } else if (nativeAnalysisAction.equals(action)) {
        String threadName = intent.getStringExtra(nativeMallocDirExtra);
        String mallocPath = intent.getStringExtra(nativeMallocExtra);
        String mapsPath = intent.getStringExtra(nativeMapsExtra);
        ResultReceiver receiver = intent.getParcelableExtra(resultReceiverExtra);
        // Native analysis runs inline, so any later intent waits until it finishes.
        analyzeNativeDump(threadName, mallocPath, mapsPath, receiver);
      }
    }
  }

  /**
   * Returns the mapping bytes for this app's package and build, or the null that HpxUtils gives on
   * failure.
   */
  private byte[] fetchProguardMapping(long buildNum) {
    return HpxUtils.fetchProguardMappingBytes(getPackageName(), buildNum);
  }
}
