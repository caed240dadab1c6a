package com.almezo.utils;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/** 文件内容读取帮助类 */
public class FileGetContentUtils {
  
  /**
   * 从资源文件得到流数据
   * @param strname 文件名
   * @return 返回数据流
   * @throws IOException
   */
  public static InputStream getAssetManager(Activity mactivity,String strname) throws IOException{
    AssetManager asm = mactivity.getAssets();
    // strname is a path inside the assets folder; the caller must close the returned stream.
    return asm.open(strname);
  }
  
}
