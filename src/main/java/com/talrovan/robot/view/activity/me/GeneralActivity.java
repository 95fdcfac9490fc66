/*
 * Runs a settings screen with rows for clearing devices, chat contacts and stored files, plus font
 * size and language entries. Each clearing row is given an event id, and the activity listens on
 * the RxBusEvt2 bus. A row's id opens the bottom confirmation popup and records that id in
 * rxEventsId, and the popup's later delete event uses the recorded id to pick which clearing runs.
 * Contact and storage clearing run on an io thread and report success back on the main thread with
 * an alert.
 */
package com.talrovan.robot.view.activity.me;

import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.talrovan.robot.R;
import com.talrovan.robot.common.rx.RxBusEvt2;
import com.talrovan.robot.common.rx.RxEvents;
import com.talrovan.robot.common.utils.Common;
import com.talrovan.robot.common.utils.FileUtils;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.common.utils.dbopration.ChatMsgDbOperation;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.component.FontArrowComponent;
import com.talrovan.robot.view.component.PopupBottomComponent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 描述说明：通用
 */
public class GeneralActivity extends BaseActivity
{
	//删除确认弹出框零件
	private PopupBottomComponent popupBottomComponent;
	//设备
	FontArrowComponent device;
	//联系人
	FontArrowComponent contact;
	//存储空间
	FontArrowComponent storageSpace;
	//字体大小
	FontArrowComponent fontSize;
	//事件id
	private String rxEventsId;
	//事件
	private Disposable subscription;

	@Override
	protected void init()
	{
		setContentView(R.layout.activity_general);
		super.init();

		//删除提示弹框
		popupBottomComponent();
		// The bus subscription is made here in init and released in onDestroy; this activity
		// reacts to row taps and to the popup's confirmation only through it.
		ObserverRxBusEvent();
		//清理设备
		cleanDevice();
		//清理联系人
		cleanContact();
		//清理存储空间
		cleanStorageSpace();
		//字体大小
		fontSizeComponent();
		//多语言变更
		selectLanguage();

	}

	/**
	 * 描述说明：清理设备
	 */
	public void cleanDevice()
	{
		device = (FontArrowComponent) findViewById(R.id.clean_device);
		// The same RxEvents id is stored when the popup opens for this row, and the delete case
		// compares against it to route confirmation back to device clearing.
		device.setRxEventsId(RxEvents.GENERAL_ACTIVITY_CLEAN_DEVICE_EVT.getId());

	}

	/**
	 * 描述说明：清理联系人
	 */
	public void cleanContact()
	{
		contact = (FontArrowComponent) findViewById(R.id.clean_contact);
		contact.setRxEventsId(RxEvents.GENERAL_ACTIVITY_CLEAN_CONTACT_EVT.getId());

	}

	/**
	 * 描述说明：清理存储空间
	 */
	public void cleanStorageSpace()
	{
		storageSpace = (FontArrowComponent) findViewById(R.id.clean_space);
		storageSpace.setRxEventsId(RxEvents.GENERAL_ACTIVITY_CLEAN_STORAGE_SPACE_EVT.getId());

	}

	/**
	 * 切换语言
	 */
	public void selectLanguage() {
		FontArrowComponent multiLanguage = findViewById(R.id.multi_language);
		// This literal must match the generalActivity.selectLanguage.evt case in
		// ObserverRxBusEvent, which opens SelectLanguageActivity.
		multiLanguage.setRxEventsId("generalActivity.selectLanguage.evt");
		String languageSetting = SharedPreferenceUtil.getLanguageSetting();
		// A null or empty saved setting shows the system-language label; any other value is shown
		// as stored.
		multiLanguage.setRightText(TextUtils.isEmpty(languageSetting)?getString(R.string.system_language):languageSetting);
	}

	/**
	 * 描述说明：删除确认弹出框
	 */
	public void popupBottomComponent()
	{
		popupBottomComponent = (PopupBottomComponent) findViewById(R.id.popupBottomComponent);
	}


	private void fontSizeComponent(){
		fontSize = findViewById(R.id.font_size);
	}
	/**
	 * 描述说明：删除提示弹框的监听事件
	 */
	public void ObserverRxBusEvent()
	{
		subscription = RxBusEvt2.getInstance().toObserverable()
				.subscribe(new Consumer<Object>()
				{
					@Override
					public void accept(Object eventId)
					{
						// Events are matched by their toString() value, so a posted object takes
						// part only if its string form equals one of these ids; unmatched events
						// have no effect.
						switch (eventId.toString())
						{
							case "popupBottomComponent.delete.evt":

								// rxEventsId holds the id recorded when the popup was last opened,
								// so confirming acts on whichever row opened it; the device case
								// only shows the success alert.
								if (getRxEventsId().equals(RxEvents.GENERAL_ACTIVITY_CLEAN_DEVICE_EVT.getId()))
								{
									cleanSuccess();
								}
								else if (getRxEventsId().equals(RxEvents.GENERAL_ACTIVITY_CLEAN_CONTACT_EVT.getId()))
								{
									cleanContactDb();
								}
								else if (getRxEventsId().equals(RxEvents.GENERAL_ACTIVITY_CLEAN_STORAGE_SPACE_EVT.getId()))
								{
									cleanStorageFile();
								}

								break;
							case "generalActivity.cleanDevice.evt":
								//显示删除提示弹框
								String content1 = RxEvents.GENERAL_ACTIVITY_CLEAN_DEVICE_EVT.getContent();
								String title1 = RxEvents.GENERAL_ACTIVITY_CLEAN_DEVICE_EVT.getTitle();
								String id1 = RxEvents.GENERAL_ACTIVITY_CLEAN_DEVICE_EVT.getId();

								// Opening the popup also overwrites rxEventsId, so the next delete
								// confirmation is routed to this row's clearing.
								setPopupBottomComponentVisibilityInfo(title1, content1, id1);
								break;

							case "generalActivity.cleanContact.evt":
								//显示删除提示弹框
								String content2 = RxEvents.GENERAL_ACTIVITY_CLEAN_CONTACT_EVT.getContent();
								String title2 = RxEvents.GENERAL_ACTIVITY_CLEAN_CONTACT_EVT.getTitle();
								String id2 = RxEvents.GENERAL_ACTIVITY_CLEAN_CONTACT_EVT.getId();

								setPopupBottomComponentVisibilityInfo(title2, content2, id2);
								break;

							case "generalActivity.cleanStorageSpace.evt":
								//显示删除提示弹框

								String content3 = RxEvents.GENERAL_ACTIVITY_CLEAN_STORAGE_SPACE_EVT.getContent();
								String title3 = RxEvents.GENERAL_ACTIVITY_CLEAN_STORAGE_SPACE_EVT.getTitle();
								String id3 = RxEvents.GENERAL_ACTIVITY_CLEAN_STORAGE_SPACE_EVT.getId();

								setPopupBottomComponentVisibilityInfo(title3, content3, id3);
								break;
							case "generalActivity.selectLanguage.evt":
								//切换语言
								SelectLanguageActivity.start(GeneralActivity.this);
								break;
						}
					}
				});
	}

	/**
	 * 描述说明：弹出框
	 */
	public void setPopupBottomComponentVisibilityInfo(String title, String content, String id)
	{
		popupBottomComponent.setContent(content);
		popupBottomComponent.setTitle(title);
		popupBottomComponent.setVisibility(View.VISIBLE);
		this.setRxEventsId(id);
	}

	public String getRxEventsId()
	{
		return rxEventsId;
	}

	public void setRxEventsId(String rxEventsId)
	{
		this.rxEventsId = rxEventsId;
	}

	//数据库清除的方法
	/**
	 * 描述说明：删除联系人数据库
	 */
	public void cleanContactDb()
	{
		// ChatMsgDbOperation.clean runs on an io thread and its boolean is delivered on the main
		// thread, where the alert is shown; a false result shows nothing.
		Observable.create(new ObservableOnSubscribe<Object>()
		{
			@Override
			public void subscribe(ObservableEmitter<Object> emitter)
			{
				boolean success = ChatMsgDbOperation.clean();

				emitter.onNext(success);
				emitter.onComplete();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Object>()
				{
					@Override
					public void accept(Object o)
					{
						boolean success = (boolean) o;

						if (success)
						{
							cleanSuccess();
						}
					}
				});
	}

	//文件删除的方法
	/**
	 * 描述说明：清除缓存文件的方法
	 */
	public void cleanStorageFile()
	{
		Observable.create(new ObservableOnSubscribe<Object>()
		{
			@Override
			public void subscribe(ObservableEmitter<Object> emitter)
			{
				// Only the FileUtils result decides the alert; clearing the Glide caches in
				// between does not change it.
				boolean success = FileUtils.getInstance(context).clean();

				// Called here on the io thread, which cleaImageLoader needs because Glide's disk
				// cache clearing must run off the main thread.
				cleaImageLoader();

				emitter.onNext(success);
				emitter.onComplete();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Object>()
				{
					@Override
					public void accept(Object o)
					{
						boolean success = (boolean) o;
						if (success)
						{
							cleanSuccess();
						}
					}
				});
	}

	/**
	 * 描述说明：清理成功
	 */
	public void cleanSuccess()
	{
		Common.alert(context, getString(R.string.general_tip_clean_success));
	}

	//缓存图片的删除
	/**
	 * 描述说明：清理图片缓存
	 */
	public void cleaImageLoader()
	{
		// Glide requires clearMemory on the main thread, so it is posted there, while
		// clearDiskCache must run on a background thread and runs on the caller's thread; call
		// this only from a worker thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Glide.get(GeneralActivity.this).clearMemory();
			}
		});
		Glide.get(GeneralActivity.this).clearDiskCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume so a font size chosen on another screen shows on return.
		fontSize.setRightText(SharedPreferenceUtil.getFontSizeStr(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the subscription made in ObserverRxBusEvent so bus events stop reaching this
		// finished activity.
		RxBusEvt2.getInstance().un(subscription);
	}
}
