/*
 * Static file helpers. A path starting with "assets/" is read from the app's assets through
 * TinBaseContextRegister's Context; any other path is read from the filesystem. Failures are
 * logged and reported through a null result or a negative code rather than thrown.
 */
package com.brinovel.libbase;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TinFileUtils
{
	//////////////////////////////////
	////////////////////////////////// 文件操作
	private static final String TAG = "TinFileUtils";


	public static String[] listFiles(String folderPath) {
		String[] filesList=null;
		try {
			// The two branches return different forms. For "assets/img" holding a.png the result
			// is "assets/img/a.png", but for a filesystem folder it is just "a.png".
			if(folderPath.startsWith("assets/")){
				String tmpFolderPath = folderPath.substring(7);
				filesList=TinBaseContextRegister.getContext().getAssets().list(tmpFolderPath);
				for(int i=0;i<filesList.length;i++){
					filesList[i]=folderPath+"/"+filesList[i];
				}
			}else{
				File file=new File(folderPath);
				File [] filesTemp=file.listFiles();
				filesList=new String[filesTemp.length];
				int index=0;
				for(File f:filesTemp){
					filesList[index++]=f.getName();
				}
			}

		} catch (IOException e) {
			Log.w(TAG,"listFiles failed,IOException:"+e.toString());
		} catch (NullPointerException ne)
		{
			// Covers a null folderPath and a filesystem path that is not a readable directory,
			// where listFiles returns null; either way the method returns null.
			Log.w(TAG,"Confirm the Argument "+folderPath+" is Available Path"+ne.toString());
		}
		return filesList;
	}

	public static void writeToFile(String data, String filePath, boolean bAppend)
	{
		Log.i("FileUtils", "FileUtils-->writeToFile/n data=" + data + "/n filePath=" + filePath + "/n bAppend=" + bAppend);

	}

	// 拷贝文件
	public static int copyFile(String src, String dec) {
		// The method returns -1 for a null or empty argument, -2 if any step of the copy fails,
		// and 0 on success.
		if (src == null || dec == null) return -1;
		if (!(src.length() > 0) || !(dec.length() > 0)) return -1;

		InputStream is = null;
		FileOutputStream fos = null;
		try {
            if(src.startsWith("assets/")){
                String tmpFileName = src.substring(7);
                is =TinBaseContextRegister.getContext().getAssets().open(tmpFileName);
            }else{
                is = new FileInputStream(src);
            }

			fos = new FileOutputStream(new File(dec));

			// Data is copied through a 10 KB buffer until read returns -1.
			byte[] buffer = new byte[1024 * 10];
			int i = 0;
			while ((i = is.read(buffer)) != -1){
				fos.write(buffer, 0, i);
			}
			fos.flush();
			is.close();
			fos.close();
		} catch (Exception e) {
			Log.w(TAG, "copyFile:" + src + ",to：" + dec + ",failed. Exception:" + e.toString());
			return -2;
		} finally {
			try {
				if (is != null) is.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}

		return 0;
	}


	/**
	 * An asset path that lists no entries is treated as a file and copied to dir. Otherwise dir is
	 * created and each entry is copied into it recursively, so an empty asset folder is opened as
	 * a file.
	 */
	private static void CopyAssets(Context context, String assetDir, String dir)
	{
		String[] files = new String[0];
		try {
			files = context.getAssets().list(assetDir);
			Log.i("devlog", "size=" + files.length);
			for(int i=0;i<files.length;i++)
			{
				Log.i("devlog", "name=" + files[i]);
			}
			if(files.length <= 0) {
				InputStream is = context.getAssets().open(assetDir);
				FileOutputStream fos = new FileOutputStream(new File(dir));
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				is.close();
				fos.close();

			}else{
				File file = new File(dir);
				file.mkdirs();
				for (String fileName : files) {
					CopyAssets(context, assetDir + "/" + fileName, dir + "/" + fileName);
				}
			}
		} catch (Exception e) {
			// Any failure stops the copy at that point; files already written stay on disk.
			e.printStackTrace();
		}
	}
}
