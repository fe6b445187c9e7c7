/*
 * Shows an update prompt for a version-check result and, on confirmation, hands the download to
 * UpdateManager. Nothing is shown unless an update is flagged and a download URL is present. A
 * forced update removes the cancel button, makes the dialog non-dismissible and closes the
 * activity once the download has started.
 */
package app.update2;

import android.text.TextUtils;
import android.view.View;

import com.fjhrt.hulanxiangcun.R;
import com.ralvelix.app.store.checkupdate.CheckVersion;
import com.ralvelix.app.ui.base.BaseActivity;
import com.ralvelix.app.ui.widget.AlertView;

import app.update.UpdateManager;

/**
 * 弹出消息框，告诉用户有新版本，让用户确认是否下载新版本替换当前的APP
 **/
public class UpdateDialogHelper {

    public static void showUpdateDialog(final BaseActivity activity, final CheckVersion checkVersion) {
        // 如果不需要更新就什么都不做
        if (!checkVersion.isUpdate() || TextUtils.isEmpty(checkVersion.getApkUrl())) {
            return;
        }

        // 如果没有更新内容就用默认文字替换
        if (TextUtils.isEmpty(checkVersion.getContent())) {
            // The default text is written back into checkVersion, so later readers of getContent
            // see it too.
            checkVersion.setContent(activity.getResources().getString(R.string.hasNewVersion));
        }

        AlertView alertView = new AlertView(activity);
        alertView.setTitle(activity.getResources().getString(R.string.hasNewVersion));
        alertView.setContent(checkVersion.getContent());
        alertView.setOkText("立即下载");
        alertView.setCancelText("稍后更新");

        alertView.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateManager.startDownload(activity, checkVersion);

                // 如果是强制升级标志的，就关闭当前页面
                if (checkVersion.isForceUpdate()) {
                    // This runs only after startDownload has been called with the same activity.
                    activity.finish();
                }
            }
        });

        // 强制升级
        if (checkVersion.isForceUpdate()) {
            // Without a cancel button or dismissal, the only way out of the dialog is the download
            // button.
            alertView.hideCancelButton();
            alertView.setDismissible(false);
        }

        alertView.showPopup();
    }
}
