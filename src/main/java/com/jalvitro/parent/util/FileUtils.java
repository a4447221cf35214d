/*
 * Small file-system helpers that each take an absolute path. Each rejects a null or empty path
 * with a log line, and they log rather than throw on other problems.
 */
package com.jalvitro.parent.util;

import java.io.File;
import java.io.IOException;

public class FileUtils 
{
    /**
     * 创建文件夹
     * @param path 当前文件夹的绝对路径
     * @return File类型
     */
    public File createDirectory(String path)
    {
        // Returns null only for a null or empty path; otherwise the File is returned whether it
        // already existed or was just made.
        if(path == null || path.equals(""))
        {
            LogUtil.log(FileUtils.class, " ==> 创建目录：失败 --> path = null 或 \"\"");
            
            return null;
        }
        else
        {
            File file = new File(path);
			if (file.exists()) {
				LogUtil.log(FileUtils.class, " ==> 创建目录：失败 --> 目录已经存在");
			} else {
				// The result of mkdirs is ignored, so the returned File may not exist if creation
				// did not succeed.
				file.mkdirs();
			}
            
            return file;
        }
    }
    
    
    /**
     * 创建文件
     * @param path 当前文件夹的绝对路径
     * @return File类型
     */
    public File createFile(String path)
    {
        File file = null;
        
        if(path == null || path.equals(""))
        {
            LogUtil.log(FileUtils.class, " ==> 创建File：失败 --> path = null 或 \"\"");
            
            return null;
        }
        else
        {
            file = new File(path);
			// An existing file is returned as it is, without being emptied.
			if (file.exists()) {
            	LogUtil.log(FileUtils.class, " ==> 创建File：失败 --> 文件已经存在");
			} else {
                try
				{
                    file.createNewFile();
                }
				catch (IOException e)
				{
                    LogUtil.log(FileUtils.class, " ==> 创建File：异常 --> " + e.getMessage());
                    
                    // A null here, unlike the one above, means the path was given but
                    // createNewFile threw.
                    return null;
                }
			}
        }
        
        return file;
    }
    
    
    /**
     * 清空目录下所有文件
     * @param path 当前文件夹的绝对路径
     */
    public void clearDirectory(String path)
    {
        if(path == null || path.equals(""))
        {
            LogUtil.log(FileUtils.class, " ==> 清空文件夹：失败 --> path = null 或 \"\"");
        }
        else
        {
            File dir = new File(path);
            
            // 文件数组
            File[] fileArray = dir.listFiles();
            
            // 路径不存在或不是目录时没有可清空的内容
            if(fileArray == null)
            {
                return;
            }
            
            // 循环遍历
            for(int i = 0; i < fileArray.length; i ++)
            {
                // 如果是文件就删除
                if(fileArray[i].isFile())
                {
                    // Only files are deleted; subdirectories are emptied recursively but left in
                    // place, so the tree of folders survives.
                    fileArray[i].delete();
                }
                
                // 如果是目录，递归清空它下面的文件
                else if(fileArray[i].isDirectory())
                {
                    clearDirectory(fileArray[i].getAbsolutePath().toString());
                }
            }
        }
    }
    
    /**
     * 删除 文件/文件夹
     * @param path 当前文件夹的路径
     * @return  true:成功；false:失败；
     */
    public boolean deleteFile(String path)
    {
        File file = null;
        
        if(path == null || path.equals(""))
        {
            LogUtil.log(FileUtils.class, " ==> 删除文件或目录：失败 --> path = null 或 \"\"");
            
            return false;
        }
        else
        {
            file = new File(path);
            

            if(file.exists())
            {
				// File.delete removes a directory only when it is empty, so a folder with content
				// yields false.
				boolean flag = file.delete();
                    
                if(flag)
                {
                    LogUtil.log(FileUtils.class, "删除文件：成功");
                    return true;
                }
                else
                {
                    LogUtil.log(FileUtils.class, "删除文件：失败");
                    return false;
                }
            }
            else
            {
                // A path that does not exist counts as already deleted and returns true.
                LogUtil.log(FileUtils.class, "删除文件：成功");

                return true;
            }
        }
    }
}
