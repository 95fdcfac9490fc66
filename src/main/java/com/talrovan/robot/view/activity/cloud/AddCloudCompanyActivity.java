/*
 * Searches cloud companies by name as the user types and lists the matches; tapping one opens that
 * company's card. Every text change clears the list and, for non-empty text, posts a name query
 * (page 1, 20 per page). A reply is applied on the UI thread only if the trimmed search text still
 * equals the key that was sent, so late replies to older text are dropped. Matches are converted,
 * saved locally and shown in a new adapter, with the empty hint attached afterwards. A keyword
 * passed through startSearch is put into the box once the main queue first goes idle.
 */
package com.talrovan.robot.view.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;

import com.talrovan.robot.R;
import com.talrovan.robot.common.utils.HttpDataOp;
import com.talrovan.robot.common.utils.comutils.GsonUtils;
import com.talrovan.robot.common.utils.net.OkHttpUtils2;
import com.talrovan.robot.newactivity.cloud.CloudCardActivity;
import com.talrovan.robot.newdb.CloudCompanyVo;
import com.talrovan.robot.view.activity.base.BaseActivity;
import com.talrovan.robot.view.adapter.AddCloudCompanyAdapter;
import com.talrovan.robot.vo.ResultModel;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddCloudCompanyActivity extends BaseActivity {

	Context mContext;
	// 搜索编辑
	EditText searchEditText;
	// 搜索框下方列表
	ListView mListView;
	TextView emptyHint;
	/**
	 * Replaced on each accepted reply; it is set to null first and rebuilt only when the reply
	 * parses to a list.
	 */
	List<CloudCompanyVo> cloudCompanyDBs = new ArrayList<>();
	private View searchIcon;
	private ContentLoadingProgressBar searchLoading;


	public static void startSearch(Context context, String keyWord) {
		Intent intent = new Intent(context, AddCloudCompanyActivity.class);
		// The keyword travels under "content", which init reads back.
		intent.putExtra("content", keyWord);
		context.startActivity(intent);
	}

	@Override
	protected void init() {
		// The layout must be set before initwidget, whose findViewById calls would otherwise find
		// nothing.
		setContentView(R.layout.activity_add_cloud_company);
		super.init();
		mContext = this;
		initwidget();
		widgetOp();
		final String initKey = getIntent().getStringExtra("content");
		if(!TextUtils.isEmpty(initKey)){
            // The idle handler runs once the queue has no pending messages, after the first layout
            // work. Returning false removes it, so the keyword is applied only once.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
				@Override
				public boolean queueIdle() {
					searchEditText.append(initKey);
					requireData();
					return false;
				}
			});
		}
	}

	private void initwidget() {
		searchEditText = (EditText) findViewById(R.id.edt_search);
		mListView = (ListView) findViewById(R.id.add_cloud_company_listView);
		emptyHint = (TextView) findViewById(R.id.emptyHint);
		// Kept hidden until a finished search attaches it as the list's empty view.
		emptyHint.setVisibility(View.GONE);
		searchIcon = findViewById(R.id.searchIcon);
		searchLoading = (ContentLoadingProgressBar) findViewById(R.id.searchLoading);
	}

	private void requireData() {
		showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Captured as final so each reply can be compared with the text at the time it arrives.
		final String key = searchEditText.getText().toString().trim();
		params.put("name", key);
		params.put("page", 1);
		params.put("pageSize", 20);
		OkHttpUtils2.shareInstance().post2WebPP(
				"/api/pubAct/FindByName2", params, new OkHttpUtils2.HttpResponse() {
					@Override
					public boolean onFailure(Request request, final IOException e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Example: the user types "ab", then "abc". The reply for "ab"
								// finds "abc" in the box and returns early, so the spinner stays
								// up for the "abc" request.
								if (!key.equals(searchEditText.getText().toString().trim())) return;
								hideLoading();
							}
						});
						return false;
					}

					@Override
					public void onResponseSuc(final String objects) throws IOException {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!key.equals(searchEditText.getText().toString().trim())) return;
								hideLoading();
								ResultModel resultModel = GsonUtils.fromJson(objects,
										ResultModel.class);
								// If parsing yields null, the field stays null and the list keeps
								// the null adapter set by the text watcher, with no empty hint.
								cloudCompanyDBs = null;
								List<CloudCompanyVo.CloudCompanyVo3> cloudCompanyVo2List = HttpDataOp.getListObjectNoSaving(
										CloudCompanyVo.CloudCompanyVo3.class,
										resultModel.getAsStr("params"), "result");
								if (null != cloudCompanyVo2List) {
									cloudCompanyDBs = new ArrayList<>();
									for (CloudCompanyVo.CloudCompanyVo3 cloudCompanyVo2 : cloudCompanyVo2List) {
										cloudCompanyDBs.add(cloudCompanyVo2.toVo1());
									}
									// Results are stored through saveNormalDBs before being shown.
									CloudCompanyVo.saveNormalDBs(cloudCompanyDBs);
									AddCloudCompanyAdapter adapter = new AddCloudCompanyAdapter(mContext, cloudCompanyDBs, R.layout.common_item_three) {
									};
									mListView.setAdapter(adapter);
									// The empty view is attached only here, so the hint appears
									// only when a current search returned zero items.
									mListView.setEmptyView(emptyHint);
								}
							}
						});
					}
				});
	}

	private void widgetOp() {
		// 搜索框添加监听
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Old results and the hint are cleared at once, so the list never shows matches
				// for earlier text.
				emptyHint.setVisibility(View.GONE);
				mListView.setEmptyView(null);
				mListView.setAdapter(null);
				String key = s.toString();
				if (!key.isEmpty()) {
					requireData();
				} else {
					// When the box is empty, no request is sent and the spinner is cleared. A
					// reply still in flight is ignored because its key no longer matches.
					hideLoading();
				}
			}
		});
		// 列表item监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Adapter items are the CloudCompanyVo objects built with toVo1 in the reply
				// handler.
				CloudCompanyVo item = (CloudCompanyVo) (parent.getAdapter())
						.getItem(position);
                CloudCardActivity.startForResult(AddCloudCompanyActivity.this, item.getPubActId(), 0);
			}
		});
	}

	@Override
	public void showLoading() {
		// The search icon and the spinner take each other's place; hideLoading reverses this.
		searchIcon.setVisibility(View.GONE);
		searchLoading.setVisibility(View.VISIBLE);
		searchLoading.show();
	}

	@Override
	public void hideLoading() {
		searchLoading.hide();
		searchLoading.setVisibility(View.GONE);
		searchIcon.setVisibility(View.VISIBLE);
	}
}
