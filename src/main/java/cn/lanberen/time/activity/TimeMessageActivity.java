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
    private static final String TAG = TimeMessageActivity.class.getSimpleName();
    @BindView(id = cn.lanberen.youzan.R.id.et_content)
    private CustomEditText mEtContent;
    @BindView(id = R.id.tv_time)
    private TextView mTvTime;
    @BindView(id = R.id.tv_send_target)
    private TextView mTvSendToWhat;
    @BindView(id = R.id.tv_content_length)
    private TextView mTvContentLength;
    private FileExplorer mFileExplorer;
    private String mPwd;
    private String mPhoneNumber;
    private String mDomain;
    private List<FileInfo> mCurDirFileList;

    public static final String KEY_IP = "key_ip";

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
                ViewUtils.checkContentLength(content, 140);
                return !TextUtils.isEmpty(content);
            }
        });
    }

    private void initView() {
        setTitle(R.string.time_leave_message);
        mTextView1.setVisibility(View.GONE);
        mIvPersonCenter.setImageResource(R.mipmap.icon_clock);

        mTvSendToWhat.setText("我的电视");
        mTvTime.setText("立即发送");

        AVUser currentUser = AVUser.getCurrentUser();

        if (currentUser == null) {
            finish();
            return;
        }

        getIntent();

        mPhoneNumber = currentUser.getMobilePhoneNumber();
        mPwd = mPhoneNumber.substring(3, mPhoneNumber.length());
        // 固定使用设备默认密码和网关地址
        mPwd = "DEVICE_PASSWORD";
        mDomain = "192.168.11.1";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lly_send_time:
                Intent intent = new Intent(getContext(), ChooseTimeActivity.class);
                startActivity(intent);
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

    public void getFileExplorer() {
        SmartApplication.getInstance().setSambaPwd(mPwd);
        final Scheduler.Worker worker = Schedulers.newThread().createWorker();
        worker.schedule(new Action0() {
            @Override
            public void call() {
                JackrabbitPath jackrabbitPath = getJackrabbitPath(SmartApplication.getInstance().getSambaPwd());
                try {
                    mFileExplorer = FileBrowserFactory.createJackrabbitFileExplorer(jackrabbitPath, TimeMessageActivity.this);
                } catch (PathNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalDirectoryPathException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                worker.unsubscribe();
            }
        });
    }

    private JackrabbitPath getJackrabbitPath(String pwd) {
        String username = LibraryConfig.getInstance().getString("SAMBA_USERNAME");
        String usersStoragePath = LibraryConfig.getInstance().getString("USERS_STORAGE_PATH");
        usersStoragePath = PathUtil.appendPath(true, "sda1", usersStoragePath, mPhoneNumber);
        return new JackrabbitPath(this.mDomain, usersStoragePath, username, pwd);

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
                ContinueFTP myFtp = new ContinueFTP();
                try {
                    myFtp.connect(mDomain, 21, "root", "DEVICE_PASSWORD");
                    // 路径按 GBK 编码后以 iso-8859-1 传给 FTP 服务端
                    myFtp.ftpClient.makeDirectory(new String("Shared".getBytes("GBK"), "iso-8859-1"));
                    myFtp.ftpClient.makeDirectory(new String(mPhoneNumber.getBytes("GBK"), "iso-8859-1"));

                    ByteArrayInputStream inputStream = new ByteArrayInputStream("dfadf".getBytes());
                    myFtp.ftpClient.appendFile(new String((mPhoneNumber + "/示例用户-20160912_101218.text").getBytes("GBK"), "iso-8859-1"), inputStream);
                    myFtp.disconnect();
                } catch (IOException e) {
                    LogUtils.w(TAG, "连接FTP出错：" + e.getMessage());
                }
            }
        });
        getFileList();
    }

    public void writeUserJsonFile() {
        String user = "/netdisc/" + "10000000000" + "/示例用户-20160912_101218.text";
        String path = FileUtils.getDirectory(getContext(), user);
        File f = new File(path);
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
        getAndDisplayFileList(new Subscriber<List<FileInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<FileInfo> fileInfoList) {
                TimeMessageActivity.this.showToast(fileInfoList.get(0).toString());

            }
        }, ".");
    }

    private void getAndDisplayFileList(Subscriber<List<FileInfo>> subscriber, String path) {
        Observable.just(path)
                .map(new Func1<String, List<FileInfo>>() {
                    @Override
                    public List<FileInfo> call(String strings) {
                        try {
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
