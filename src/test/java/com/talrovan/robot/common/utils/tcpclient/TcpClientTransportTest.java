package com.talrovan.robot.common.utils.tcpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrovan.robot.common.constant.AppConstant;
import com.talrovan.robot.controller.BaseTcpController;
import com.talrovan.robot.controller.ExitAppController;
import com.talrovan.robot.view.activity.base.BaseView;
import com.talrovan.robot.vo.BaseVo;
import com.zb.client.poco.ZBServicePacket;
import com.zb.service.api.Platform;

import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A request through the app's TcpClient reaches the replacement server over libZBJniClient9, and its reply the waiting controller. */
@RunWith(RobolectricTestRunner.class)
public class TcpClientTransportTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServer.shared();    // sets robot.server before RobotApplication boots
	}

	@After
	public void tearDown() {
		Platform.terminate();
	}

	@Test
	public void requestGetsTheServersReplyInItsController() throws Exception {
		// RobotApplication.onCreate connected to the stub through the setting
		String[] setting = StubServer.shared().split(":");
		assertEquals(Integer.parseInt(setting[1]), AppConstant.SOCKET_PORT);
		assertEquals("http://127.0.0.1:" + setting[2] + "/apis", AppConstant.CLOUD_APIS);
		BlockingQueue<ZBServicePacket> got = new LinkedBlockingQueue<>();
		new ExitAppController(new View(got)).exitApp();    // MemberEditApp.loginOut
		ZBServicePacket reply = null;
		for (int i = 0; i < 500 && reply == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();    // the bus delivers on the main thread
			reply = got.poll(10, TimeUnit.MILLISECONDS);
		}
		assertNotNull("no reply within 5 s", reply);
		assertEquals("MemberEditApp.loginOut", reply.getCallMethod());
		assertEquals("exit.login.evt", reply.getBackMethod());
		assertEquals(0, reply.status);
		assertEquals("成功", reply.info);
	}

	/** A screen waiting for its controller's reply. */
	private static class View implements BaseView {
		private final BlockingQueue<ZBServicePacket> got;

		View(BlockingQueue<ZBServicePacket> got) {
			this.got = got;
		}

		@Override
		public boolean updateView(ZBServicePacket packet, BaseTcpController controller) {
			return got.add(packet);
		}

		@Override
		public boolean ableUpdate() {
			return true;
		}

		@Override public void updateView(List<BaseVo> data, Disposable d) {}
		@Override public void updateView(ZBServicePacket packet) {}
		@Override public void updateViewByList(List<?> datas) {}
		@Override public void updateView(BaseVo baseVo) {}
		@Override public void updateView(List<BaseVo> datas) {}
		@Override public void updateViewLocally(List<BaseVo> datas) {}
		@Override public void showLoading() {}
		@Override public void hideLoading() {}
		@Override public void showError(String message) {}
	}
}
