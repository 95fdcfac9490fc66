/*
 * Shows the app's selectable languages and applies the one the user taps. The list is built
 * locally. Its first row is a "system language" entry with a null locale, followed by one row for
 * each entry of Constant.LANGUAGES, paired by index with Constant.LANGUAGE_LOCALES. A tap stores
 * the locale on the application object and in preferences, and records the display name (null for
 * the system row). It then starts MainActivity with the old task cleared. The screen fetches no
 * remote data and shows no header row.
 */
package com.talrovan.robot.view.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import com.talrovan.robot.R;
import com.talrovan.robot.common.application.RobotApplication;
import com.talrovan.robot.common.constant.Constant;
import com.talrovan.robot.common.utils.SharedPreferenceUtil;
import com.talrovan.robot.newactivity.base.ListActivity;
import com.talrovan.robot.newadapter.base.BaseRobotAdapter;
import com.talrovan.robot.view.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectLanguageActivity extends ListActivity<Language, Language.NoHeader> {
  public static void start(Context context) {
    Intent starter = new Intent(context, SelectLanguageActivity.class);
    context.startActivity(starter);
  }

  @Override protected void init() {
    // Language.init() runs before super.init(), so it happens ahead of all base-class setup.
    Language.init();
    super.init();
    setAppHeaderComponentTitle(R.string.languages);
  }

  @Override protected void getRemoteData() {

  }

  @Override protected BaseRobotAdapter getAdapter() {
    return new Adapter();
  }

  @Override protected List<? extends Language> getLocalData() {
    List<Language> list = new ArrayList();
    // The null locale marks "follow the system"; onEntryClick checks for that null to decide what
    // name to store.
    list.add(new Language(getString(R.string.system_language), null));
    // The index i reads both arrays. LANGUAGE_LOCALES must therefore be at least as long as
    // LANGUAGES, or the loop throws ArrayIndexOutOfBoundsException.
    for (int i = 0, n = Constant.LANGUAGES.length; i < n; i++) {
      Language language = new Language(Constant.LANGUAGES[i], Constant.LANGUAGE_LOCALES[i]);
      list.add(language);
    }
    return list;
  }

  /**
   * From Android N (API 24) the configuration holds a locale list, and entry 0 is the primary one.
   * Older versions only expose the deprecated single locale field. Resources.getSystem() reads the
   * device configuration, not this app's, so a language chosen here does not change the result.
   */
  @SuppressWarnings("deprecation") public static Locale getSystemLocale() {
    Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Resources.getSystem().
        getConfiguration().getLocales().get(0) : Resources.getSystem().getConfiguration().locale;
    return locale;
  }

  /**
   * The application context must be a RobotApplication, or the cast throws ClassCastException. A
   * null localeSetting is passed through unchanged to both the application and the preferences.
   */
  public static void setLanguage(Context context, String localeSetting) {
    ((RobotApplication) context.getApplicationContext()).setLanguage(localeSetting);
    SharedPreferenceUtil.setLanguageLocale(localeSetting);
  }

  @Override protected void onEntryClick(int position) {
    super.onEntryClick(position);
    Language language = data.get(position);
    String localeSetting = language.getLocale();
    String name = language.getName();
    setLanguage(this, localeSetting);
    // A null locale means the system row was tapped, so the stored name is cleared rather than set
    // to the "system language" label.
    if (localeSetting == null) {
      SharedPreferenceUtil.setLanguageSetting(null);
    } else {
      SharedPreferenceUtil.setLanguageSetting(name);
    }
    Intent intent = new Intent(this, MainActivity.class);
    // CLEAR_TASK only takes effect together with NEW_TASK. Together they finish every activity in
    // the current task, this one included, and MainActivity becomes the new root.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  @Override protected int getContentLayoutId() {
    return R.layout.activity_contactlist4;
  }

  /**
   * No header is used: hasHead returns false, so this null and the 0 layout from getHeadView stand
   * for "none".
   */
  @Override protected Language.NoHeader getHeadData() {
    return null;
  }

  @Override protected int getHeadView() {
    return 0;
  }

  @Override protected boolean hasHead() {
    return false;
  }

  @Override protected int getEntryView() {
    return R.layout.item_formselect;
  }
}
