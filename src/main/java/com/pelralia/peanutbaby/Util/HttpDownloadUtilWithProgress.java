/*
 * Downloads a URL into the app directory through FileSaveUtilWithProgress and skips the network
 * when the target file already exists. getInputStream opens the connection and reports the content
 * length with message code 0. The save step reports progress with code 1 and the finish with code
 * 2. All of these go to the CompleteConsultActivity passed as context.
 */
package com.pelralia.peanutbaby.Util;

import android.content.Context;

import com.pelralia.peanutbaby.UI.CompleteConsultActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpDownloadUtilWithProgress
{
	/**
	 * Returns 1 when the file was already present, 0 after a successful write, and -1 when the
	 * write yields null or anything throws.
	 */
	public int donwload(final Context context, final String strUrl, final String path, final String fileName)
	{
		int nStatus = -1;
		
		try {
			
			FileSaveUtilWithProgress fileSaveUtil = new FileSaveUtilWithProgress();
			final boolean isFileExist = fileSaveUtil.isFileExist(path + "/" + fileName);

			if(isFileExist)
			{
				((CompleteConsultActivity)context).sendDownloadProgressMessage(2,0);
				nStatus = 1;
			}
			else
			{
				InputStream inputStream = getInputStream(context, strUrl);
				final File resultFile = fileSaveUtil.writeToSDfromInput(context, path, fileName, inputStream);
				if(resultFile == null)
				{
					inputStream.close();
				}
				else
				{
					inputStream.close();
					nStatus = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return nStatus;
	}

	/**
	 * 得到input
	 * @param strUrl 下载地址
	 */
	public InputStream getInputStream(final Context context, String strUrl) {
		URL url;
		InputStream inputStream = null;
		try {
			url = new URL(strUrl);
			// Any URL that contains the text https takes this branch. A Location header makes it
			// disconnect and recurse on the new address, with no limit on the number of hops.
			if(strUrl.contains("https")){
				HttpsURLConnection urlConn = BasicTool.getHttpsUrlConnection(strUrl);
				urlConn.setInstanceFollowRedirects(true);
				String newUrl = urlConn.getHeaderField("Location");
				if(newUrl != null && !newUrl.isEmpty()){
					urlConn.disconnect();
					return getInputStream(context, newUrl);
				} else {
					inputStream = urlConn.getInputStream();
					((CompleteConsultActivity)context).sendDownloadProgressMessage(0,urlConn.getContentLength());
				}
			} else {
				HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
				inputStream = urlConn.getInputStream();
				((CompleteConsultActivity)context).sendDownloadProgressMessage(0,urlConn.getContentLength());
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the URL is malformed or the connection fails. getContentLength reports -1 when
		// the length is unknown.
		return inputStream;
	}
	
}
