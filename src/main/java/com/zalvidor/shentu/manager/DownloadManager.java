/*
 * Runs the launcher's update sequence as one shared state machine keyed by downloadStep:
 * preDownload picks the URL, getFileDownPath picks the local target, and the DownloadUtil listener
 * routes the result to that step's success or failure handler. Handlers can advance through
 * setDownloadStep, which starts the next download at once. They can also retry the same step with
 * fileDownCount as the next URL index, fall back to a cached file, or stop at a dialog that
 * re-enters through setDownloadStep(), setDownloadNextStep or continueNext. Resource phases fetch
 * catalogs, build diff lists, then fetch one file per call until FINISH enters the game.
 */
package com.zalvidor.shentu.manager;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import com.tencent.bugly.crashreport.CrashReport;
import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.Constants.AlertDialogType;
import com.zalvidor.shentu.constants.Constants.DownloadStep;
import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.Config;
import com.zalvidor.shentu.db.ExtraFileData;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.OfficialFileData;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.db.UserFileData;
import com.zalvidor.shentu.eventbus.ChangeFragmentEvent;
import com.zalvidor.shentu.model.STError;
import com.zalvidor.shentu.model.Server;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.util.DownloadUtil;
import com.zalvidor.shentu.util.FileUtil;
import com.zalvidor.shentu.util.Tools;
import com.zalvidor.shentu.util.UnzipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Per-step state lives in instance fields instead of being passed along, so handlers depend on the
 * order in which fields are set. The listener fills serverFileSize and downFileSize before
 * downloadSuccess runs, and preDownload fills url, downFileMD5 and xmlListFileSize before the
 * request starts.
 */
public class DownloadManager {
    /**
     * 单例对象
     */
    private static DownloadManager instance;

    /**
     * MainActivity
     */
    public MainActivity mainActivity = null;

    /**
     * 下载步骤
     */
    private DownloadStep downloadStep = DownloadStep.NULL;           // 当前的下载步骤

    /**
     * 下载大小相关
     */
    private long alreadyDownSize = 0;           // 目录正在下载时该变量用以保存已下载资源大小
    /**
     * Set only after the extra or user catalog has been read, as the sum of the pending diff-list
     * sizes; updateDownProcess divides by it to get the overall percentage.
     */
    private long sumSize = 0;                   // 总共需要下载的资源大小
    /**
     * Lets updateDownProcess turn the cumulative byte count reported for one file into a delta; it
     * is reset to 0 after each accepted file so the next file's first callback is counted in full.
     */
    private long lastDownSize = 0;              // 当前文件上次回调时的已下载大小
    /**
     * Size reported by onSuccess for the last finished download; the so checks and dealDownFile
     * compare it with the local and catalog sizes.
     */
    private long serverFileSize;                // 服务器文件大小
    /**
     * Local file length, read only in the two-argument doDownload listener; the AGENT_LIST and
     * OEMSERVERLIST paths leave it unchanged, and their success handlers do not read it.
     */
    private long downFileSize;                  // 下载文件大小
    /**
     * Expected size of the current diff-list entry, read in preDownload and handed to dealDownFile
     * after the file arrives.
     */
    private long xmlListFileSize;               // 目录文件(即xml文件列表)中记录的文件大小

    /**
     * 游戏基础资源下载
     */
    private OfficialFileData officialFileData = new OfficialFileData();  // 基础资源需要的数据
    private File officialDetailFile;                                    // 基础资源下载时的本地目录文件句柄
    /**
     * Set true only when an official file fails its check and another URL is left, so the
     * refetched official catalog goes straight to OFFICIAL_FILES; it is cleared again once those
     * retries run out.
     */
    private boolean notDownExtraFileListTxt = false;                    // 标志变量(下载基础资源检验失败时, 是否需要下载代理目录文件)

    /**
     * 游戏代理资源下载
     */
    private ExtraFileData extraFileData = new ExtraFileData();           // 代理资源需要的数据
    /**
     * Kept after the extra catalog is parsed; once the extra diff list is empty, preDownload
     * copies it to extraFileData.getPath().
     */
    private File extraDetailFile;                                        // 代理资源下载时的本地目录文件句柄

    /**
     * 用户游戏资源下载
     */
    private UserFileData userFileData = new UserFileData();              // 用户资源需要的数据
    /**
     * Kept after the user catalog is parsed; once the user diff list is empty, preDownload copies
     * it to userFileData.getPath().
     */
    private File userDetailFile;                                         // 用户资源下载时的本地目录文件句柄

    /**
     * 文件下载
     */
    private String url = "";                    // 文件下载链接
    /**
     * Taken from the URL before the timestamp query is appended, so the name shown in the progress
     * dialog and passed to installApp carries no query string.
     */
    private String downFileName;
    /**
     * The file the current success handler reads; it is either the fresh download or a cached copy
     * that a failure handler passed to downloadSuccess.
     */
    private File downSuccessFile;
    /**
     * downloadFailure raises it before the step's failure handler runs, so with N URLs the indices
     * 0 to N-1 are tried and the handler sees N after the last one. Success handlers reset it to
     * 0, and downloadFailure does too when it shows an error.
     */
    private int fileDownCount;                  // 文件下载失败次数(同时用作下载链接序号)
    /**
     * True for a network download. A cache fallback sets it false before calling downloadSuccess,
     * telling the success handler not to write the cache back and, for the client and so version
     * steps, to ask whether to continue.
     */
    private boolean saveCacheFile;              // 备份缓存文件标志
    /**
     * Expected MD5 of the current diff-list entry, set in preDownload for the three file steps and
     * handed to dealDownFile.
     */
    private String downFileMD5 = "";            // 文件md5值

    /**
     * 本地资源包解压
     */
    private ArrayList<String> assetsZipFiles = new ArrayList<>();  // 游戏初始资源zip解压文件列表

    /**
     * 构造函数
     */
    private DownloadManager() {
        // A new instance starts at URL index 0 and treats results as network downloads until a
        // cache fallback clears saveCacheFile.
        fileDownCount = 0;
        saveCacheFile = true;
    }

    /**
     * 获取本对象
     */
    public static DownloadManager getInstance() {
        // Created lazily on first call, without synchronization; after destory the next call
        // builds a fresh instance with step NULL and empty data objects.
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * 销毁本对象
     */
    public void destory() {
        // Only drops the static reference; a reference already held elsewhere keeps its state and
        // its activity.
        instance = null;
    }

    /**
     * 设置当前的Activity
     */
    public void setActivity(Activity activity) {
        // The cast throws ClassCastException unless activity is a MainActivity. This must be set
        // before any download step, because handlers call mainActivity directly.
        mainActivity = (MainActivity) activity;
    }

    /**
     * 将与下载进度相关的数据初始化为0
     */
    private void initDownSize() {
        // Called whenever a catalog is processed, so progress for the new batch starts again from
        // zero.
        lastDownSize = 0;
        alreadyDownSize = 0;
        sumSize = 0;
    }

    /**
     * 获取文件下载的文件路径
     */
    private String getFileDownPath() {
        String filePath = "";

        // Small list files go under the writable path's temp folder and are fetched fresh each
        // run; steps not listed here, such as FINISH, give an empty string.
        if (downloadStep == DownloadStep.CLIENT_VERSION) {                                             // 下载ClientVersion.xml
            filePath = MainApplication.getInstance().getWritablePath() + "/temp/ClientVersion.xml";
        } else if (downloadStep == DownloadStep.APP) {                                                 // 下载游戏版本
            filePath = MainApplication.getInstance().getWritablePath() + "/temp/shentu3d.apk";
        } else if (downloadStep == DownloadStep.NATIVE_SO_VERSION) {                                   // 下载游戏(游戏资源)so版本
            filePath = MainApplication.getInstance().getWritablePath() + "/temp/SoVersion.xml";
        } else if (downloadStep == DownloadStep.NATIVE_SO) {                                           // 下载游戏(游戏资源)so
            filePath = SoInfo.getInstance().getSoCachePath();
        } else if (downloadStep == DownloadStep.AGENT_LIST) {                                          // 下载运营游戏列表
            filePath = MainApplication.getInstance().getWritablePath() + "/temp/" + "AgentList2.xml";
        } else if (downloadStep == DownloadStep.OEMSERVERLIST) {                                       // 下载oem服务器列表
            filePath = MainApplication.getInstance().getWritablePath() + "/temp/" + "OemServerList.xml";
        }else if (downloadStep == DownloadStep.UPDATEINFO) {                                           // 下载updateinfo.xml
            filePath = MainApplication.getInstance().getWritablePath() + "/temp/" + "UpdateInfo.xml";
        } else if (downloadStep == DownloadStep.OFFICIAL_CATALOG) {                                    // 下载基础资源列表
            filePath = MainApplication.getInstance().getWritablePath() + "/temp/" + "full.txt";
        } else if (downloadStep == DownloadStep.OFFICIAL_FILES) {                                      // 下载基础资源
            // For the file steps the target is the current diff entry's relative path under the
            // writable root; doDownload checks that it stays inside that root before creating it.
            filePath = MainApplication.getInstance().getWritablePath() + officialFileData.getDiffFilePath();
        } else if (downloadStep == DownloadStep.EXTRA_CATALOG) {                                       // 下载代理资源列表
            filePath = MainApplication.getInstance().getWritablePath() + "/temp/" + "filelist.txt";
        } else if (downloadStep == DownloadStep.EXTRA_FILES) {                                         // 下载代理资源
            filePath = MainApplication.getInstance().getWritablePath() + extraFileData.getDiffFilePath();
        } else if (downloadStep == DownloadStep.USER_CATALOG) {                                        // 下载用户资源列表
            // The user catalog goes in a user subfolder because the extra catalog uses the same
            // name, filelist.txt, in temp.
            filePath = MainApplication.getInstance().getWritablePath() + "/temp/user/" + "filelist.txt";
        } else if (downloadStep == DownloadStep.USER_FILES) {                                          // 下载用户资源
            filePath = MainApplication.getInstance().getWritablePath() + userFileData.getDiffFilePath();
        } else if (downloadStep == DownloadStep.TEST_SO_VERSION) {                                     // 下载体验服so版本
            filePath = MainApplication.getInstance().getWritablePath() + "/temp/" + "TestSoVersion.xml";
        } else if (downloadStep == DownloadStep.TEST_SO) {                                             // 下载体验服so
            filePath = TestSoInfo.getInstance().getSoPath();
        }

        return filePath;
    }

    /**
     * 判断文件路径是否位于可写目录之内
     */
    private boolean isInsideWritablePath(String filePath) {
        // Compares canonical forms, which resolve '..' segments and symbolic links, so a diff
        // entry such as /../x is rejected. An empty writable path falls back to the filesystem
        // root.
        String base = MainApplication.getInstance().getWritablePath();
        try {
            String basePath = new File(base.isEmpty() ? File.separator : base).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The added separator stops a sibling such as /a/bc from matching a base of /a/b; the
            // base directory itself also fails, since its canonical form has no trailing
            // separator.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            Tools.printExceptionInfo(e);
            return false;
        }
    }

    /**
     * 更新下载进度框进度
     * @param taskName  : 下载进度框标题
     * @param stage     : 更新的资源类型
     * @param downSize  : 下载的文件已下载的大小
     * @param totalSize : 下载文件的总大小
     */
    private void updateDownProcess(String taskName, String stage, long downSize, long totalSize) {
        // Callbacks report cumulative bytes for the current file, so subtracting lastDownSize adds
        // only the new bytes: with lastDownSize 400 and downSize 1000, alreadyDownSize grows by
        // 600.
        alreadyDownSize = alreadyDownSize + downSize - lastDownSize;
        int percent;
        int totalPercent;

        // Example: downSize 250 of totalSize 1000 gives 25. With totalSize 0 the double division
        // gives NaN when downSize is also 0, which casts to 0. Otherwise it gives infinity, which
        // casts to Integer.MAX_VALUE and is clamped to 100.
        percent = (int) Math.floor((double)downSize * 100 / (double)totalSize);
        if (percent <= 0) percent = 0;
        if (percent > 100) percent = 100;

        // Overall percentage for the whole batch: alreadyDownSize 2,500,000 of sumSize 5,000,000
        // gives 50.
        totalPercent = (int) Math.floor((double) (alreadyDownSize) * 100 / (double)sumSize);
        if (totalPercent <= 0) totalPercent = 0;
        if (totalPercent > 100) totalPercent = 100;

        // These steps show only the single-file percent in the app dialog; lastDownSize is updated
        // only in the resource branch below.
        if (downloadStep == DownloadStep.APP
            || downloadStep == DownloadStep.NATIVE_SO || downloadStep == DownloadStep.TEST_SO) {
            mainActivity.updateDownloadAppDialog(percent);
        } else {
            mainActivity.updateDownloadResourceDialog(taskName, downFileName, percent, stage, "进度:", totalPercent);
            lastDownSize = downSize;
        }
    }

    /**
     * 文件下载进度回调
     */
    private void downloadProcess(long downSize, long totalSize) {
        // Only steps with a progress dialog forward callbacks, so catalog and list steps ignore
        // progress. USER_FILES and APP reuse the extra-resource stage label.
        if (downloadStep == DownloadStep.NATIVE_SO) {
            updateDownProcess("正在下载差异列表", "更新阶段：" + "so文件", downSize, totalSize);
        } else if (downloadStep == DownloadStep.OFFICIAL_FILES) {
            updateDownProcess("正在根据差异列表下载文件", "更新阶段：" + "更新官方资料", downSize, totalSize);
        } else if (downloadStep == DownloadStep.EXTRA_FILES) {
            updateDownProcess("正在根据差异列表下载文件", "更新阶段：" + "更新代理资料", downSize, totalSize);
        } else if (downloadStep == DownloadStep.USER_FILES) {
            updateDownProcess("正在根据差异列表下载文件", "更新阶段：" + "更新代理资料", downSize, totalSize);
        } else if (downloadStep == DownloadStep.APP) {
            updateDownProcess("正在根据差异列表下载文件", "更新阶段：" + "更新代理资料", downSize, totalSize);
        } else if (downloadStep == DownloadStep.TEST_SO) {
            updateDownProcess("正在下载差异列表", "更新阶段：" + "so文件", downSize, totalSize);
        }
    }

    /**
     * 文件下载结束回调
     */
    private void downloadSuccess(File f) {
        // Stored before dispatch because every handler reads the file from this field rather than
        // from a parameter; cache fallbacks also enter here with the cached file.
        downSuccessFile = f;

        if (downloadStep == DownloadStep.CLIENT_VERSION) {
            downloadClientVersionSuccess();
        } else if (downloadStep == DownloadStep.APP) {
            downloadAppSuccess();
        } else if (downloadStep == DownloadStep.NATIVE_SO_VERSION) {
            downloadSoVersionSuccess();
        } else if (downloadStep == DownloadStep.NATIVE_SO) {
            downloadSoSuccess();
        } else if (downloadStep == DownloadStep.AGENT_LIST) {
            downloadAgentListSuccess();
        } else if (downloadStep == DownloadStep.OEMSERVERLIST) {
            downloadOEMServerListSuccess();
        } else if (downloadStep == DownloadStep.UPDATEINFO) {
            downloadUpdateInfoSuccess();
        } else if (downloadStep == DownloadStep.OFFICIAL_CATALOG) {
            downloadOfficialFullTxtSuccess();
        } else if (downloadStep == DownloadStep.OFFICIAL_FILES) {
            downloadOfficialFileSuccess();
        } else if (downloadStep == DownloadStep.EXTRA_CATALOG) {
            downloadExtraFileListTxtSuccess();
        } else if (downloadStep == DownloadStep.EXTRA_FILES) {
            downloadExtraFileSuccess();
        } else if (downloadStep == DownloadStep.USER_CATALOG) {
            downloadUserFileListTxtSuccess();
        } else if (downloadStep == DownloadStep.USER_FILES) {
            downloadUserFileSuccess();
        } else if (downloadStep == DownloadStep.TEST_SO_VERSION) {
            downloadTestSoVersionSuccess();
        } else if (downloadStep == DownloadStep.TEST_SO) {
            downloadTestSoSuccess();
        }
    }

    /**
     * 文件下载失败回调
     */
    private void downloadFailure(String failedUrl, String reason) {
        // Counting first lets each failure handler compare the raised count with its URL total to
        // decide between retrying and giving up.
        fileDownCount++;
        ErrorCode err = ErrorCode.NULL;

        // A handler that returns NULL has already dealt with the failure, usually by starting the
        // next URL or loading a cache file, before the report below is sent.
        if (downloadStep == DownloadStep.CLIENT_VERSION) {
            err = downloadClientVersionFailure();
        } else if (downloadStep == DownloadStep.APP) {
            err = downloadAppFailure();
        } else if (downloadStep == DownloadStep.NATIVE_SO_VERSION) {
            err = downloadSoVersionFailure();
        } else if (downloadStep == DownloadStep.NATIVE_SO) {
            err = downloadSoFailure();
        } else if (downloadStep == DownloadStep.AGENT_LIST) {
            err = downloadAgentListFailure();
        } else if (downloadStep == DownloadStep.OEMSERVERLIST) {
            err = downloadOEMServerListFailure();
        } else if (downloadStep == DownloadStep.UPDATEINFO) {
            err = downloadUpdateInfoFailure();
        } else if (downloadStep == DownloadStep.OFFICIAL_CATALOG) {
            err = downloadOfficialFullTxtFailure();
        } else if (downloadStep == DownloadStep.OFFICIAL_FILES) {
            err = downloadOfficialFileFailure();
        } else if (downloadStep == DownloadStep.EXTRA_CATALOG) {
            err = downloadExtraFileListTxtFailure();
        } else if (downloadStep == DownloadStep.EXTRA_FILES) {
            err = downloadExtraFileFailure();
        } else if (downloadStep == DownloadStep.USER_CATALOG) {
            err = downloadUserFileListTxtFailure();
        } else if (downloadStep == DownloadStep.USER_FILES) {
            err = downloadUserFileFailure();
        } else if (downloadStep == DownloadStep.TEST_SO_VERSION) {
            err = downloadTestSoVersionFailure();
        } else if (downloadStep == DownloadStep.TEST_SO) {
            err = downloadTestSoFailure();
        }

        // The number shown to the user is the ErrorCode ordinal, so reordering that enum changes
        // the codes users see.
        String strError = new STError().getTip(err) + ", 错误码:" + err.ordinal() + ".";
        // The delay hint is added only when the network is usable and sNetworkDalay is above 300.
        if (!GlobalStatus.sNetworkCanUse) {
            strError += " 当前网络不可用, 请检查您的网络设置"; // 网络不可用
        } else if (GlobalStatus.sNetworkDalay > 300) {
            strError += " 当前网络延迟较大, 请检查您的网络设置";
        }

        // Missing agent or group IDs are reported as the literal NULL, so those report fields are
        // never empty.
        String subType = String.valueOf(err.ordinal());
        String agent = OEMServerList.getInstance().getMapInfo("agentid");
        if (agent == null || agent.isEmpty()) agent = "NULL";
        String group = OEMServerList.getInstance().getMapInfo("groupid");
        if (group == null || group.isEmpty()) group = "NULL";
        String serverId = String.valueOf(GlobalStatus.sServerID);
        Tools.log("subType = " + subType + " agent = " + agent + " group = " + group + " serverId = " + serverId  + " errorInfo = " + reason);
        String info = failedUrl + "  出错";

        // Without a URL, the step ordinal identifies where the failure happened.
        if (failedUrl == null) {
            info = "链接出错，当前下载步骤:" + downloadStep.ordinal();
        }

        reason = "错误具体信息:" + reason;

        // Each call reports the failure and copies it to the clipboard, including failures that
        // are then retried.
        TrackingManager.getInstance().uploadDownloadErrorInfo(subType, agent, group, serverId, info, reason);
        PlatformSDK.setPasteboardText(mainActivity, "url : " + failedUrl + " " + reason);

        // A non-NULL code means retries and caches are exhausted; the count is reset so a retry
        // chosen by the user starts again at the first URL.
        if (err != ErrorCode.NULL) {
            mainActivity.hideAllDialog();
            fileDownCount = 0;
            PlatformSDK.setPasteboardText(mainActivity,strError);
            mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, strError);
        }
    }

    /**
     * 下载前处理
     */
    private boolean preDownload() {
        // Returns true when url holds a link to fetch. It returns false when the step was resolved
        // without a request, either by moving on through setDownloadStep, which has already
        // started the next step, or by finishing. Clearing url first keeps a stale link from being
        // reused.
        url = "";

        if (downloadStep == DownloadStep.CLIENT_VERSION) {                     // 下载ClientVersion.xml(IP表)
            // On an empty result the config XML is parsed from mainActivity and the lookup is
            // repeated once.
            url = Config.getInstance().getClientVersionURL(fileDownCount);

            if (url.isEmpty()) {
                Config.getInstance().parseXml(mainActivity);
                url = Config.getInstance().getClientVersionURL(fileDownCount);
            }

        } else if (downloadStep == DownloadStep.APP) {                         // 下载app
            url = AppInfo.getInstance().getAppUrl(fileDownCount);
        } else if (downloadStep == DownloadStep.NATIVE_SO_VERSION) {           // 下载游戏(游戏资源)so版本信息
            url = AppInfo.getInstance().getSoVersionUrl(fileDownCount);
        } else if (downloadStep == DownloadStep.NATIVE_SO) {                   // 下载游戏(游戏资源)so
            url = SoInfo.getInstance().getUrl(fileDownCount);
        } else if (downloadStep == DownloadStep.AGENT_LIST) {                  // 下载游戏列表
            // The agent list lookup takes no index, so it has a single URL, and its failure
            // handler goes straight to the stored copy.
            url = AppInfo.getInstance().getAgentListUrl();
        } else if (downloadStep == DownloadStep.OEMSERVERLIST) {               // 下载oem服务器列表
            url = AppInfo.getInstance().getOemSvrLstUrl(fileDownCount);
        }else if (downloadStep == DownloadStep.UPDATEINFO) {                   // 下载updateinfo.xml
            url = OEMServerList.getInstance().getUpdateInfoUrl(fileDownCount);
        } else if (downloadStep == DownloadStep.OFFICIAL_CATALOG) {            // 下载游戏资源列表
            url = officialFileData.getFileDataUrl(fileDownCount);
        } else if (downloadStep == DownloadStep.OFFICIAL_FILES) {              // 下载游戏资源
            // With nothing left to fetch, the full official list is written to the local catalog
            // path and the flow moves on to EXTRA_FILES.
            if (officialFileData.isDiffListEmpty()) {                          // 判断差异列表是否为空
                File f = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + officialFileData.getPath(), false);
                officialFileData.saveFullListFile(f);
                setDownloadStep(DownloadStep.EXTRA_FILES);
                return false;
            }

            // URL, MD5 and expected size come from the current diff entry;
            // downloadOfficialFileSuccess checks the download against them.
            url = officialFileData.getDiffFileUrl(fileDownCount);
            downFileMD5 = officialFileData.getDiffFileMD5();
            xmlListFileSize = officialFileData.getInfoFromDiffList().getSize();
        } else if (downloadStep == DownloadStep.EXTRA_CATALOG) {               // 下载游戏代理资源列表
            url = extraFileData.getFileDataUrl(fileDownCount);
        } else if (downloadStep == DownloadStep.EXTRA_FILES) {                 // 下载游戏代理资源
            // Extra phase done: the downloaded catalog becomes the local one and saveExtraJsonFile
            // runs. Without a user resource ID the flow finishes; otherwise it moves to
            // USER_FILES.
            if (extraFileData.isDiffListEmpty()) {                             // 判断差异列表是否为空
                String filePath = MainApplication.getInstance().getWritablePath() + extraFileData.getPath();
                FileUtil.saveFile(extraDetailFile, filePath);
                extraFileData.saveExtraJsonFile();
                // Finishing needs a server entry for sServerID; when none is found the step stays
                // unchanged and only a log line is written.
                if (GlobalStatus.sUserResourceId.isEmpty() || GlobalStatus.sUserResourceId.equals("0")) {
                    Server info = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
                    if (info != null) {
                        Tools.log("server name = " + info.getName() + " clientno = " + info.getClientNo());
                        setDownloadStep(DownloadStep.FINISH);
                    } else {
                        Tools.log("server is null");
                    }
                } else {
                    setDownloadStep(DownloadStep.USER_FILES);
                }

                return false;
            }

            url = extraFileData.getDiffFileUrl(fileDownCount);
            downFileMD5 = extraFileData.getDiffFileMD5();
            xmlListFileSize = extraFileData.getInfoFromDiffList().getSize();
        } else if (downloadStep == DownloadStep.USER_CATALOG) {                // 下载玩家页游资源列表
            url = userFileData.getFileDataUrl(fileDownCount);
        } else if (downloadStep == DownloadStep.USER_FILES) {                  // 下载玩家页游资源
            // Last resource phase: the user catalog is stored locally and, if the current server
            // is found, the flow moves to FINISH.
            if (userFileData.isDiffListEmpty()) {
                String filePath = MainApplication.getInstance().getWritablePath() + userFileData.getPath();
                FileUtil.saveFile(userDetailFile, filePath);
                Server info = OEMServerList.getInstance().getServerById(GlobalStatus.sServerID);
                if (info != null) {
                    Tools.log("server name = " + info.getName() + " clientno = " + info.getClientNo());
                    setDownloadStep(DownloadStep.FINISH);
                } else {
                    Tools.log("server is null");
                }

                return false;
            }

            url = userFileData.getDiffFileUrl(fileDownCount);
            downFileMD5 = userFileData.getDiffFileMD5();
            xmlListFileSize = userFileData.getInfoFromDiffList().getSize();
        } else if (downloadStep == DownloadStep.TEST_SO_VERSION) {
            url = SoInfo.getInstance().getTestSoUrl(fileDownCount);
        } else if (downloadStep == DownloadStep.TEST_SO) {
            url = TestSoInfo.getInstance().getUrl(fileDownCount);
        } else if (downloadStep == DownloadStep.FINISH) {                       // 全部下载完成
            mainActivity.dismissAllDialog();

            if (!DataManager.getInstance().saveGameStartSetting()) {
                mainActivity.showAlertDialog(AlertDialogType.EXIT, "文件保存异常，请退出重进");
                return false;
            }

            DataManager.getInstance().saveServerList();
            // Multi-app mode records the recent agent list, single mode the recent server list.
            if (Config.getInstance().isMulti()) {
                DataManager.getInstance().saveRecentAgentList();
            } else {
                DataManager.getInstance().updateRecentServerList();
            }

            mainActivity.enterToGameActivity();
            return false;
        }

        return true;
    }

    /**
     * 下载
     */
    private void doDownload(String downloadUrl, final File file) {
        // Callbacks go back through the step dispatchers, so the handler is chosen by the step
        // that is current when the listener fires, not when the request started. file.length() is
        // read after the transfer for the so and file checks.
        DownloadUtil.getInstance().downlod(downloadUrl, file, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onSuccess(long fileSize) {
                serverFileSize = fileSize;
                downFileSize = file.length();
                downloadSuccess(file);
            }

            @Override
            public void onProcess(long downSize, long totalSize) {
                downloadProcess(downSize, totalSize);
            }

            @Override
            public void onFailed(String url, String reason) {
                downloadFailure(url, reason);
            }
        });
    }

    /**
     * 下载(带附加标志)
     */
    private void doDownload(String downloadUrl, final File file, boolean isJson) {
        // Used only for AGENT_LIST; the isJson flag goes to DownloadUtil, and downFileSize is not
        // updated here.
        DownloadUtil.getInstance().downlod(downloadUrl, file, isJson, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onSuccess(long fileSize) {
                serverFileSize = fileSize;
                downloadSuccess(file);
            }

            @Override
            public void onProcess(long downSize, long totalSize) {
                downloadProcess(downSize, totalSize);
            }

            @Override
            public void onFailed(String url, String reason) {
                downloadFailure(url, reason);
            }
        });
    }

    /**
     * 执行当前步骤的下载
     */
    private void doDownload() {
        // setDownloadStep and the retry and next-step methods all start a step through here.
        if (!preDownload()) {
            return;
        }

        // A missing link after preDownload means no URL was found for this step and index; the
        // user gets an exit dialog rather than a retry.
        if (url == null || url.isEmpty()) {
            Tools.log("step = " + downloadStep + "; url =  " + url);
            String err = new STError().getTip(ErrorCode.LINK_NOT_EXIST) + ", 错误码：" + ErrorCode.LINK_NOT_EXIST.ordinal();
            mainActivity.showAlertDialog(AlertDialogType.EXIT, err);
            return;
        }

        // Line breaks carried over from XML values are removed before the URL is used.
        url = url.replaceAll("\n", "");

        Tools.log("step = " + downloadStep + ";   url = " + url);
        downFileName = FileUtil.getFileNameWithSuffix(url);

        String downPath = getFileDownPath();
        // Only the file steps take their path from catalog entries, so only they are checked. A
        // rejected path goes through downloadFailure like a network error and uses the same retry
        // count.
        if ((downloadStep == DownloadStep.OFFICIAL_FILES || downloadStep == DownloadStep.EXTRA_FILES
                || downloadStep == DownloadStep.USER_FILES) && !isInsideWritablePath(downPath)) {
            downloadFailure(url, "文件路径错误: " + downPath);
            return;
        }

        // All three branches below write to this file object, which the listeners pass to
        // downloadSuccess.
        final File file = FileUtil.createFile(downPath);
        if (downloadStep == DownloadStep.AGENT_LIST) {
            doDownload(url, file, true);
        } else if (downloadStep == DownloadStep.OEMSERVERLIST) {
            // The timestamp query makes each request URL distinct; the OEM list request also sends
            // the headers supplied by OEMServerList.
            url += "?" + String.valueOf(System.currentTimeMillis());
            DownloadUtil.getInstance().downloadOEMServerList(url, file, false, OEMServerList.getInstance().getOemServerListHttpHeader(), new DownloadUtil.OnDownloadListener() {
                @Override
                public void onSuccess(long fileSize) {
                    serverFileSize = fileSize;
                    downloadSuccess(file);
                }

                @Override
                public void onProcess(long downSize, long totalSize) {
                    downloadProcess(downSize, totalSize);
                }

                @Override
                public void onFailed(String url, String reason) {
                    downloadFailure(url, reason);
                }
            });
        } else {
            // All other steps get the same timestamp query; AGENT_LIST is the only one fetched
            // without it.
            url += "?" + String.valueOf(System.currentTimeMillis());
            doDownload(url, file);
        }
    }

    /**
     * 由下载链接获取oem服务器列表缓存所在的目录名
     */
    private String getGroupDir() {
        // Names the cache folder after the parent directory of the list URL: for
        // x/grp/OemServerList.xml the first cut leaves x/grp and the second leaves grp. The URL
        // must contain at least one slash.
        String url;

        // Multi mode always uses the first OEM list URL, so the folder does not change as
        // fileDownCount moves through mirrors.
        if (Config.getInstance().isMulti()) {
            url = AppInfo.getInstance().getOemSvrLstUrl(0);
        } else {
            url = Config.getInstance().getClientVersionURL();
        }

        String path = url.substring(0, url.lastIndexOf("/"));
        path = path.substring(path.lastIndexOf("/") + 1, path.length());
        return path;
    }

    // ------------------ 客户端版本下载成功和失败处理 --------------------
    private void downloadClientVersionSuccess() {
        // AppInfo is parsed first, so both the network and cache paths leave it loaded before any
        // upgrade decision.
        fileDownCount = 0;
        AppInfo.getInstance().parseXML(downSuccessFile);
        mainActivity.hideDialog(Constants.DIALOG_LOADING);

        // A cached copy was used: the flag is restored and the user is asked whether to continue,
        // after which continueNext makes the same upgrade decision as the end of this method.
        if (!saveCacheFile) {
            saveCacheFile = true;
            String err = new STError().getTip(ErrorCode.CLIENT_VERSION_DOWN) + ".错误码:" + ErrorCode.CLIENT_VERSION_DOWN.ordinal() + ".是否继续游戏? 若继续进行, 游戏可能有异常";
            mainActivity.showAlertDialog(AlertDialogType.CONTINUE, err);
            return;
        }

        // Reaching here means the file came from the network, so it replaces the cache that the
        // failure fallback reads.
        if (saveCacheFile) {
            String name = MainApplication.getInstance().getWritablePath() + "/" + "cache/ClientVersion.xml";
            FileUtil.saveFile(downSuccessFile, name);
        }
        saveCacheFile = true;

        // An available upgrade asks before downloading the app; otherwise the bundled asset zips
        // are unpacked, which then leads on to the list download.
        if (AppInfo.getInstance().isNeedUpgrade()) {
            mainActivity.showAlertDialog(AlertDialogType.DOWNLOAD_NEXT, "检测到最新的游戏客户端, 是否下载安装");
        } else {
            mainActivity.showLoadingDialog("正在更新游戏列表");
            unzipAssetsFile();
        }
    }

    /**
     * Retries the next client version URL until all have been tried, then falls back to
     * cache/ClientVersion.xml with saveCacheFile false; only when there is no cache does an error
     * reach downloadFailure.
     */
    private ErrorCode downloadClientVersionFailure() {
        if (fileDownCount < Config.getInstance().getClientVersionUrlNum()) {
            setDownloadStep(DownloadStep.CLIENT_VERSION);
            return Constants.ErrorCode.NULL;
        }

        String savePath = MainApplication.getInstance().getWritablePath() + "/" + "cache/ClientVersion.xml";
        File f = new File(savePath);
        if (f.exists()) {                                  // 文件已存在
            saveCacheFile = false;
            downloadSuccess(f);
            return ErrorCode.NULL;
        }

        fileDownCount = 0;
        return ErrorCode.CLIENT_VERSION_DOWN;
    }

    // ------------------ 游戏app下载成功和失败处理 --------------------
    private void downloadAppSuccess() {
        // 安装app
        fileDownCount = 0;
        // The app progress dialog closes before the file and its URL-derived name go to the
        // installer.
        mainActivity.hideDialog(Constants.DIALOG_DOWNLOAD_APP);
        mainActivity.installApp(downSuccessFile, downFileName);
    }

    /**
     * Once every app URL has failed, the user may skip the upgrade. This returns NULL so
     * downloadFailure adds no retry dialog, and continueNext with step APP then goes on to the
     * assets.
     */
    private ErrorCode downloadAppFailure() {
        if (fileDownCount < AppInfo.getInstance().getAppUrlNum()) {
            setDownloadStep(DownloadStep.APP);
            return ErrorCode.NULL;
        }
        String errString = new STError().getTip(ErrorCode.APP_DOWN) + ",错误码:" + ErrorCode.APP_DOWN.ordinal() + ". 是否继续游戏? 若继续进行, 游戏可能有异常";
        mainActivity.showAlertDialog(AlertDialogType.CONTINUE, errString);
        return ErrorCode.NULL;
    }

    // ------------------ 游戏(游戏资源)so版本下载成功和失败处理 --------------------
    private void downloadSoVersionSuccess() {
        // Follows the client version handler: parse, then either ask to continue when the file
        // came from cache or save it as the new cache.
        fileDownCount = 0;
        mainActivity.hideDialog(Constants.DIALOG_LOADING);
        SoInfo.getInstance().parseXML(downSuccessFile);

        if (!saveCacheFile) {
            String errString = new STError().getTip(ErrorCode.SO_XML_DOWN) + ", 错误码:" + ErrorCode.SO_XML_DOWN.ordinal() + ". 是否继续游戏? 若继续进行, 游戏可能有异常";
            mainActivity.showAlertDialog(AlertDialogType.CONTINUE, errString);
            return;
        }

        if (saveCacheFile) {
            Tools.log("load cache SoVersion");
            String name = MainApplication.getInstance().getWritablePath() + "/" + "cache/SoVersion.xml";
            FileUtil.saveFile(downSuccessFile, name);
        }
        saveCacheFile = true;

        // The crash reporter's app version is the app version name in multi mode and the so name
        // otherwise.
        if (Config.getInstance().isMulti()) {
            CrashReport.setAppVersion(mainActivity.getContext(), AppInfo.getInstance().getVersionName());
        } else {
            CrashReport.setAppVersion(mainActivity.getContext(), SoInfo.getInstance().getName());
        }

        // An so upgrade starts at once on Wi-Fi; on other networks the user first sees the size in
        // MB and must confirm.
        if (SoInfo.getInstance().needUpgrade()) {
            if (mainActivity.isWifi()) {
                mainActivity.showDownloadAppDialog("正在更新游戏必备资源, 请稍等...");
                setDownloadStep(DownloadStep.NATIVE_SO);
            } else {
                String msg = "当前非wifi状态, 需要更新" + Tools.convertByteToMB(SoInfo.getInstance().getSize()) + "M. 是否继续";
                mainActivity.showAlertDialog(AlertDialogType.DOWNLOAD_NEXT, msg);
            }
        } else {
            unzipAssetsFile();
        }

    }

    /**
     * Same retry-then-cache pattern as the client version step, using cache/SoVersion.xml.
     */
    private ErrorCode downloadSoVersionFailure() {
        if (fileDownCount < AppInfo.getInstance().getSoVersionUrlNum()) {
            setDownloadStep(DownloadStep.NATIVE_SO_VERSION);
            return ErrorCode.NULL;
        }

        String savePath = MainApplication.getInstance().getWritablePath() + "/" + "cache/SoVersion.xml";
        File f = new File(savePath);
        if (f.exists()) {                                  // 文件已存在
            saveCacheFile = false;
            downloadSuccess(f);
            return ErrorCode.NULL;
        }

        fileDownCount = 0;
        return ErrorCode.SO_XML_DOWN;
    }

    // ------------------ 游戏(游戏资源)so下载成功和失败处理 --------------------
    private void downloadSoSuccess() {
        // The downloaded so is checked against the server size before anything is saved; a failed
        // check counts as a failed attempt and moves on to the next URL.
        ErrorCode err = SoInfo.getInstance().checkSo(serverFileSize, downFileSize);

        mainActivity.hideDialog(Constants.DIALOG_DOWNLOAD_APP);               // hide 显示下载进度的dialog
        if (err.ordinal() != ErrorCode.NULL.ordinal()) {                       // 校验失败
            // The count is raised here because this path does not go through downloadFailure.
            fileDownCount++;

            if (fileDownCount < SoInfo.getInstance().getUrlNum()) {
                setDownloadStep(DownloadStep.NATIVE_SO);
                return;
            }

            // Every URL failed the check: the failure is reported, then the user is offered a
            // retry or, when the previous so still passes checkLastSo, the option to continue with
            // it.
            fileDownCount = 0;

            String subType = String.valueOf(err.ordinal());
            String agent = OEMServerList.getInstance().getMapInfo("agentid");
            if (agent == null || agent.isEmpty()) agent = "NULL";
            String group = OEMServerList.getInstance().getMapInfo("groupid");
            if (group == null || group.isEmpty()) group = "NULL";
            String serverId = String.valueOf(GlobalStatus.sServerID);
            String info = this.url + "  出错";
            String reason = GlobalStatus.sCheckFailureErrorMessage;

            TrackingManager.getInstance().uploadDownloadErrorInfo(subType, agent, group, serverId, info, reason);
            PlatformSDK.setPasteboardText(mainActivity, "url : " + this.url + " " + reason);

            // A missing file offers only a retry.
            if (err == ErrorCode.SO_NOT_EXIST) {                                // 文件不存在
                String errString = new STError().getTip(err) + ", 错误码: " + err.ordinal();
                mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, errString);
            } else {
                if (SoInfo.getInstance().checkLastSo(false, serverFileSize) != ErrorCode.NULL) {
                    String errString = new STError().getTip(err) + ", 错误码: " + err.ordinal();
                    mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, errString);
                } else {
                    String errString = new STError().getTip(err) + ", 是否继续游戏? 若继续进行, 游戏可能有异常";
                    mainActivity.showAlertDialog(AlertDialogType.CONTINUE, errString);
                }
            }

            return;
        }

        if (err != ErrorCode.NULL) {                                             // 文件校验失败
            fileDownCount = 0;
            String errString = new STError().getTip(err) + ", 错误码: " + err.ordinal();
            mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, errString);
            return;
        }

        // The checked file is copied from the cache path to the so path, the cache copy is
        // deleted, and its version, name, size and MD5 are stored in preferences.
        fileDownCount = 0;
        FileUtil.saveFile(SoInfo.getInstance().getSoCachePath(), SoInfo.getInstance().getSoPath());
        FileUtil.deleteFile(SoInfo.getInstance().getSoCachePath());

        SharedPreference.getInstance().setSoVersion(mainActivity, String.valueOf(SoInfo.getInstance().getVersion()));
        SharedPreference.getInstance().setSoName(mainActivity, SoInfo.getInstance().getName());
        SharedPreference.getInstance().setSoSize(mainActivity, String.valueOf(SoInfo.getInstance().getSize()));
        SharedPreference.getInstance().setSoMD5(mainActivity, SoInfo.getInstance().getMD5());

        unzipAssetsFile();
    }

    /**
     * Once every URL has failed, checkLastSo(true, 0) decides whether the previous so can still be
     * used; if it can, the user may continue, otherwise SO_DOWN leads to the retry dialog.
     */
    private ErrorCode downloadSoFailure() {
        if (fileDownCount < SoInfo.getInstance().getUrlNum()) {
            setDownloadStep(DownloadStep.NATIVE_SO);
            return ErrorCode.NULL;
        }

        ErrorCode err = SoInfo.getInstance().checkLastSo(true, 0);
        if (err == ErrorCode.NULL) {
            Tools.log("load last so");

            mainActivity.hideDialog(Constants.DIALOG_DOWNLOAD_RES);

            String errString = new STError().getTip(err) + ", 是否继续游戏? 若继续进行, 游戏可能有异常";
            mainActivity.showAlertDialog(AlertDialogType.CONTINUE, errString);

            return ErrorCode.NULL;
        } else {
            Tools.log("last so is error = " + err);
            return ErrorCode.SO_DOWN;
        }
    }

    // ------------------ so test version下载成功和失败处理 --------------------
    private void downloadTestSoVersionSuccess() {
        // The test so has no cache fallback; this step either downloads the test so or finishes.
        fileDownCount = 0;
        TestSoInfo.getInstance().parseXML(downSuccessFile);
        mainActivity.hideDialog(Constants.DIALOG_LOADING);

        if (TestSoInfo.getInstance().isUpgradeTestSo(mainActivity)) {
            mainActivity.showDownloadAppDialog("正在更新游戏运行必备资源, 请稍等...");
            setDownloadStep(DownloadStep.TEST_SO);
        } else {
            setDownloadStep(DownloadStep.FINISH);
        }
    }

    /**
     * No cache fallback: after the last URL the error reaches downloadFailure, which resets
     * fileDownCount.
     */
    private ErrorCode downloadTestSoVersionFailure() {
        if (fileDownCount < SoInfo.getInstance().getTestSoUrlNum()) {
            setDownloadStep(DownloadStep.TEST_SO_VERSION);
            return ErrorCode.NULL;
        }

        return ErrorCode.TEST_SO_XML_DOWN;
    }

    // ------------------ so test 下载成功和失败处理 --------------------
    private void downloadTestSoSuccess() {
        // A failed check here offers a retry at once instead of trying the next URL.
        fileDownCount = 0;

        mainActivity.hideDialog(Constants.DIALOG_DOWNLOAD_APP);               // hide 显示下载进度的dialog

        ErrorCode err = TestSoInfo.getInstance().checkTestSo(serverFileSize, downFileSize);
        if (err != ErrorCode.NULL) {
            String errString = new STError().getTip(err) + ", 错误码: " + err.ordinal();
            mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, errString);
            return;
        }

        // Only the version and name are stored for the test so.
        int ver = TestSoInfo.getInstance().getVersion();

        SharedPreference.getInstance().setTestSoVersion(mainActivity, String.valueOf(ver));
        SharedPreference.getInstance().setTestSoName(mainActivity, TestSoInfo.getInstance().getName());

        setDownloadStep(DownloadStep.FINISH);
    }

    /**
     * Tries each test so URL in turn, then reports TEST_SO_DOWN.
     */
    private ErrorCode downloadTestSoFailure() {
        if (fileDownCount < TestSoInfo.getInstance().getUrlNum()) {
            setDownloadStep(DownloadStep.TEST_SO);
            return ErrorCode.NULL;
        }

        return ErrorCode.TEST_SO_DOWN;
    }

    // ------------------ 运营后台游戏列表下载成功和失败处理 --------------------
    private void downloadAgentListSuccess() {
        // Handles both network and cached copies; the copy to the agent list path is skipped when
        // the file already is that path, as on the cache fallback.
        fileDownCount = 0;

        TrackingManager.getInstance().uploadMultiAppStart();

        mainActivity.hideAllDialog();
        AgentList.getInstance().parseXml(downSuccessFile);

        if (!downSuccessFile.equals(new File(AgentList.getInstance().getPath())))
            FileUtil.saveFile(downSuccessFile, AgentList.getInstance().getPath());
        // The UI switches to the agent list through an EventBus event rather than a direct call.
        ChangeFragmentEvent event = new ChangeFragmentEvent(Constants.LayoutType.AGNET_LIST);
        EventBus.getDefault().post(event);

        TrackingManager.getInstance().uploadMultiPromoterID();
    }

    /**
     * With a single URL, any network failure goes straight to the stored copy at the agent list
     * path; only when that is missing does the user see an error.
     */
    private ErrorCode downloadAgentListFailure() {
        File file = new File(AgentList.getInstance().getPath());
        if (file.exists()) {                                  // 文件已存在
            downloadSuccess(file);
            return ErrorCode.NULL;
        }

        return ErrorCode.AGENT_LIST_DOWN;
    }

    // ------------------ oem服务器列表下载成功和失败处理 --------------------
    private void downloadOEMServerListSuccess() {
        // The file is decrypted before parsing; a parse failure is handled like a failed download,
        // moving through the remaining OEM URLs and then the cache.
        InputStream inputStream = OEMServerList.getInstance().decryptOemServerList(downSuccessFile);

        if (!OEMServerList.getInstance().parseXML(inputStream)) {
            fileDownCount++;
            String errString;
            if (fileDownCount < AppInfo.getInstance().getOemNum()) {
                // The next successful fetch is then treated like a cached one and not written to
                // the cache folder.
                saveCacheFile = false;
                setDownloadStep(DownloadStep.OEMSERVERLIST);
                return;
            } else {
                fileDownCount = 0;
                // With the URLs used up, the cached list for this group is tried; if there is
                // none, a retry dialog is shown.
                ErrorCode err = loadOEMServerListCacheFile();
                if (err != ErrorCode.NULL) {
                    errString = new STError().getTip(ErrorCode.OEMSERVERLIST_SIZE_ZERO) + ", 错误码: " + ErrorCode.OEMSERVERLIST_SIZE_ZERO.ordinal();
                    mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, errString);
                    return;
                }
                return;
            }
        }

        // Only lists fetched from the network are cached, in the folder named by getGroupDir.
        if (saveCacheFile) {
            String savePath = MainApplication.getInstance().getWritablePath() + "/" + getGroupDir() + "/" + "OemServerList.xml";
            FileUtil.saveFile(downSuccessFile, savePath);
        }
        saveCacheFile = true;

        mainActivity.hideDialog(Constants.DIALOG_LOADING);

        fileDownCount = 0;
        mainActivity.hideAllDialog();

        if (Config.getInstance().isMulti()) {
            EventBus.getDefault().post(new ChangeFragmentEvent(Constants.LayoutType.MULTI_SERVER_LIST));
        } else {
            // In single mode the groupstyle value picks the server list layout: 6, 5, 3 and 2 each
            // have their own, and any other value gets the default. equals is called on the value
            // directly, so groupstyle must be present.
            if (OEMServerList.getInstance().getMapInfo("groupstyle").equals("6")) {
                EventBus.getDefault().post(new ChangeFragmentEvent(Constants.LayoutType.SINGLE_SELECT_SERVER6));
            } else if (OEMServerList.getInstance().getMapInfo("groupstyle").equals("5")) {
                EventBus.getDefault().post(new ChangeFragmentEvent(Constants.LayoutType.SINGLE_SELECT_SERVER5));
            } else if (OEMServerList.getInstance().getMapInfo("groupstyle").equals("3")) {
                EventBus.getDefault().post(new ChangeFragmentEvent(Constants.LayoutType.SINGLE_SELECT_SERVER3));
            } else if (OEMServerList.getInstance().getMapInfo("groupstyle").equals("2")) {
                EventBus.getDefault().post(new ChangeFragmentEvent(Constants.LayoutType.SINGLE_SELECT_SERVER2));
            } else {
                EventBus.getDefault().post(new ChangeFragmentEvent(Constants.LayoutType.SINGLE_SELECT_SERVER));
            }
        }
    }

    /**
     * Feeds the cached list back through downloadSuccess with saveCacheFile false, so the success
     * handler parses it without writing it back.
     */
    private ErrorCode loadOEMServerListCacheFile() {
        String cacheFileName = MainApplication.getInstance().getWritablePath() + "/" + getGroupDir() + "/" + "OemServerList.xml";
        File f = new File(cacheFileName);
        if (f.exists()) {
            Tools.log("load cache OemServerList");
            saveCacheFile = false;
            downloadSuccess(f);
            return ErrorCode.NULL;
        } else {
            fileDownCount = 0;
            return ErrorCode.OEMSERVERLIST_DOWN;
        }
    }

    /**
     * Tries each OEM URL, then the group cache.
     */
    private ErrorCode downloadOEMServerListFailure() {
        if (fileDownCount < AppInfo.getInstance().getOemNum()) {
            setDownloadStep(DownloadStep.OEMSERVERLIST);
            return ErrorCode.NULL;
        }

        return loadOEMServerListCacheFile();
    }

    // ------------------ updateinfo.xml 成功和失败处理 --------------------
    private void downloadUpdateInfoSuccess() {
        // Caches the file unless it already is the cache, then gives the three data objects their
        // base URLs before starting the official catalog.
        fileDownCount = 0;

        String savePath = MainApplication.getInstance().getWritablePath() + "/" + "cache/UpdateInfo.xml";
        if (!downSuccessFile.equals(new File(savePath)))
            FileUtil.saveFile(downSuccessFile, savePath);

        int updateInfoNum = OEMServerList.getInstance().getUpdateInfoNum();
        for (int i = 0; i < updateInfoNum; i++) {
            // Each update info URL is cut back to its directory, so x/y/UpdateInfo.xml becomes x/y
            // with no trailing slash.
            String url = OEMServerList.getInstance().getUpdateInfoUrl(i);
            url = url.substring(0, url.lastIndexOf("/"));
            officialFileData.addUrl(url);
        }

        int updateServerNum = OEMServerList.getInstance().getUpdateServerNum();
        for (int i = 0; i < updateServerNum; i++) {
            // Update server URLs get a trailing slash before being added to the extra data.
            String url = OEMServerList.getInstance().getUpdateServerUrl(i);
            if (!url.endsWith("/")) {
                url = url + "/";
            }
            extraFileData.addUrl(url);
        }

        // User resource URLs are added only when sUserResourceId is non-empty and not the string
        // 0, each as the base URL followed by UserResource/.
        if (!GlobalStatus.sUserResourceId.isEmpty() && !GlobalStatus.sUserResourceId.equals("0")) {
            int resourceNum = OEMServerList.getInstance().getResourceNum();
            for (int i = 0; i < resourceNum; i++) {
                String url = OEMServerList.getInstance().getResourceUrl(i);
                if (!url.endsWith("/")) {
                    url = url + "/";
                }
                url += "UserResource/";
                userFileData.addUrl(url);
            }
        }

        downloadStep = DownloadStep.OFFICIAL_CATALOG;
        doDownload();
    }

    /**
     * Tries each update info URL, then cache/UpdateInfo.xml, whose success path skips copying the
     * file onto itself.
     */
    private ErrorCode downloadUpdateInfoFailure() {
        if (fileDownCount < OEMServerList.getInstance().getUpdateInfoNum()) {
            setDownloadStep(DownloadStep.UPDATEINFO);
            return ErrorCode.NULL;
        }

        String savePath = MainApplication.getInstance().getWritablePath() + "/" + "cache/UpdateInfo.xml";
        File f = new File(savePath);
        if (f.exists()) {                 // 文件已存在
            Tools.log("load cache updateInfo.xml");
            downloadSuccess(f);
            return ErrorCode.NULL;
        }

        fileDownCount = 0;
        return ErrorCode.UPDATEINFO_DOWN;
    }

    // ------------------ 游戏基础资源列表下载成功和失败处理 --------------------
    private void downloadOfficialFullTxtSuccess() {
        // Starts a new progress batch and builds the official diff list from full.txt; sumSize is
        // set only once the extra or user catalog has been read.
        fileDownCount = 0;
        initDownSize();

        officialDetailFile = downSuccessFile;
        officialFileData.calcDiffFileList(downSuccessFile);

        // After a failed file check the extra catalog is not fetched again; only the official
        // catalog is.
        if (notDownExtraFileListTxt) {                    // 不用下载代理目录文件
            setDownloadStep(DownloadStep.OFFICIAL_FILES);
        } else {
            setDownloadStep(DownloadStep.EXTRA_CATALOG);
        }
    }

    /**
     * Cycles through the official data URLs, then reports OFFICIAL_LIST_DOWN.
     */
    private ErrorCode downloadOfficialFullTxtFailure() {
        if (fileDownCount < officialFileData.getUrlNum()) {
            setDownloadStep(DownloadStep.OFFICIAL_CATALOG);
            return ErrorCode.NULL;
        }

        return ErrorCode.OFFICIAL_LIST_DOWN;
    }

    // ------------------ 基础资源下载成功和失败处理 --------------------
    private void downloadOfficialFileSuccess() {
        // dealDownFile gets the server, catalog and local sizes and the expected MD5; NULL means
        // the file is accepted.
        ErrorCode err = officialFileData.dealDownFile(serverFileSize,
                xmlListFileSize, downFileSize, downFileMD5);

        if (err == ErrorCode.NULL) {                                            // 文件校验成功, 从文件差异列表中干掉下载成功的文件
            fileDownCount = 0;
            // Removing the accepted entry and calling doDownload again fetches the next one; once
            // the list is empty, preDownload moves on to EXTRA_FILES.
            officialFileData.removeItemFromDiffList();
            lastDownSize = 0;
            doDownload();
        } else {
            // A rejected file counts as a failed attempt; with URLs left, the official catalog is
            // fetched again from the next URL index and the diff list is rebuilt.
            fileDownCount++;
            if (fileDownCount < officialFileData.getUrlNum()) {

                // 不需要再重新下载代理目录文件
                    notDownExtraFileListTxt = true;

                File file = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + officialFileData.getPath(), false);
                officialFileData.saveFullListFile(file);
                setDownloadStep(DownloadStep.OFFICIAL_CATALOG);
            } else {
                fileDownCount = 0;
                // Setting the field without doDownload starts nothing now; a later no-argument
                // setDownloadStep() then begins again at the official catalog.
                downloadStep = DownloadStep.OFFICIAL_CATALOG;

                File file = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + officialFileData.getPath(), false);
                officialFileData.saveFullListFile(file);

                String subType = String.valueOf(err.ordinal());
                String agent = OEMServerList.getInstance().getMapInfo("agentid");
                if (agent == null || agent.isEmpty()) agent = "NULL";
                String group = OEMServerList.getInstance().getMapInfo("groupid");
                if (group == null || group.isEmpty()) group = "NULL";
                String serverId = String.valueOf(GlobalStatus.sServerID);
                String info = this.url + "  出错";
                String reason =  GlobalStatus.sCheckFailureErrorMessage;

                TrackingManager.getInstance().uploadDownloadErrorInfo(subType, agent, group, serverId, info, reason);
                PlatformSDK.setPasteboardText(mainActivity, "url : " + this.url + " " + reason);

                String errString = new STError().getTip(err) + ", 错误码: " + err.ordinal() + ".";

                // Message priority: no network, then high delay, then a size or MD5 mismatch,
                // which gets the wait-and-reenter message, and last the generic code with a retry
                // question.
                if (!GlobalStatus.sNetworkCanUse) {
                    errString = "当前网络不可用, 请检查您的网络设置.";
                } else if (GlobalStatus.sNetworkDalay > 300) {
                    errString = "当前网络延迟较大, 请检查您的网络设置.";
                } else if (err == ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_LIST || err == ErrorCode.OFFICIAL_SIZE_SERVER_NOT_EQUAL_DOWN
                || err == ErrorCode.OFFICIAL_MD5){
                    errString = "正在更新资源, 会有十分钟左右不能进入游戏, 请稍等片刻后重新进入游戏";
                } else {
                    errString += " 是否要重试?";
                }

                // Cleared so that the restarted sequence fetches the extra catalog again.
                notDownExtraFileListTxt = false;
                mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, errString);
            }
        }
    }

    /**
     * Retries the same entry from each URL index, then saves the full list and returns
     * OFFICIAL_DOWN. The step stays OFFICIAL_FILES, so a retry resumes at the current entry.
     */
    private ErrorCode downloadOfficialFileFailure() {
        if (fileDownCount < officialFileData.getUrlNum()) {
            setDownloadStep(DownloadStep.OFFICIAL_FILES);
            return ErrorCode.NULL;
        }

        File file = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + officialFileData.getPath(), false);
        officialFileData.saveFullListFile(file);

        return ErrorCode.OFFICIAL_DOWN;
    }

    // ------------------ 游戏代理资源列表下载成功和失败处理 --------------------
    private void downloadExtraFileListTxtSuccess() {
        // sumSize covers the extra and official diff lists, and the user list is added later if a
        // user catalog follows. Example: 3,000,000 extra bytes plus 2,000,000 official bytes give
        // 5,000,000.
        fileDownCount = 0;

        initDownSize();

        extraDetailFile = downSuccessFile;
        extraFileData.calcDiffFileList(downSuccessFile);

        sumSize = extraFileData.calcDownSumSize() + officialFileData.calcDownSumSize();
        // Off Wi-Fi, any pending bytes need confirmation first; with nothing to fetch, or on
        // Wi-Fi, the flow continues at once.
        if (sumSize > 0 && !mainActivity.isWifi()) {
            String msg = "当前非wifi状态, 需要更新" + Tools.convertByteToMB(sumSize) + "M. 是否继续";
            mainActivity.showAlertDialog(AlertDialogType.DOWNLOAD_NEXT, msg);
        } else {
            // With a user resource ID the user catalog comes next, and its handler then starts
            // OFFICIAL_FILES itself.
            if (!GlobalStatus.sUserResourceId.isEmpty() && !GlobalStatus.sUserResourceId.equals("0")) {
                setDownloadStep(DownloadStep.USER_CATALOG);
            } else {
                setDownloadStep(DownloadStep.OFFICIAL_FILES);
            }

            mainActivity.showDownloadResourceDialog();
        }
    }

    private ErrorCode downloadExtraFileListTxtFailure() {
        if (fileDownCount < extraFileData.getUrlNum()) {
            setDownloadStep(DownloadStep.EXTRA_CATALOG);
            return ErrorCode.NULL;
        }

        return ErrorCode.EXTRA_LIST_DOWN;
    }


    // ------------------ 代理资源下载成功和失败处理 --------------------
    private void downloadExtraFileSuccess() {
        // Same accept-or-retry logic as the official files, except that a rejected file is retried
        // on the same step with the next URL instead of fetching the catalog again.
        ErrorCode err = extraFileData.dealDownFile(serverFileSize,
                xmlListFileSize, downFileSize, downFileMD5);

        if (err == ErrorCode.NULL) {                  // 文件校验成功, 从文件差异列表中干掉下载成功的文件
            fileDownCount = 0;
            extraFileData.removeItemFromDiffList();
            lastDownSize = 0;
            doDownload();
        } else {
            fileDownCount++;
            if (fileDownCount < extraFileData.getUrlNum()) {
                setDownloadStep(DownloadStep.EXTRA_FILES);
            } else {
                fileDownCount = 0;
                // When retries run out, the step is set back to EXTRA_CATALOG without starting it,
                // so a later setDownloadStep() fetches the extra catalog again.
                downloadStep = DownloadStep.EXTRA_CATALOG;

                File file = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + extraFileData.getPath(), false);
                extraFileData.saveFullListFile(file);

                String subType = String.valueOf(err.ordinal());
                String agent = OEMServerList.getInstance().getMapInfo("agentid");
                if (agent == null || agent.isEmpty()) agent = "NULL";
                String group = OEMServerList.getInstance().getMapInfo("groupid");
                if (group == null || group.isEmpty()) group = "NULL";
                String serverId = String.valueOf(GlobalStatus.sServerID);
                String info = this.url + "  出错";
                String reason =  GlobalStatus.sCheckFailureErrorMessage;

                TrackingManager.getInstance().uploadDownloadErrorInfo(subType, agent, group, serverId, info, reason);
                PlatformSDK.setPasteboardText(mainActivity, "url : " + this.url + " " + reason);


                String errString = new STError().getTip(err) + ", 错误码: " + err.ordinal();

                // Same message priority as the official files, without the mismatch message.
                if (!GlobalStatus.sNetworkCanUse) {
                    errString = "当前网络不可用, 请检查您的网络设置";
                } else if (GlobalStatus.sNetworkDalay > 300) {
                    errString = "当前网络延迟较大, 请检查您的网络设置";
                } else {
                    errString += ". 是否要重试?";
                }

                mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, errString);
            }
        }

    }

    /**
     * Retries the current extra entry from each URL index, then saves the full list and returns
     * EXTRA_DOWN.
     */
    private ErrorCode downloadExtraFileFailure() {
        if (fileDownCount < extraFileData.getUrlNum()) {
            setDownloadStep(DownloadStep.EXTRA_FILES);
            return ErrorCode.NULL;
        }

        File file = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + extraFileData.getPath(), false);
        extraFileData.saveFullListFile(file);

        return ErrorCode.EXTRA_DOWN;
    }

    // ------------------ 用户资源列表下载成功和失败处理 --------------------
    private void downloadUserFileListTxtSuccess() {
        // sumSize now covers the user, extra and official lists. After confirmation, or on Wi-Fi,
        // files are fetched in the order official, extra, user through the empty-list transitions
        // in preDownload.
        fileDownCount = 0;

        initDownSize();

        userDetailFile = downSuccessFile;
        userFileData.init();
        userFileData.calcDiffFileList(downSuccessFile);

        sumSize = userFileData.calcDownSumSize() + extraFileData.calcDownSumSize() + officialFileData.calcDownSumSize();
        if (sumSize > 0 && !mainActivity.isWifi()) {
            String msg = "当前非wifi状态, 需要更新" + Tools.convertByteToMB(sumSize) + "M. 是否继续";
            mainActivity.showAlertDialog(AlertDialogType.DOWNLOAD_NEXT, msg);
        } else {
            setDownloadStep(DownloadStep.OFFICIAL_FILES);
            mainActivity.showDownloadResourceDialog();
        }
    }

    private ErrorCode downloadUserFileListTxtFailure() {
        if (fileDownCount < userFileData.getUrlNum()) {
            setDownloadStep(DownloadStep.USER_CATALOG);
            return ErrorCode.NULL;
        }

        return ErrorCode.USER_LIST_DOWN;
    }

    // ------------------ 用户资源下载成功和失败处理 --------------------
    private void downloadUserFileSuccess() {
        // Mirrors downloadExtraFileSuccess for the user data; on final failure the step goes back
        // to USER_CATALOG.
        ErrorCode err = userFileData.dealDownFile(serverFileSize,
                xmlListFileSize, downFileSize, downFileMD5);

        if (err == ErrorCode.NULL) {                  // 文件校验成功, 从文件差异列表中干掉下载成功的文件
            fileDownCount = 0;
            userFileData.removeItemFromDiffList();
            lastDownSize = 0;
            doDownload();
        } else {
            fileDownCount++;
            if (fileDownCount < userFileData.getUrlNum()) {
                setDownloadStep(DownloadStep.USER_FILES);
            } else {
                fileDownCount = 0;
                downloadStep = DownloadStep.USER_CATALOG;

                File file = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + userFileData.getPath(), false);
                userFileData.saveFullListFile(file);

                String subType = String.valueOf(err.ordinal());
                String agent = OEMServerList.getInstance().getMapInfo("agentid");
                if (agent == null || agent.isEmpty()) agent = "NULL";
                String group = OEMServerList.getInstance().getMapInfo("groupid");
                if (group == null || group.isEmpty()) group = "NULL";
                String serverId = String.valueOf(GlobalStatus.sServerID);
                String info = this.url + "  出错";
                String reason =  GlobalStatus.sCheckFailureErrorMessage;

                TrackingManager.getInstance().uploadDownloadErrorInfo(subType, agent, group, serverId, info, reason);
                PlatformSDK.setPasteboardText(mainActivity, "url : " + this.url + " " + reason);


                String errString = new STError().getTip(err) + ", 错误码: " + err.ordinal();

                if (!GlobalStatus.sNetworkCanUse) {
                    errString = "当前网络不可用, 请检查您的网络设置";
                } else if (GlobalStatus.sNetworkDalay > 300) {
                    errString = "当前网络延迟较大, 请检查您的网络设置";
                } else {
                    errString += ". 是否要重试?";
                }

                mainActivity.showAlertDialog(AlertDialogType.RETRY_DOWNLOAD, errString);
            }
        }

    }

    /**
     * Retries the current user entry from each URL index, then saves the full list and returns
     * USER_DOWN.
     */
    private ErrorCode downloadUserFileFailure() {
        if (fileDownCount < userFileData.getUrlNum()) {
            setDownloadStep(DownloadStep.USER_FILES);
            return ErrorCode.NULL;
        }

        File file = FileUtil.createFile(MainApplication.getInstance().getWritablePath() + userFileData.getPath(), false);
        userFileData.saveFullListFile(file);

        return ErrorCode.USER_DOWN;
    }

    // ------------------ 下载步骤设置 --------------------

    /**
     * 设置当前下载步骤
     */
    public void setDownloadStep(DownloadStep step) {
        // Setting a step always starts it at once, so callers must store everything the step needs
        // beforehand. Handlers call this from inside download callbacks, so the next step begins
        // within the current call chain.
        downloadStep = step;
        doDownload();
    }

    /**
     * 重新执行当前下载步骤
     */
    public void setDownloadStep() {
        // Re-runs the current step with the current fileDownCount, after replacing any open
        // dialogs with the progress view that suits the step.
        mainActivity.hideAllDialog();
        if (downloadStep == DownloadStep.EXTRA_FILES || downloadStep == DownloadStep.OFFICIAL_FILES || downloadStep == DownloadStep.NATIVE_SO) {
            mainActivity.showDownloadResourceDialog();
        } else {
            mainActivity.showLoadingDialog("正在检查更新");
        }

        doDownload();
    }

    /**
     * 进入下一下载步骤
     */
    public void setDownloadNextStep() {
        // Moves to the next DownloadStep by declaration order, so the enum order defines the
        // sequence; at FINISH the step stays put and FINISH runs again.
        if (downloadStep.ordinal() < DownloadStep.FINISH.ordinal()) {
            downloadStep = DownloadStep.values()[downloadStep.ordinal() + 1];
        }

        // Without a user resource ID, USER_CATALOG is skipped and the step declared after it is
        // used.
        if (downloadStep == DownloadStep.USER_CATALOG) {
            if (GlobalStatus.sUserResourceId.isEmpty() || GlobalStatus.sUserResourceId.equals("0")) {
                downloadStep = DownloadStep.values()[downloadStep.ordinal() + 1];
            }
        }

        if (downloadStep == DownloadStep.APP) {
            mainActivity.showDownloadAppDialog("正在下载最新客户端, 请稍等...");
        } else if (downloadStep == DownloadStep.NATIVE_SO
                || downloadStep == DownloadStep.TEST_SO) {
            mainActivity.showDownloadAppDialog("正在更新游戏必备资源, 请稍等...");
        } else {
            mainActivity.showDownloadResourceDialog();
        }

        doDownload();
    }

    /**
     * 获取当前下载步骤
     */
    public DownloadStep getDownloadStep() {
        return downloadStep;
    }

    /**
     * 切服更新代理资源
     */
    public void changeServerID() {
        // Only the extra data is re-initialized; the official and user data are left as they are.
        if (extraFileData != null) {
            extraFileData.init();
        }
    }

    // -------------- 本地游戏资源包解压 ----------------------
    /**
     * 本地资源是否存在
     */
    private boolean isAssetsFileExists(String zipName) {
        // Lists only the top level of the assets and compares names exactly after trimming
        // zipName; a listing error is logged and treated as the file being absent.
        AssetManager manager = mainActivity.getAssets();
        try {
            String[] filenames = manager.list("");

            for (int i = 0; i < filenames.length; i++) {
                if (filenames[i].equals(zipName.trim())) {
                    Tools.log(zipName + "存在");
                    return true;
                }
            }
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
            Tools.log(zipName + "不存在");
        }

        return false;
    }

    /**
     * 解压游戏资源包
     */
    private void unzipAssetsFile() {
        mainActivity.hideDialog(Constants.DIALOG_DOWNLOAD_RES);

        // The queue is rebuilt from preferences on each call, so an archive already marked as
        // unpacked is skipped, and res.zip goes before downres.zip.
        assetsZipFiles.clear();

        if (isAssetsFileExists("res.zip") && !SharedPreference.getInstance().isResUnzip(mainActivity)) {
            assetsZipFiles.add("res.zip");
        }
        if (isAssetsFileExists("downres.zip") && !SharedPreference.getInstance().isDownresUnzip(mainActivity)) {
            assetsZipFiles.add("downres.zip");
        }

        mainActivity.showLoadingDialog("正在解压基础资源");
        startUnzipAssertFiles();
    }

    /**
     * 解压游戏资源包
     */
    private void startUnzipAssertFiles() {
        // An empty queue ends the unzip phase: multi mode fetches the agent list, single mode the
        // OEM server list.
        if (assetsZipFiles.size() <= 0) {
            if (Config.getInstance().isMulti()) {
                mainActivity.showLoadingDialog("正在更新游戏列表");
                setDownloadStep(DownloadStep.AGENT_LIST);
            } else {
                mainActivity.showLoadingDialog("正在更新游戏服务器列表");
                setDownloadStep(DownloadStep.OEMSERVERLIST);
            }
            return;
        }

        // Archives are unpacked one at a time from the head of the queue; the next one starts only
        // when the handler reports completion.
        try {
            String fileName = assetsZipFiles.get(0);
            // The Handler is bound to the main looper, so the completion callback runs on the UI
            // thread; only message code 1, with the file name in obj, is acted on.
            UnzipUtil.unZip(mainActivity.getAssets().open(fileName), MainApplication.getInstance().getWritablePath() + "" + "/", fileName,
                    new Handler(mainActivity.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 1:                     // 解压完成
                                    String data = (String) msg.obj;
                                    Tools.log("handleMessage data = " + data);
                                    unzipSuccess(100, data);
                                    break;
                            }
                        }
                    });
        } catch (Exception e) {
            // An exception while opening or unpacking is only logged, and no next step is started
            // from here.
            Tools.printExceptionInfo(e);
        }
    }

    /**
     * 解压游戏资源包回调
     */
    private void unzipSuccess(int progress, String fileName) {
        Tools.log("unzipSuccess " + progress + "  " + fileName);
        // Only progress 100 counts as done; the file is marked in preferences and removed from the
        // queue only if its name is found there, and then the next archive is started.
        if (progress == 100) {
            int index = -1;
            for (int i = 0; i < assetsZipFiles.size(); i++) {
                if (assetsZipFiles.get(i).equals(fileName)) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                if (fileName.equals("res.zip")) {
                    SharedPreference.getInstance().setResIsUnzip(mainActivity, true);
                } else if (fileName.equals("downres.zip")) {
                    SharedPreference.getInstance().setDownresIsUnzip(mainActivity, true);
                }

                assetsZipFiles.remove(index);
            }

            startUnzipAssertFiles();
        }
    }

    /**
     * 继续下一步操作
     */
    public void continueNext() {
        // Resumes after the user accepts a CONTINUE dialog, repeating what the matching success
        // handler would have done next for the current step.
        if (downloadStep == DownloadStep.CLIENT_VERSION) {
            if (AppInfo.getInstance().isNeedUpgrade()) {
                mainActivity.showAlertDialog(AlertDialogType.DOWNLOAD_NEXT, "检测到最新的游戏客户端, 是否下载安装");
            } else {
                mainActivity.showLoadingDialog("正在更新游戏列表");
                unzipAssetsFile();
            }
        } else if (downloadStep == DownloadStep.APP) {
            // After the app download failed, continuing skips installation and goes on to the
            // assets.
            mainActivity.showLoadingDialog("正在更新游戏列表");
            unzipAssetsFile();
        } else if (downloadStep == DownloadStep.NATIVE_SO_VERSION) {
            if (Config.getInstance().isMulti()) {
                CrashReport.setAppVersion(mainActivity.getContext(), AppInfo.getInstance().getVersionName());
            } else {
                CrashReport.setAppVersion(mainActivity.getContext(), SoInfo.getInstance().getName());
            }

            if (SoInfo.getInstance().needUpgrade()) {
                if (mainActivity.isWifi()) {
                    mainActivity.showDownloadAppDialog("正在更新游戏必备资源, 请稍等...");
                    setDownloadStep(DownloadStep.NATIVE_SO);
                } else {
                    String msg = "当前非wifi状态, 需要更新" + Tools.convertByteToMB(SoInfo.getInstance().getSize()) + "M. 是否继续";
                    mainActivity.showAlertDialog(AlertDialogType.DOWNLOAD_NEXT, msg);
                }
            } else {
                unzipAssetsFile();
            }
        } else if (downloadStep == DownloadStep.NATIVE_SO) {
            // After a failed so check or download, the previous so is kept and the sequence moves
            // on to the assets.
            unzipAssetsFile();
        }
    }
}
