/*
 * Checks that BaseCategoryVo gives each name a first-letter category from its pinyin and that
 * PinyinComparator orders by it, then checks PinyinUtils' full and initials output on words whose
 * readings depend on context.
 */
package com.talrovan.robot.common.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.talrovan.robot.common.utils.comutils.PinyinUtils;
import com.talrovan.robot.vo.BaseCategoryVo;
import com.talrovan.robot.vo.BaseVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Polyphonic surnames and words are read through res/raw/duoyinzi_pinyin; a "·" in a name is skipped.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinyinSortTest {
	@Test
	public void polyphonicSurnamesSortByTheirSurnameReading() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<BaseVo> list = new ArrayList<>();
		// 曾, 单, 区 and 仇 read differently as surnames (zeng, shan, ou, qiu), Tom is already Latin,
		// and 玛丽·居里 contains the separator dot.
		for (String name : new String[]{"曾小明", "单田芳", "区志强", "仇英", "陈大文", "Tom", "玛丽·居里"}) {
			BaseCategoryVo vo = new BaseCategoryVo();
			vo.setName(name);
			vo.generateCategory(app);
			list.add(vo);
		}
		Collections.sort(list, PinyinComparator.getInstance());
		StringBuilder order = new StringBuilder();
		for (BaseVo vo : list) {
			order.append(vo.getCategory()).append(vo.getName()).append(' ');
		}
		// Each entry prints as category then name; the surname readings put 区 under O and 单 under
		// S.
		assertEquals("C陈大文 M玛丽·居里 O区志强 Q仇英 S单田芳 TTom Z曾小明 ", order.toString());

		PinyinUtils py = PinyinUtils.getInstance(app);
		assertEquals("zengxiaoming", py.chineseToPinYinF("曾小明"));
		assertEquals("changsha", py.chineseToPinYinF("长沙"));
		assertEquals("chongqingyin", py.chineseToPinYinF("重庆银行"));
		// chineseToPinYinS gives one initial per character.
		assertEquals("cqyh", py.chineseToPinYinS("重庆银行"));
		assertEquals("xzz", py.chineseToPinYinS("校长者"));
	}
}
