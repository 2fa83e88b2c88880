/*
 * Runs a file upload in a foreground Android service and reports its state to the app through
 * broadcasts. An upload intent with a file path, object name and token posts the foreground
 * notification, broadcasts START, then runs uploadFile2 on a new thread, which uploads through the
 * Qiniu UploadManager. The progress callback refreshes the notification and broadcasts PROGRESS,
 * and the completion callback broadcasts COMPLETE or ERROR before stopping the service. A cancel
 * intent trips the shared cancelSignal field and broadcasts CANCEL.
 */
package uts.sdk.modules.dsUploader

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.FileRecorder
import com.qiniu.android.storage.Recorder
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.qiniu.android.utils.Utils

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

import java.io.IOException

class UploadService : Service() {

    /**
     * onStartCommand cancels whatever instance this holds at that moment, while uploadFile2 puts a
     * new one here before each upload and hands it to the SDK.
     */
    private var cancelSignal: MyCancellationSignal = MyCancellationSignal();

    companion object {
        /**
         * onStartCommand reads these keys, and an upload request missing any of the three extras
         * is ignored without a broadcast.
         */
        var ACTION_UPLOAD: String = "UPLOAD_ACTION"
        var ACTION_CANCEL: String = "CANCEL_ACTION"

        var EXTRA_FILE_URI: String = "FILE_URI"
        var EXTRA_FILE_NAME: String = "FILE_NAME"
        var EXTRA_UPLOAD_TOKEN: String = "UPLOAD_TOKEN"

        /**
         * NOTIFICATION_ID is shared by startForeground and updateProgress, so each progress update
         * replaces the foreground notification instead of adding another.
         */
        var CHANNEL_ID: String = "upload_channel"
        var NOTIFICATION_ID: Int = 1
    }

    override fun onCreate(): Unit {
        super.onCreate();
        createNotificationChannel();
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, which a START_STICKY restart delivers, matches neither action and falls
        // through to the return.
        if (ACTION_UPLOAD == intent?.getAction()) {
            val UploadFileString = intent.getStringExtra(EXTRA_FILE_URI);
            val UploadFileName = intent.getStringExtra(EXTRA_FILE_NAME);
            val uploadToken = intent.getStringExtra(EXTRA_UPLOAD_TOKEN);

            console.log("Uploader service called!1", UploadFileString, UploadFileName, uploadToken);

            if (UploadFileString != null && UploadFileName != null && uploadToken != null) {
                val notification = createNotification(0, UploadFileName);

                try {
                    // A failure here is only logged, and the upload still starts without
                    // foreground status.
                    startForeground(NOTIFICATION_ID, notification);
                } catch (e: Throwable) {
                    console.error("startForeground crash", e);
                }

                // 发送广播通知UI界面上传开始
                val intent = Intent();
                // The class name makes the broadcast explicit, so it is addressed to
                // UploadReceiver directly rather than by action alone.
                intent.setClassName(packageName, "uts.sdk.modules.dsUploader.UploadReceiver");
                intent.setAction(UploadReceiver.ACTION_UPLOAD_CHANGED);
                intent.putExtra("UPLOAD_TYPE", "START");
                sendBroadcast(intent);

                // onStartCommand runs on the main thread, so the upload goes to a worker thread
                // and this method returns at once.
                Thread{
                    uploadFile2(UploadFileString, UploadFileName, uploadToken);
                }.start();
            }
        }else if (ACTION_CANCEL == intent?.getAction()) {
            // The running upload checks this signal and stops.
            cancelSignal.cancel();

            // This branch does not stop the service itself, and the CANCEL broadcast goes out even
            // if no upload is running.
            val intent = Intent();
            intent.setClassName(packageName, "uts.sdk.modules.dsUploader.UploadReceiver");

            intent.setAction(UploadReceiver.ACTION_UPLOAD_CHANGED);
            intent.putExtra("UPLOAD_TYPE", "CANCEL");

            sendBroadcast(intent);
        }
        // After the system kills and recreates the service, the restart carries no upload extras,
        // so no upload resumes from here.
        return START_STICKY;
    }

    /**
     * Simulated upload that ignores the uri, sleeps 2 s ten times and reports 10, 20 … 100
     * percent, about 20 s in all; its broadcasts carry only the action, with no class name.
     */
    private fun uploadFile(uri: Uri) {
        try {
            console.log("uploadFile called");


            // 发送广播通知UI界面上传开始
            var intent = Intent(UploadReceiver.ACTION_UPLOAD_CHANGED);
            intent.putExtra("UPLOAD_TYPE", "START");
            sendBroadcast(intent);

            for (i in 1..10) {
                // 模拟上传过程
                Thread.sleep(2000)
                val progress = 10 * i
                console.log("uploadFile...", progress);
                updateProgress(progress, "文件");

                intent = Intent(UploadReceiver.ACTION_UPLOAD_CHANGED);
                intent.putExtra("UPLOAD_TYPE", "PROGRESS");
                intent.putExtra("UPLOAD_PROGRESS", progress);
                sendBroadcast(intent);
            }

            // 发送广播通知UI界面上传完成
            intent = Intent(UploadReceiver.ACTION_UPLOAD_CHANGED);
            intent.putExtra("UPLOAD_TYPE", "COMPLETE");
            sendBroadcast(intent);

        } catch (e: Exception) {
            // Any exception, including an interrupt during sleep, skips the remaining progress and
            // COMPLETE broadcasts but still reaches the stop calls below.
            e.printStackTrace();
        }
        stopForeground(true);
        stopSelf();
    }

    /**
     * The service is stopped from the completion callback, not when this method returns.
     */
    private fun uploadFile2(filePath: String, fileName: String, uploadToken: String) {
        console.log("uploadFile2 called ");

        var recorder: Recorder? = null;
        try {
            // The recorder keeps resumable-upload state on disk under the SDK directory; if it
            // cannot be created it stays null and the upload proceeds without one.
            recorder = FileRecorder(Utils.sdkDirectory() + "/recorder");
        } catch (e: IOException) {
            e.printStackTrace();
        }

        val zone =  FixedZone.createWithRegionId("z2");
        val configuration =  Configuration.Builder()
            .zone(zone)
            .putThreshold(4 * 1024 * 1024) // 设置分块阈值 (4MB)
            .useConcurrentResumeUpload(true)
            .recorder(recorder)
            .resumeUploadVersion(Configuration.RESUME_UPLOAD_VERSION_V2)
            .buildV2()


        val uploadManager = UploadManager(configuration)

        // 定义上传进度回调
        val progressHandler: MyProgressHandler = MyProgressHandler{ key, percent ->

            console.log("MyProgressHandler:", key, percent);
            // percent is a fraction, so 0.456 becomes 45.6 and toInt truncates it to 45, the 0 to
            // 100 scale used by the notification bar and the PROGRESS extra.
            val progress: Int = (percent * 100).toInt();

            // 更新Notification的进度条
            updateProgress(progress, fileName);

            // 发送广播通知UI界面
            val intent = Intent();
            intent.setClassName(packageName, "uts.sdk.modules.dsUploader.UploadReceiver");
            intent.setAction(UploadReceiver.ACTION_UPLOAD_CHANGED);
            intent.putExtra("UPLOAD_TYPE", "PROGRESS");
            intent.putExtra("UPLOAD_PROGRESS", progress);
            sendBroadcast(intent);
        };

        // A new instance per upload means a signal cancelled during an earlier upload does not
        // cancel this one.
        cancelSignal = MyCancellationSignal();


        // 定义上传选项
        val uploadOptions =  UploadOptions(
            null,
            null,
            false,
            progressHandler,
            cancelSignal
        );

        uploadManager.put(
            filePath,
            fileName,
            uploadToken,
            MyCompletionHandler{ key, info, response ->
                console.log("Upload Complete!");

                // Every result that is not OK, whatever its cause, is reported as ERROR with no
                // details from info.
                if (info.isOK == true) {
                    // 发送广播通知UI界面上传完成
                    val intent = Intent();
                    intent.setClassName(packageName, "uts.sdk.modules.dsUploader.UploadReceiver");
                    intent.setAction(UploadReceiver.ACTION_UPLOAD_CHANGED);
                    intent.putExtra("UPLOAD_TYPE", "COMPLETE");
                    sendBroadcast(intent);
                } else {
                    // 发送广播通知UI界面上传失败
                    val intent = Intent();
                    intent.setClassName(packageName, "uts.sdk.modules.dsUploader.UploadReceiver");
                    intent.setAction(UploadReceiver.ACTION_UPLOAD_CHANGED);
                    intent.putExtra("UPLOAD_TYPE", "ERROR");
                    sendBroadcast(intent);

                    console.log("Upload Failed");
                }

                // Both outcomes remove the notification and end the service after the result
                // broadcast has gone out.
                stopForeground(true);
                stopSelf();
            }, // 回调接口
            uploadOptions // 上传选项
        );
    }


    override fun onBind(intent: Intent): IBinder? {
        // 返回null表示不提供绑定服务
        return null;
    }

    /**
     * Rebuilds the whole notification and posts it under NOTIFICATION_ID through the application
     * context's NotificationManager.
     */
    private fun updateProgress(progress: Int, fileName: String): Unit {
        // 更新Notification的进度条
        val notification = createNotification(progress, fileName);
        val notificationManager = UTSAndroid.getAppContext()!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?;
        notificationManager!!.notify(NOTIFICATION_ID, notification);
    }

    private fun createNotification(progress: Int, fileName: String): Notification {

        // On Android 8 and up the channel ID given here is replaced by CHANNEL_ID below, since
        // notifications there need a channel created by createNotificationChannel.
        var builder =  NotificationCompat.Builder(this, "uts-ds-uploader");
        builder.setContentTitle("正在上传文件:" + fileName);
        builder.setContentText("进度: " + progress + "%");
        builder.setSmallIcon(android.R.drawable.stat_sys_upload);
        builder.setProgress(100, progress, false);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(3); //设置该通知优先级
        builder.setOngoing(true);
        builder.setDefaults(Notification.DEFAULT_ALL); //设置默认的提示音，振动方式，灯光
        console.log("createNotification 1 ----");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
        builder.setContentIntent(null);
        console.log("createNotification 2 ----");


        return builder.build();

    }

    /**
     * Creating a channel whose ID already exists leaves a single channel, so calling this from
     * each onCreate adds no duplicates.
     */
    private fun createNotificationChannel(): Unit {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            var channel = NotificationChannel(
                    CHANNEL_ID,
                    "上传通知",
                    NotificationManager.IMPORTANCE_LOW
            );
            val notificationManager = UTSAndroid.getAppContext()!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?;
            notificationManager!!.createNotificationChannel(channel);
        }
    }

}
