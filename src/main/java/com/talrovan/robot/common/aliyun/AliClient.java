/*
 * Static helpers that put files and JPEG bytes into OSS buckets through the shared Globals.oss
 * client, and download a URL to a local file. Callers hand in one AliListener that serves as both
 * the completion and the progress callback. The async methods return the SDK task, while
 * uploadSync blocks and returns the result or null. download reports progress and outcome as
 * Handler messages whose obj is the URL.
 */
package com.talrovan.robot.common.aliyun;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.talrovan.robot.common.application.Globals;
import com.talrovan.robot.vo.ChatVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AliClient {
	public static <T> OSSAsyncTask shareFile(String filePath, String file_name,
			AliListener<T> lis) {
		// The listener is passed twice because it implements both callback interfaces.
		return upload("seakoonchat", file_name, filePath, lis, lis);
	}

	public static <T> OSSAsyncTask shareJpeg(byte[] buf, String file_name,
			AliListener<T> lis) {
		// uploadJpeg reads buf.length, so a null buffer is answered here with a null task instead.
		if (buf == null) {
			return null;
		}
		return uploadJpeg("seakoonchat", file_name, buf, lis, lis);

	}

	/**
	 * Returns the object key rather than the task, so the caller cannot cancel or wait on this
	 * upload.
	 */
	public static <T> String sendMessage(String filePath, String file_name,
			int type, AliListener<T> lis) {
		upload("seakoonchat", file_name, filePath, lis, lis);
		return file_name;
	}

	public static <T> String sendAttachment(String filePath, String file_name,
			int type, AliListener<T> lis) {
		upload("attachmentpublic", file_name, filePath, lis, lis);
		return file_name;
	}

	public static OSSResult uploadSyncAttachment(String filePath,
			String file_name) {
		return uploadSync("attachmentpublic", file_name, filePath);
	}

	public static OSSResult uploadSync(String bucketpath, String file_name,String filePath) {
		PutObjectRequest put = new PutObjectRequest(bucketpath, file_name, filePath);

		// 同步执行
		try {
			// putObject blocks the calling thread until the upload finishes or throws.
			OSSResult result = Globals.oss.putObject(put);
			return result;
		} catch (ClientException e) {
			// 本地异常如网络异常等
			e.printStackTrace();
		} catch (ServiceException e) {
			// 服务异常
			e.printStackTrace();
		}
		// Reached only when a client or service exception was caught and printed.
		return null;
	}

	public static OSSAsyncTask uploadJpeg(String bucketpath, String file_name,
			byte[] buf, OSSCompletedCallback<PutObjectRequest, PutObjectResult> successCallBack,
			OSSProgressCallback<PutObjectRequest> progressCallBack) {
		// 将JPEG数据上传到指定bucket中的文件
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType("image/jpeg");
		// Content type and length are set explicitly because the request carries raw bytes rather
		// than a file path.
		metadata.setContentLength(buf.length);
		PutObjectRequest put = new PutObjectRequest(bucketpath,
				file_name, buf, metadata);

		// 异步执行
		put.setProgressCallback(progressCallBack);
		OSSAsyncTask ossTask = Globals.oss.asyncPutObject(put,
				successCallBack);
		return ossTask;
	}


	public static OSSAsyncTask upload(String bucketpath, String file_name,
			String path, OSSCompletedCallback<PutObjectRequest, PutObjectResult> successCallBack,
			OSSProgressCallback<PutObjectRequest> progressCallBack) {
		// 将本地路径path的文件上传到指定bucket中的文件
		PutObjectRequest put = new PutObjectRequest(bucketpath,
				file_name, path);

		// 异步执行
		put.setProgressCallback(progressCallBack);
		OSSAsyncTask ossTask = Globals.oss.asyncPutObject(put,
				successCallBack);

		return ossTask;
	}


	/**
	 * Either argument may be null, matching the pair OSS passes to onFailure; each one present is
	 * logged on its own.
	 */
	public static void logFail(ClientException clientExcepion,ServiceException serviceException) {
		// 请求异常
		if (clientExcepion != null) {
			// 本地异常如网络异常等
			clientExcepion.printStackTrace();
		}
		if (serviceException != null) {
			// 服务异常
			Log.e("ErrorCode", serviceException.getErrorCode());
			Log.e("RequestId", serviceException.getRequestId());
			Log.e("HostId", serviceException.getHostId());
			Log.e("RawMessage", serviceException.getRawMessage());
		}
	}

	public static  boolean download(String url, File tarfile, ChatVo data, Handler handler) {
		FileOutputStream outp = null;
		InputStream ins = null;
		boolean isSuccess = false;
		File tempFile = null;
		try {
			// Data goes to a sibling ".tmp" file and is renamed only after the stream ends, so the
			// target path is not left holding a partial file.
			tempFile = new File(tarfile.getAbsolutePath() + ".tmp");
			int pstotal = 0;
			int contentLength = 0;
			byte[] buf = new byte[1024];
			int num = 0;

			// connect start...
			URL downloadUrl = new URL(url);
			URLConnection connection = downloadUrl.openConnection();
			// May be -1 when the server sends no length; percent messages are then suppressed
			// below, leaving only the final status messages.
			contentLength = connection.getContentLength();
			ins = connection.getInputStream();
			outp = new FileOutputStream(tempFile);
			// connect end...
			while ((num = ins.read(buf)) != -1) { // 循环读取流
				outp.write(buf, 0, num);// 输出到文件
				pstotal += num;
				Message msg = Message.obtain();
				msg.obj = url;
				// Percent of bytes so far: with contentLength 2048, the first 1024-byte read gives
				// 1024 / 2048 * 100 = 50, sent as what = 50.
				float a = pstotal * (float) 1.0;
				float b = a / contentLength;
				float c = b * 100;
				int process = (int) (c);
				msg.what = process;
				if (contentLength > 0) {
					handler.sendMessage(msg);
				}
			}
			tempFile.renameTo(tarfile);
			isSuccess = true;
		} catch (Exception e) {
			// Any failure (bad URL, connection, read or write) deletes both the target and the
			// temp file, so the caller sees no file and a false result.
			if (e instanceof FileNotFoundException) {
				System.out.println("file not found");
			}
			e.printStackTrace();
			if (tarfile.exists()){
				tarfile.delete();
			}
			if (tempFile != null  && tempFile.exists()){
				tempFile.delete();
			}
			isSuccess = false;
		} finally {
			if (outp != null) {
				try {
					outp.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Sent after the streams are closed: what is 101 on success and -1 on failure, following
		// any percent messages.
		Message msg = Message.obtain();
		msg.obj = url;
		msg.what = isSuccess ? 101 : -1;
		handler.sendMessage(msg);

		if(isSuccess) {
			try {
				// Holds the caller one second, so the handler gets 101 and then 102 about a second
				// apart; the whole method blocks on network I/O and this sleep.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message msg2 = Message.obtain();
			msg2.obj = url;
			msg2.what = 102;
			handler.sendMessage(msg2);
		}
		return isSuccess;
	}

}
