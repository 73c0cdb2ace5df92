/*
 * Keeps the current Activity and maps the OK and Cancel buttons of typed alert dialogs to actions.
 * OK may exit the app, re-allow downloading and move DownloadManager to its next or current step,
 * or continue it. Cancel exits for every type except NULL.
 */
package com.zalvidor.shentu.manager;

import android.app.Activity;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.ui.activity.MainActivity;

public class DialogManager {
    private static DialogManager instance;
    private Activity mActivity = null;

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        if (instance == null) instance = new DialogManager();
        return instance;
    }

    /**
     * Stores the reference as given; it stays null until the first call, and isMainActivity reads
     * it.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public boolean isAppActivity() {
        if (mActivity == null) ;
        return false;
    }

    /**
     * Returns false when no activity has been set; otherwise returns true only for a MainActivity
     * instance.
     */
    public boolean isMainActivity() {
        if (mActivity == null) return false;
        return (mActivity instanceof MainActivity);
    }

    public void clickAlertDialogOK(Constants.AlertDialogType alertDialogType) {
        if (alertDialogType == Constants.AlertDialogType.NULL) {
            return;
        }
        if (alertDialogType == Constants.AlertDialogType.EXIT) {
            MainApplication.getInstance().exitApp();
        } else if (alertDialogType == Constants.AlertDialogType.DOWNLOAD_NEXT) {
            // The download flag is set before the DownloadManager call, so it is already true when
            // that step runs.
            GlobalStatus.sAllowDownload = true;
            DownloadManager.getInstance().setDownloadNextStep();
        } else if (alertDialogType == Constants.AlertDialogType.RETRY_DOWNLOAD) {
            GlobalStatus.sAllowDownload = true;
            DownloadManager.getInstance().setDownloadStep();
        } else if (alertDialogType == Constants.AlertDialogType.OK_EXIT) {
        } else if (alertDialogType == Constants.AlertDialogType.CONTINUE) {
            DownloadManager.getInstance().continueNext();
        }
    }

    /**
     * Every type except NULL ends in exitApp, so cancelling any download prompt quits the app
     * rather than skipping the download.
     */
    public void clickAlertDialogCancel(Constants.AlertDialogType alertDialogType) {
        if (alertDialogType == Constants.AlertDialogType.NULL) {
            return;
        }
        if (alertDialogType == Constants.AlertDialogType.EXIT) {
            MainApplication.getInstance().exitApp();
        } else if (alertDialogType == Constants.AlertDialogType.DOWNLOAD_NEXT) {
            MainApplication.getInstance().exitApp();
        } else if (alertDialogType == Constants.AlertDialogType.RETRY_DOWNLOAD) {
            MainApplication.getInstance().exitApp();
        } else if (alertDialogType == Constants.AlertDialogType.OK_EXIT) {
            MainApplication.getInstance().exitApp();
        } else if (alertDialogType == Constants.AlertDialogType.CONTINUE) {
            MainApplication.getInstance().exitApp();
        }
    }
}
