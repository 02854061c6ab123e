/*
 * Fills a caller-supplied list with the names of small JPG and PNG images found in the SD card's
 * DCIM folder and its direct subfolders. doInBackground walks only one level of subdirectories and
 * skips hidden ones. isFinished turns true once the walk ends, so callers can poll for completion.
 */
package com.priromex.joycitizen.task.blog;

import android.os.AsyncTask;

import com.priromex.joycitizen.common.Util;

import java.io.File;
import java.util.LinkedList;

/**
 * 描述：搜索本地图片任务
 */
public class SearchPhotoTask extends AsyncTask<Void, Void, Void> {
	
	private LinkedList<String> fileList;
	private boolean isFinished;
	
	public SearchPhotoTask(LinkedList<String> cfileList) {
		fileList = cfileList;
	}
	
	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Falls back to the lowercase dcim/ folder when DCIM/ is absent. If neither folder exists,
		// the listing is null, becomes an empty array and adds nothing.
		File rootdir = new File(Util.getSdCardDir() + "DCIM/");
		if(!rootdir.exists())
		{
			rootdir = new File(Util.getSdCardDir() + "dcim/");			
		}
		File[] files = rootdir.listFiles();			
		if(files == null)
		{
			files = new File[0];
		}
		for(int i=0; i<files.length; i++)
		{
			File file = files[i];		
			if(file.isDirectory())
			{	
				//判断文件是否可用
				String subdir = file.getName();
				if(subdir.startsWith(".") || subdir.startsWith("~"))
				{
					//do nothing
				}
				else
				{
					//遍历文件，获取所有文件
					File[] subfiles = file.listFiles();
					if(subfiles == null)
					{
						subfiles = new File[0];
					}
					// Counts the names added from this subfolder so a .nomedia file can undo them.
					// With a.jpg and b.png listed before .nomedia, added is 2 and both are removed
					// from the tail; entries listed after .nomedia are skipped by the break.
					int added = 0;
					for(int j=0; j<subfiles.length; j++)
					{
						File subfile = subfiles[j];
						if(subfile.isDirectory())
						{
							//do nothing
						}
						else
						{
							String subfilename = subfile.getName();
							if(subfilename.toLowerCase().equals(".nomedia"))
							{
								for(int k=0; k<added; k++)
								{
									fileList.removeLast();
								}		
								break;
							}
							else
							{								
								if(subfilename.toLowerCase().endsWith(".jpg") || subfilename.toLowerCase().endsWith(".png"))
								{
									// 800*1024 is 819200 bytes, so larger images are left out.
									// Only bare file names are stored, not paths.
									if(subfile.length() <= 800*1024) //小于等于800K
									{
										if(!subfilename.startsWith("~"))
										{
											added++;
											fileList.addLast(subfilename);
										}										
									}									
								}
							}							
						}							
					}
				}				
			}
			else
			{
				String filename = file.getName();
				if(filename.toLowerCase().endsWith(".jpg") || filename.toLowerCase().endsWith(".png"))
				{
					if(file.length() <= 800*1024) //小于等于800K
					{
						if(!filename.startsWith("~"))
							fileList.addLast(filename);
					}									
				}
			}
		}
		isFinished = true;
		return null;
	}
	public boolean isFinished()
	{
		return isFinished;
	}

	@Override
	protected void onPostExecute(Void result) {
		
	}
}
