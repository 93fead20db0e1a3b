/*
 * Hands out one shared DataBaseHelp, building a new one only when none exists or its database is
 * missing or closed.
 */
package com.renlevo.sanjia.util;

import android.content.Context;

/** 
 * 数据库管理(对外接口)，禁止每次调用getInstence时，重新创建数据库。 
 */  
public class DataBaseContext {  
  
    private static DataBaseHelp dbHelp;  
    private static Object INSTANCE_LOCK = new Object();  
    
    /** 
     * 得到DataBaseHelp实体
     */  
    public static DataBaseHelp getInstance(Context context) {  
        synchronized (INSTANCE_LOCK) {  
            // Checking under the lock stops two callers from each building a helper at the same
            // time.
            if (dbHelp == null || dbHelp.getDB() == null || !dbHelp.getDB().isOpen()) {  
            	dbHelp = new DataBaseHelp(context);  
            }  
        }  
        return dbHelp;  
    }  
}
