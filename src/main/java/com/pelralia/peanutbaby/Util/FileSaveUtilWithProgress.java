/*
 * Saves files under the app directory held in ConstData.AppPath and streams a download into one of
 * them while reporting progress. Each path is built by joining that base and the argument as plain
 * strings, so any separator must come from one of them. writeToSDfromInput first creates the
 * directory with a .nomedia marker, then creates the file, copies the stream into it and reports
 * byte counts to the CompleteConsultActivity passed as context.
 */
package com.pelralia.peanutbaby.Util;

import android.content.Context;

import com.pelralia.peanutbaby.UI.CompleteConsultActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSaveUtilWithProgress
{
	private String SDPath;

	
	public FileSaveUtilWithProgress()
	{

		SDPath = ConstData.AppPath;
		
	}
	
	public File createSDFile(String fileName) {
		// The IOException from createNewFile is only logged, so the File is returned even when
		// creation failed.
		File file = new File(SDPath + fileName);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Throws if the .nomedia marker cannot be created; mkdirs leaves an existing directory as it
	 * is.
	 */
	public File createSDDir(String DirName) throws Exception{
		File file = new File(SDPath + DirName);
		file.mkdirs();

		/**
		 * 添加.nomedia文件(不被图库扫描到)
		 */
		File hideFile = new File(SDPath + DirName + "/" + ".nomedia");
		if(!hideFile.exists()){
			hideFile.createNewFile();
		}

		return file;
	}
	
	public boolean isFileExist(String fileName) {
		File file = new File(SDPath + fileName);
		return file.exists();
	}
	
	public boolean deleteFile(String fileName)
	{
		File file = new File(SDPath + fileName);
		// Returns the state after the delete attempt: true means the file is still there, false
		// means it is gone.
		file.delete();
		return file.exists();
	}

	/**
	 * Once the copy starts, input is closed in the finally block. After each chunk of up to 4 KB
	 * the running total goes out with code 1, so a 10000-byte stream reports 4096, 8192, then
	 * 10000. Code 2 follows only when the file survives. On any exception the partial file is
	 * deleted and null is returned.
	 */
	public File writeToSDfromInput(Context context, String path, String fileName, InputStream input) throws Exception {
		createSDDir(path);
		File file = createSDFile(path + "/"+ fileName);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int totalLenth = 0;
			int count;
			while ((count = input.read(buffer)) != (-1)) {
				 totalLenth += count;
				output.write(buffer, 0, count);
				 ((CompleteConsultActivity)context).sendDownloadProgressMessage(1,totalLenth);
				
			}
			output.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			file.delete();
			file = null;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			file = null;
		}catch (Exception e) {
			e.printStackTrace();
			file.delete();
			file = null;
		} finally {
			try {
				if(output != null)
				{
					output.close();
				}
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
				if (file != null) {
					file.delete();
				}
				file = null;
			}
		}
		if (file!=null) {
			((CompleteConsultActivity)context).sendDownloadProgressMessage(2,0);
		}
		
		return file;
	}
}
