package com.mivilor.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把一个 URL 下载到目录 saveDir 中，文件名取 URL 路径的最后一段，并报告进度。
 * 下载只用一个连接；构造参数 threads 保留调用方的写法，不影响结果。
 */
public class FileDownloader {

	public interface DownloadProgressListener {
		/** 开始下载：fileSize 为服务器给出的长度；file 为 null 表示无法下载 */
		void onDownloadStart(long fileSize, File file);

		/** 已下载的字节数 */
		void onDownloadSize(long size);

		/** 下载完成，size 为下载的总字节数 */
		void onDownloadFinish(long size);
	}

	private final URL url;
	private final File saveFile;

	public FileDownloader(Context context, String downloadUrl, File saveDir, int threads) throws IOException {
		url = new URL(downloadUrl);
		String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
		saveFile = new File(saveDir, name.length() > 0 ? name : "download");
	}

	/** 阻塞，须在工作线程调用；读写出错时抛出 IOException */
	public void download(DownloadProgressListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				listener.onDownloadStart(-1, null);
				return;
			}
			listener.onDownloadStart(conn.getContentLength(), saveFile);
			long size = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(saveFile);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					size += n;
					listener.onDownloadSize(size);
				}
			} finally {
				out.close();
				in.close();
			}
			listener.onDownloadFinish(size);
		} finally {
			conn.disconnect();
		}
	}
}
