/*
 * Shows a file sent in chat, and downloads, pauses, resumes or opens it with the Fetch library.
 * init stores the local path on the ChatVo, creates Fetch, then makes a background HEAD request to
 * see whether the remote file still exists. After that check it shows the file info and looks up
 * any earlier download of the same file. Download state is folded into the ChatVo progress field:
 * 0 means not started, 101 done, 102 outdated, and while paused the download percent plus one.
 * refreshButton renders that field. Observers are attached on resume and removed on pause, and
 * onDestroy closes Fetch and sends the updated ChatVo back to the chat list.
 */
package com.talrovan.robot.newactivity.chat;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.ExecutorsUtils;
import com.talrovan.robot.common.utils.comutils.ToastUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.activity.chat.ChatActivity;
import com.talrovan.robot.view.component.ChatFileComponent;
import com.talrovan.robot.vo.ChatVo;
import com.squareup.okhttp.Response;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.FetchObserver;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.Func2;
import com.tonyodev.fetch2core.Reason;

import java.io.File;

public class ChatFileDownloadActivity extends BaseActivity implements View.OnClickListener, FetchObserver<Download> {
    private ImageView image;
    private TextView name, status;
    private View buttonLayout, pause;
    private View button;
    private ProgressBar buttonProgress;
    private TextView buttonText;

    /**
     * Null when the extra is missing; init then returns before wiring buttons or creating Fetch.
     */
    private ChatVo chatVo;

    /**
     * Created in initFetch and closed in onDestroy; stays null if init returned early, which the
     * onDestroy guard allows for.
     */
    private Fetch fetch;
    /**
     * Rebuilt in checkLocalFile and onClick, and replaced by the request Fetch reports after a
     * successful enqueue.
     */
    private Request request;

    public static void start(Context context, ChatVo chatVo) {
        // The message travels as a parcelable under the key "id".
        context.startActivity(new Intent(context, ChatFileDownloadActivity.class).putExtra("id", chatVo));
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_chat_file_download);
        super.init();

        image = findViewById(R.id.image);
        name = findViewById(R.id.name);
        status = findViewById(R.id.status);
        buttonLayout = findViewById(R.id.buttonLayout);
        pause = findViewById(R.id.pause);
        buttonText = findViewById(R.id.text);
        buttonProgress = findViewById(R.id.progress);
        button = findViewById(R.id.button);

        chatVo = getIntent().getParcelableExtra("id");
        if (chatVo == null) return;

        // The path is set on the message and passed to saveIfDbExists before any download state is
        // read.
        String localPath = ChatFileComponent.getLocalDownloadFilePath(this, chatVo);
        chatVo.setLocalPath(localPath);
        chatVo.saveIfDbExists();

        button.setOnClickListener(this);
        pause.setOnClickListener(this);

        // Fetch must exist before the outdated check, because that check's UI callback ends in
        // checkLocalFile, which queries fetch.
        initFetch();
        checkFileOutDate();
    }

    private void initFetch() {
        final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this).build();
        fetch = Fetch.Impl.getInstance(fetchConfiguration);
    }

    private void checkFileOutDate() {
        showLoading();
        final String url = ChatFileComponent.getRemoteFilePath(chatVo);
        // The blocking HEAD request runs on ExecutorsUtils, off the UI thread.
        ExecutorsUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean outDated = false;
                Response response = OkHttpUtils2.shareInstance().headSync(url);
                // Only a response that exists and is unsuccessful marks the file outdated. For
                // example, a 404 gives outdated, while a null response is treated as still
                // available.
                if (response != null && !response.isSuccessful()) {
                    outDated = true;
                }
                final boolean outDated2 = outDated;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (outDated2) {
                            // 102: source file no longer available
                            chatVo.setDownloadProgress(102, true);
                        }
                        // The 102 code is set above before showFileInfo reads it, so the status
                        // line appears in the same pass.
                        showFileInfo();
                        checkLocalFile();
                    }
                });
            }
        });
    }

    private void showFileInfo() {
        ChatVo.FileInfo fileInfo = chatVo.getFileInfo();
        getAppHeaderComponent().setTitleText(fileInfo.file);

        image.setImageResource(ChatFileComponent.getImageResByFileType(fileInfo.file, fileInfo.type));
        name.setText(fileInfo.file);
        boolean outDate = 102 == chatVo.getDownloadProgress();
        status.setVisibility(outDate ? View.VISIBLE : View.GONE);
        if (outDate) {
            status.setText("源文件已失效，无法查看");
        }
    }

    private void checkLocalFile() {
        // Fetch derives the request id from the URL and the file path, so rebuilding the same pair
        // finds a download started on an earlier visit.
        request = new Request(ChatFileComponent.getRemoteFilePath(chatVo), ChatFileComponent.getLocalDownloadFilePath(this, chatVo));
        fetch.getDownload(request.getId(), new Func2<Download>() {
            @Override
            public void call(Download download) {
                // forceUpdate is true for this first lookup; live observer events pass false.
                updateDownloadProgress(download, true);
                refreshButton(download);
            }
        });
    }

    /**
     * Order matters: COMPLETED wins over outdated, and outdated wins over PAUSED. For example, a
     * download paused at 40 stores 41, and a null download counts as NONE and stores 0 unless the
     * file is outdated.
     */
    private void updateDownloadProgress(Download download, boolean forceUpdate) {
        Status status = Status.NONE;
        if (download != null) status = download.getStatus();
        boolean outdated = 102 == chatVo.getDownloadProgress();
        // 101: completed, 102: outdated, 0: not started
        if (status == Status.COMPLETED) {
            chatVo.setDownloadProgress(101, true);
        } else if (outdated) {
            chatVo.setDownloadProgress(102, true);
        } else if (status == Status.PAUSED) {
            chatVo.setDownloadProgress(download.getProgress() + 1, forceUpdate);
        } else {
            chatVo.setDownloadProgress(0, forceUpdate);
        }
    }

    private void refreshButton(Download download) {
        // Active states show the pause control and the live percent; a negative (unknown) progress
        // is clamped to 0.
        if (download != null && (download.getStatus() == Status.DOWNLOADING || download.getStatus() == Status.ADDED || download.getStatus() == Status.QUEUED)) {
            int progress = Math.max(0, download.getProgress());
            pause.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            buttonText.setText(progress + "%");
            buttonText.setTextColor(0xFF333333);
            buttonProgress.setProgress(progress);
        } else {
            pause.setVisibility(View.GONE);
            int progress = chatVo.getDownloadProgress();
            if (102 != progress) {
                buttonLayout.setVisibility(View.VISIBLE);
                buttonProgress.setProgress(100);
                boolean completed = 101 == progress;
                // 101 gives the open label, 0 gives the download label, and any other code gives a
                // resume label with downloaded and total sizes. That label is empty when there is
                // no download object.
                String buttonText = completed ? "打开" : (0 == progress) ? "下载" : (download == null) ? "" : ("继续下载 (" + Common.getFileSizeString(download.getDownloaded()) + "/" + Common.getFileSizeString(download.getTotal()) + ")");
                this.buttonText.setText(buttonText);
                this.buttonText.setTextColor(0xFFFFFFFF);
            } else {
                buttonLayout.setVisibility(View.GONE);
            }
            // Only a completed download replaces the click handler with opening the file;
            // otherwise the activity stays the listener, so a tap starts or resumes the download.
            if (download != null && download.getStatus() == Status.COMPLETED) {
                final File downloadedFile = new File(download.getFile());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.openFileWithDefaultApp(ChatFileDownloadActivity.this, downloadedFile);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                //开始下载
                request = new Request(ChatFileComponent.getRemoteFilePath(chatVo), ChatFileComponent.getLocalFilePath(this, chatVo));
                request.setPriority(Priority.HIGH);
                request.setNetworkType(NetworkType.ALL);
                // The observer is attached before enqueueing, so progress events reach onChanged
                // from the start.
                fetch.attachFetchObserversForDownload(request.getId(), this).enqueue(request, new Func<Request>() {
                    @Override
                    public void call(Request result) {
                        // Keeps the request Fetch accepted, so later pause and observer calls use
                        // its id.
                        request = result;
                    }
                }, new Func<com.tonyodev.fetch2.Error>() {
                    @Override
                    public void call(com.tonyodev.fetch2.Error result) {
                        ToastUtils.showToastShort(ChatFileDownloadActivity.this, "下载失败:" + result.toString());
                    }
                });
                break;
            case R.id.pause:
                // Pause does nothing until a request exists.
                if (request != null) fetch.pause(request.getId());
                break;
        }
    }

    @Override
    public void onChanged(Download data, Reason reason) {
        // Events for other downloads are ignored.
        if (request.getId() == data.getId()) {
            updateDownloadProgress(data, false);
            refreshButton(data);
            // Any error other than NONE is shown as a toast, alongside the refreshed button.
            if (data.getError() != com.tonyodev.fetch2.Error.NONE) {
                ToastUtils.showToastShort(this, "下载失败:" + data.getError());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches the observer removed in onPause, so progress resumes updating the screen.
        if (request != null) {
            fetch.attachFetchObserversForDownload(request.getId(), this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (request != null) {
            fetch.removeFetchObserversForDownload(request.getId(), this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fetch != null) fetch.close();
        // Publishes the final ChatVo, with its progress code, so the chat list can refresh that
        // message.
        RxEvents.REFRESH_CHATLIST.setData(chatVo);
        ChatActivity.sendChatRxEvent(this, RxEvents.REFRESH_CHATLIST);
    }
}
