package com.talrovan.robot.newdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

// The ORM stand-in on the app's department and member tables (tables from the manifest's AA_MODELS).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeptDBTest {
	@Before
	public void setUp() {
		ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		ActiveAndroid.dispose();
	}

	private static DeptDB dept(String deptId, String name, String parentId, String ppId) {
		DeptDB dept = new DeptDB();
		dept.setDeptId(deptId);
		dept.setDeptName(name);
		dept.setParentId(parentId);
		dept.setPpId(ppId);
		return dept;
	}

	@Test
	public void savesQueriesUpdatesAndDeletes() {
		DeptDB sales = dept("d1", "销售部", "c1", "c1");
		Long id = sales.save();
		assertTrue(id > 0);
		dept("d2", "研发部", "c1", "c1").save();
		dept("c2", "分公司", "c2", "c2").save();

		List<DeptDB> depts = DeptDB.query("c1", "c1");
		assertEquals(2, depts.size());
		assertEquals(id, depts.get(0).getId());
		assertEquals("销售部", depts.get(0).getDeptName());

		sales.setDeptName("市场部");
		assertEquals(id, sales.save());
		new Update(DeptDB.class).set("managerId='m9'").where("deptId=?", "d1").execute();
		DeptDB stored = DeptDB.query("c1", "c1").get(0);
		assertEquals("市场部", stored.getDeptName());
		assertEquals("m9", stored.getManagerId());

		// (deptId, ppId) is unique with REPLACE; a null ppId is not inserted
		assertNotEquals(id, dept("d1", "新销售部", "c1", "c1").save());
		assertEquals(2, new Select().from(DeptDB.class).where("ppId=?", "c1").count());
		assertEquals(Long.valueOf(-1), dept("d3", "无公司", "c1", null).save());

		DeptDB.deleteByParentId("c1", "c1");
		assertTrue(DeptDB.query("c1", "c1").isEmpty());
		DeptDB.queryCom("c2").delete();
		assertNull(DeptDB.queryCom("c2"));
	}

	@Test
	public void joinsMembersToTheirDepartment() {
		dept("d1", "销售部", "c1", "c1").save();
		dept("d2", "研发部", "c1", "c1").save();
		String[][] members = {{"m1", "张三", "d1"}, {"m2", "李四", "d2"}, {"m3", "王五", "d9"}};
		for (String[] m : members) {
			EmpDB emp = new EmpDB();
			emp.setMemId(m[0]);
			emp.setName(m[1]);
			emp.setDeptId(m[2]);
			emp.setPpId("c1");
			emp.save();
		}

		List<EmpDB> sales = new Select().from(EmpDB.class).innerJoin(DeptDB.class)
				.on("EmpDB.deptId=DeptDB.deptId").where("DeptDB.deptName=?", "销售部").execute();
		assertEquals(1, sales.size());
		assertEquals("张三", sales.get(0).getName());
		assertFalse(new Select().from(EmpDB.class).innerJoin(DeptDB.class)
				.on("EmpDB.deptId=DeptDB.deptId").where("EmpDB.memId=?", "m3").exists());
		assertEquals(3, new Select().from(EmpDB.class).leftJoin(DeptDB.class)
				.on("EmpDB.deptId=DeptDB.deptId").execute().size());
	}
}
