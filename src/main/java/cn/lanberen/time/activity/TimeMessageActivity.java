/*
 * Lets the signed-in user write a short message, then delivers it to the gateway box and tells the
 * box about it. sendMessage builds a reminder entity, writes it as local JSON and starts
 * connectFtp on a new thread. connectFtp uploads the text and the JSON into the user's
 * phone-number folder. On success it goes on to getFileExplorer, which opens that folder over
 * WebDAV on another thread. getFileList then lists it on an io thread and, back on the main
 * thread, calls updateAlarmMsg. The fields set in initView and sendMessage (phone number,
 * password, host, file name) are read later on those worker threads, so initView must have run
 * first.
 */
package cn.lanberen.time.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.lib.annotation.BindView;
import cn.lanberen.lib.utils.FileUtils;
import cn.lanberen.lib.utils.LogUtils;
import cn.lanberen.lib.utils.ViewUtils;
import cn.lanberen.lib.view.CustomEditText;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.app.SmartApplication;
import cn.lanberen.smartcommunity.base.BaseActivity;
import cn.lanberen.time.entities.MessageEntity;

import com.avos.avoscloud.AVUser;
import com.ixvilio.netdiscsdk.ftp.ContinueFTP;
import com.ixvilio.netdiscsdk.webdav.config.LibraryConfig;
import com.ixvilio.netdiscsdk.webdav.filebrowser.FileBrowserFactory;
import com.ixvilio.netdiscsdk.webdav.filebrowser.FileExplorer;
import com.ixvilio.netdiscsdk.webdav.filebrowser.FileInfo;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.AccessViolationException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.IllegalDirectoryPathException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.exception.PathNotFoundException;
import com.ixvilio.netdiscsdk.webdav.filebrowser.impl.jackrabbit.JackrabbitPath;
import com.ixvilio.netdiscsdk.webdav.filebrowser.util.PathUtil;
import com.ixvilio.rpcsdk.rpc.protocols.builder.gatewayImpl.GatewaySdk;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 时光留言首页界面
 */
public class TimeMessageActivity extends BaseActivity {
    /**
     * Tag for the FTP error log in connectFtp.
     */
    private static final String TAG = TimeMessageActivity.class.getSimpleName();
    /**
     * Message box; setEvent attaches the same non-empty, 140-length check that sendMessage repeats
     * before sending.
     */
    @BindView(id = cn.lanberen.youzan.R.id.et_content)
    private CustomEditText mEtContent;
    @BindView(id = R.id.tv_time)
    private TextView mTvTime;
    /**
     * Whatever this view shows is stored as the receiver name in the reminder entity.
     */
    @BindView(id = R.id.tv_send_target)
    private TextView mTvSendToWhat;
    @BindView(id = R.id.tv_content_length)
    private TextView mTvContentLength;
    /**
     * Created on a worker thread in getFileExplorer and used by getAndDisplayFileList; stays null
     * if creation throws on the first send.
     */
    private FileExplorer mFileExplorer;
    /**
     * Used as the password for both the FTP login and the WebDAV path.
     */
    private String mPwd;
    private String mPhoneNumber;
    private String mDomain;
    /**
     * Last successful listing; when cd or ls throws, the map step returns this previous value,
     * which is null before any success.
     */
    private List<FileInfo> mCurDirFileList;

    public static final String KEY_IP = "key_ip";
    private static final int REQUEST_SEND_TIME = 1;
    /** The message's file name on the device, "<phone>-<yyyyMMdd_HHmmss>", and the chosen send time. */
    private String mFileName;
    /**
     * Null until a time is picked; delayMinutes treats null as no delay.
     */
    private String mSendTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_message);
        initAppBarLayout();
        initView();
        setEvent();
    }

    private void setEvent() {
        mEtContent.setTextVerifier(new CustomEditText.TextVerifier() {
            @Override
            public boolean verify(String content) {
                return !TextUtils.isEmpty(content) && ViewUtils.checkContentLength(content, 140);
            }
        });
    }

    private void initView() {
        setTitle(R.string.time_leave_message);
        // mTextView1 is the send button; its clicks reach sendMessage through the text_view1 case
        // in onClick.
        mTextView1.setText("发送");
        mTextView1.setVisibility(View.VISIBLE);
        mIvPersonCenter.setImageResource(R.mipmap.icon_clock);

        mTvSendToWhat.setText("我的电视");
        mTvTime.setText("立即发送");

        AVUser currentUser = AVUser.getCurrentUser();

        // Without a signed-in user there is no phone number to name folders and files, so the
        // screen closes and the rest of setup is skipped.
        if (currentUser == null) {
            finish();
            return;
        }

        getIntent();

        // The phone number names the user's folder on the device and prefixes every message file
        // name.
        mPhoneNumber = currentUser.getMobilePhoneNumber();
        mPwd = mPhoneNumber.substring(3, mPhoneNumber.length());
        // 设备共享（WebDAV、FTP）的密码取自设置 DEVICE_PASSWORD，网关地址固定
        mPwd = LibraryConfig.getInstance().getString("DEVICE_PASSWORD");
        // One host serves FTP and WebDAV; their ports come from the gateway.ftp.port (default 21)
        // and gateway.webdav.port (default 80) properties.
        mDomain = System.getProperty("gateway.lan.host", "192.168.11.1");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lly_send_time:
                // The picked time comes back through onActivityResult under REQUEST_SEND_TIME.
                Intent intent = new Intent(getContext(), ChooseTimeActivity.class);
                startActivityForResult(intent, REQUEST_SEND_TIME);
                break;
            case cn.lanberen.youzan.R.id.text_view1:
                sendMessage();
                break;
            case cn.lanberen.youzan.R.id.iv_person_center:
                intent = new Intent(getContext(), TimeMessageListActivity.class);
                startActivity(intent);
                break;
            case R.id.lly_home_page:
                intent = new Intent(getContext(), TimeMessageActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data changes the time, so cancelling keeps the earlier
        // choice.
        if (requestCode == REQUEST_SEND_TIME && resultCode == RESULT_OK && data != null) {
            mSendTime = data.getStringExtra(ChooseTimeActivity.KEY_TIME);
            mTvTime.setText(mSendTime);
        }
    }

    /**
     * Writes the reminder (MessageEntity JSON) for the message, then puts both on the device's
     * share (connectFtp, which makes the user's folder), opens and lists that folder
     * (getFileExplorer) and tells the box (updateAlarmMsg).
     */
    private void sendMessage() {
        String content = mEtContent.getText().toString();
        if (TextUtils.isEmpty(content) || !ViewUtils.checkContentLength(content, 140)) {
            showToast("请输入留言内容");
            return;
        }
        // One timestamp feeds both the file name and the base of the reminder date, so the two
        // agree.
        Date now = new Date();
        // The name resolves only to the second, so two sends within the same second get the same
        // file name.
        mFileName = mPhoneNumber + "-" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(now);
        MessageEntity entity = new MessageEntity();
        entity.setSender_name(mPhoneNumber);
        entity.setRecevice_name(mTvSendToWhat.getText().toString());
        entity.setRemind_file_name(mFileName + ".text");
        // Reminder time is now plus the delay in milliseconds; for "1小时后", delayMinutes gives 60,
        // and 60 × 60000L = 3,600,000 ms, formatted down to the minute. The long literal keeps the
        // product from overflowing int.
        entity.setRemind_date(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(
                new Date(now.getTime() + delayMinutes(mSendTime) * 60000L)));
        entity.setRemind_state(1);
        entity.setRemind_type(1);
        // Replaces any existing JSON at this path with an empty file before writeJson fills it.
        writeUserJsonFile();
        // connectFtp later reads this same local path to upload the JSON.
        cn.lanberen.time.utils.FileUtils.writeJson(entity, FileUtils.getDirectory(getContext(), "/netdisc/" + mPhoneNumber + "/" + mFileName + ".json"));
        // The dialog is dismissed on each end of the chain: an FTP failure, a listing error or a
        // listing result.
        showDialog();
        // Returns at once; the upload and everything after it run off the main thread.
        connectFtp();
    }

    /** "30分钟后", "1小时后", "02小时05分钟后" → minutes; "立即发送" or none → 0. */
    private static int delayMinutes(String sendTime) {
        int minutes = 0;
        // A null time becomes an empty string, so no match is found and the result is 0.
        Matcher matcher = Pattern.compile("(\\d+)(小时|分钟)").matcher(sendTime == null ? "" : sendTime);
        // Each number-and-unit pair is added; "02小时05分钟后" gives 2 × 60 + 5 = 125. A number too
        // long for int makes parseInt throw NumberFormatException.
        while (matcher.find()) {
            minutes += Integer.parseInt(matcher.group(1)) * ("小时".equals(matcher.group(2)) ? 60 : 1);
        }
        return minutes;
    }

    public void getFileExplorer() {
        // The password goes into the application object and is read back inside the worker below.
        SmartApplication.getInstance().setSambaPwd(mPwd);
        // A fresh thread for each call; the worker unsubscribes itself once the listing has been
        // started.
        final Scheduler.Worker worker = Schedulers.newThread().createWorker();
        worker.schedule(new Action0() {
            @Override
            public void call() {
                JackrabbitPath jackrabbitPath = getJackrabbitPath(SmartApplication.getInstance().getSambaPwd());
                try {
                    // If one of the caught exceptions is thrown, mFileExplorer keeps its old value
                    // and the listing still runs. A null explorer then fails inside the map, and
                    // the subscriber's onError shows the failure toast.
                    mFileExplorer = FileBrowserFactory.createJackrabbitFileExplorer(jackrabbitPath, TimeMessageActivity.this);
                } catch (PathNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalDirectoryPathException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // The listing starts only after the explorer creation attempt has finished on this
                // thread.
                getFileList();
                worker.unsubscribe();
            }
        });
    }

    private JackrabbitPath getJackrabbitPath(String pwd) {
        String username = LibraryConfig.getInstance().getString("SAMBA_USERNAME");
        String usersStoragePath = LibraryConfig.getInstance().getString("USERS_STORAGE_PATH");
        // Joins sda1, the configured storage path and the phone number into the folder that the
        // explorer opens.
        usersStoragePath = PathUtil.appendPath(true, "sda1", usersStoragePath, mPhoneNumber);
        // The host and port are joined as host:port; the storage account name comes from the
        // SAMBA_USERNAME setting.
        return new JackrabbitPath(this.mDomain + ":" + Integer.getInteger("gateway.webdav.port", 80), usersStoragePath, username, pwd);

    }

    public void updateAlarmMsg() {
        String dstSessionId = "";
        GatewaySdk.getInstance().updateAlarmMessage(dstSessionId);
    }

    public void connectFtp() {
        final Scheduler.Worker worker = Schedulers.newThread().createWorker();
        worker.schedule(new Action0() {
            @Override
            public void call() {
                // Logs in as root with the device password on the configured FTP port.
                ContinueFTP myFtp = new ContinueFTP();
                try {
                    myFtp.connect(mDomain, Integer.getInteger("gateway.ftp.port", 21), "root", mPwd);
                    // 路径按 GBK 编码后以 iso-8859-1 传给 FTP 服务端
                    myFtp.ftpClient.makeDirectory(new String("Shared".getBytes("GBK"), "iso-8859-1"));
                    myFtp.ftpClient.makeDirectory(new String(mPhoneNumber.getBytes("GBK"), "iso-8859-1"));

                    // The text is read from the box at upload time on this thread and sent as
                    // UTF-8 bytes.
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(mEtContent.getText().toString().getBytes("UTF-8"));
                    // Both uploads go under the phone-number folder and share the base name
                    // mFileName, differing only in .text and .json.
                    myFtp.ftpClient.appendFile(new String((mPhoneNumber + "/" + mFileName + ".text").getBytes("GBK"), "iso-8859-1"), inputStream);
                    myFtp.ftpClient.appendFile(new String((mPhoneNumber + "/" + mFileName + ".json").getBytes("GBK"), "iso-8859-1"),
                            new FileInputStream(FileUtils.getDirectory(getContext(), "/netdisc/" + mPhoneNumber + "/" + mFileName + ".json")));
                    // Disconnect runs only when every step succeeds; an IOException jumps straight
                    // to the catch.
                    myFtp.disconnect();
                } catch (IOException e) {
                    LogUtils.w(TAG, "连接FTP出错：" + e.getMessage());
                    // Not sent: the folder is not listed and the box is not told.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            showToast(R.string.opaerate_fail);
                        }
                    });
                    return;
                }
                // Reached only after a successful upload; the WebDAV listing then runs on yet
                // another thread.
                getFileExplorer();
            }
        });
    }

    public void writeUserJsonFile() {
        String user = "/netdisc/" + mPhoneNumber + "/" + mFileName + ".json";
        String path = FileUtils.getDirectory(getContext(), user);
        File f = new File(path);
        // Only an existing file is replaced with an empty one; a missing file is left for
        // writeJson to create.
        if (f.exists()) {
            f.delete();
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void getFileList() {
        // Lists "." — the folder the explorer was opened on.
        getAndDisplayFileList(new Subscriber<List<FileInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissDialog();
                showToast(R.string.opaerate_fail);
            }

            @Override
            public void onNext(List<FileInfo> fileInfoList) {
                dismissDialog();
                // Shows the first entry; a listing with no entries would throw here. The box is
                // told only after a successful listing.
                TimeMessageActivity.this.showToast(fileInfoList.get(0).toString());
                updateAlarmMsg();
            }
        }, ".");
    }

    private void getAndDisplayFileList(Subscriber<List<FileInfo>> subscriber, String path) {
        // The map runs on an io thread and the subscriber's callbacks run on the main thread, so
        // its dialog and toast calls happen on the UI thread.
        Observable.just(path)
                .map(new Func1<String, List<FileInfo>>() {
                    @Override
                    public List<FileInfo> call(String strings) {
                        try {
                            // Exceptions from cd or ls are caught here, so the subscriber gets the
                            // previous list instead of onError.
                            mFileExplorer.cd(strings);
                            mCurDirFileList = mFileExplorer.ls("-l");
                        } catch (IllegalDirectoryPathException e) {
                            e.printStackTrace();
                        } catch (PathNotFoundException e) {
                            e.printStackTrace();
                        } catch (AccessViolationException e) {
                            e.printStackTrace();
                        }
                        return mCurDirFileList;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
