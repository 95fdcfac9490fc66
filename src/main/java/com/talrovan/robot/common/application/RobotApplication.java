/*
 * Sets up the main process: HTTP client, preferences, saved language, the ActiveAndroid database
 * and its column patches, the Platform socket, the TCP clients in Globals, cookies, the heartbeat
 * service with its network receiver, and a StrictMode VM policy. onCreate, onTerminate and
 * onLowMemory all return early in other processes, so none of this runs there. Order matters:
 * patchDataBase issues ALTER TABLE through ActiveAndroid, so it must follow
 * ActiveAndroid.initialize. onTerminate undoes part of the setup by disposing the database,
 * unregistering the receiver and dropping the TCP clients.
 */
package com.talrovan.robot.common.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import androidx.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.bumptech.glide.Glide;
import com.talrovan.robot.common.broadcast.NetworkReceiver;
import com.talrovan.robot.common.constant.AppConstant;
import com.talrovan.robot.common.db.ChatMsgDB;
import com.talrovan.robot.common.db.GroupDB;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.dbopration.DbOperation;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.common.utils.tcpclient.TcpClient;
import com.talrovan.robot.common.utils.tcpclient.TcpClientCallBack;
import com.talrovan.robot.common.utils.tcpclient.TcpClientChat;
import com.talrovan.robot.common.utils.tcpclient.TcpClientCompany;
import com.talrovan.robot.newdb.DZRMemberDB;
import com.talrovan.robot.newdb.GroupMemberVo;
import com.talrovan.robot.newdb.LatestChatDB;
import com.talrovan.robot.newdb.PhonePerson;
import com.talrovan.robot.newservice.HeartBeatService;
import com.talrovan.robot.newservice.NotifyService;
import com.zb.service.api.Platform;

public class RobotApplication extends MultiDexApplication {
	private String language;
	/**
	 * Stays false until onCreate checks the process name; it gates every lifecycle callback below.
	 */
	private boolean mainProcess = false;
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String proc = Common.getProcessName();
		// A null process name counts as the main process, so setup still runs when the name cannot
		// be read.
		mainProcess = proc == null || proc.equals(getPackageName());
		if(!mainProcess) {
			return;
		}

		//初始化网络
		OkHttpUtils2.shareInstance().initOkHttpClient(this);
		SharedPreferenceUtil.initSP(this);

		// Only a non-empty saved locale is stored; otherwise language stays null.
		String lang = SharedPreferenceUtil.getLanguageLocale();
		if (!TextUtils.isEmpty(lang)) {
			//读取配置语言
			setLanguage(lang);
		}
		ActiveAndroid.initialize(this);
		patchDataBase();
		// Terminates any earlier Platform session before starting a new one on the configured
		// socket address.
		Platform.terminate();
		Platform.startup(AppConstant.SOCKET_IP, AppConstant.SOCKET_PORT);
		Globals.sTcpClient = new TcpClient();
		Globals.sTcpClientChat = new TcpClientChat();
		Globals.sTcpClientCompany = new TcpClientCompany();
		Globals.sTcpClientCallBack = new TcpClientCallBack(getApplicationContext());
		Globals.appContext = this;
		// 初始化cookie管理器
		CookieSyncManager.createInstance(this);
		// A failure here is only logged; startup continues without the base data.
		try {
			DbOperation.queryBaseDBByMemId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Wakes the heartbeat service and registers the network receiver once per application
		// instance.
		registerNetWorkReceiver();
			//允许访问fileprovider内的uri
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			// Below API 18 the built policy has no detection; from 18 on, its only detection is
			// file URI exposure. Either way it replaces the previous VM policy.
			if (Build.VERSION.SDK_INT >= 18)
				builder.detectFileUriExposure();

			StrictMode.setVmPolicy(builder.build());
	}

	/**
	 * The cast throws if the application context is not a RobotApplication. The runnable is posted
	 * once, 500 ms later, on the given handler.
	 */
	public static void init(Context context, Handler handler, Runnable runnableEveryIntent) {
		RobotApplication application = (RobotApplication) context.getApplicationContext();
		application._init(handler, runnableEveryIntent);
	}

	private void _init(Handler handler, Runnable runnableEveryIntent) {
		handler.postDelayed(runnableEveryIntent, 500);
	}

	private void registerNetWorkReceiver() {
		HeartBeatService.wake(this);

		// The null check keeps a second call from registering another receiver.
		if (mReceiver == null) {
			mReceiver = NetworkReceiver.regist(this);
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if(!mainProcess) {
			return;
		}
		ActiveAndroid.dispose();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		// Only these three clients are cleared; sTcpClientCallBack keeps its instance.
		if (Globals.sTcpClient != null) {
			Globals.sTcpClient = null;
		}
		if (Globals.sTcpClientChat != null) {
			Globals.sTcpClientChat = null;
		}
		if (Globals.sTcpClientCompany != null) {
			Globals.sTcpClientCompany = null;
		}
		NotifyService.release();
	}

	@Override
	public void onLowMemory() {
		// Returns before super, so non-main processes skip even the base handling.
		if(!mainProcess) {
			return;
		}
		super.onLowMemory();
		// Frees Glide's in-memory images and ActiveAndroid's model cache.
		Glide.get(this).clearMemory();
		Cache.clear();
	}

	/**
	 * Sends one ALTER TABLE ADD COLUMN per name, pairing each name with the type at the same
	 * index, so columnTypes must be at least as long as columnNames. A single try surrounds the
	 * loop, so the first failure (for example, a column that already exists) is logged and skips
	 * the rest of the call. With {"uploadProgress","downloadProgress"}, if uploadProgress fails,
	 * downloadProgress is never tried.
	 */
	public static void createIfNeedColumns(Class<? extends Model> table, String[] columnNames, String[] columnTypes) {
		TableInfo tableInfo = new TableInfo(table);
		try {
			for (int i = 0; i < columnNames.length; i++) {
				ActiveAndroid.execSQL("ALTER TABLE " + tableInfo.getTableName() + " " + "ADD COLUMN "
						+ columnNames[i] + " " + columnTypes[i] + ";");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void patchDataBase() {
		//如果最后数据库版本和当前不一致，更新
		SharedPreferences sp = getSharedPreferences("db_update", MODE_PRIVATE);
		// Defaults to 0 when nothing is stored, so every patch block below runs.
		int lastVersion = sp.getInt("lastVersionCode", 0);
		// Each older threshold is nested inside the newer one, so a stored version runs every
		// patch above it. Example: lastVersion 130 runs the <157, <154 and <141 blocks and skips
		// <123.
		if (lastVersion < 157) {
			//157 增加聊天信息uploadProgress 和 downloadProgress
			String[] tcm157columns = new String[]{"uploadProgress", "downloadProgress"};
			String[] tcm157types = new String[]{"INTEGER", "INTEGER"};
			createIfNeedColumns(ChatMsgDB.class, tcm157columns, tcm157types);

			if (lastVersion < 154) {
				//增加是否获取过的标志
				String[] lscm1sgnColumns = new String[]{"fetched"};
				String[] lscm1sgntypes = new String[]{"INTEGER"};
				createIfNeedColumns(LatestChatDB.LatestSingleAndGroupDB.class, lscm1sgnColumns, lscm1sgntypes);
				String[] lscm1ccColumns = new String[]{"fetched"};
				String[] lscm1cctypes = new String[]{"INTEGER"};
				createIfNeedColumns(LatestChatDB.LatestCloudDB.class, lscm1ccColumns, lscm1cctypes);

				//deleted标志，也就是本地删除
				if (lastVersion < 141) {
					String[] tcmColumns = new String[]{"deleted"};
					String[] tcmtypes = new String[]{"INTEGER"};
					createIfNeedColumns(ChatMsgDB.class, tcmColumns, tcmtypes);

					//增加@我的标志
					if (lastVersion < 123) {
						String[] lscmColumns = new String[]{"mentioned"};
						String[] lscmtypes = new String[]{"INTEGER"};
						createIfNeedColumns(LatestChatDB.LatestSingleAndGroupDB.class, lscmColumns, lscmtypes);

						//增加Gnote字段
						if (lastVersion < 120) {
							String[] gnoteColumns = new String[]{"gnote"};
							String[] gnoteTypes = new String[]{"TEXT"};
							createIfNeedColumns(ChatMsgDB.class, gnoteColumns, gnoteTypes);

							//增加小程序support字段，备注
							if (lastVersion < 119) {
								String[] dzrColumns = new String[]{"note", "showp", "ppId", "acptMsg"};
								String[] dzrTypes = new String[]{"TEXT", "TEXT", "TEXT", "TEXT"};
								createIfNeedColumns(DZRMemberDB.class, dzrColumns, dzrTypes);
								//增加gnote备注
								String[] gmDbColumns = new String[]{"gnote"};
								String[] gmDbTypes = new String[]{"TEXT"};
								createIfNeedColumns(GroupMemberVo.GroupMemberDB.class, gmDbColumns, gmDbTypes);
								String[] gDbColumns = new String[]{"note"};
								String[] gDbTypes = new String[]{"TEXT"};
								createIfNeedColumns(GroupDB.class, gDbColumns, gDbTypes);
								String[] gDbtColumns = new String[]{"type"};
								String[] gDbtTypes = new String[]{"TEXT"};
								createIfNeedColumns(GroupDB.class, gDbtColumns, gDbtTypes);
								//通讯录备注
								String[] pnDbColumns = new String[]{"note"};
								String[] pnDbTypes = new String[]{"TEXT"};
								createIfNeedColumns(PhonePerson.class, pnDbColumns, pnDbTypes);
								//会话列表草稿
								String[] scmColumns = new String[]{"draft", "draftTime"};
								String[] scmtypes = new String[]{"TEXT", "INTEGER"};
								createIfNeedColumns(LatestChatDB.LatestSingleAndGroupDB.class, scmColumns, scmtypes);
								//会话列表草稿
								String[] scmc1Columns = new String[]{"draft", "draftTime"};
								String[] scmc1types = new String[]{"TEXT", "INTEGER"};
								createIfNeedColumns(LatestChatDB.LatestCloudDB.class, scmc1Columns, scmc1types);
							}
						}
					}
				}
			}
		}

		// 194 is written whatever ran, so the patches run only until this succeeds once. A new
		// patch needs a threshold above 194 to reach installs that already stored it.
		sp.edit().putInt("lastVersionCode", 194).apply();
	}

	/**
	 * Set by registerNetWorkReceiver and used by onTerminate to unregister.
	 */
	private NetworkReceiver mReceiver;
}
