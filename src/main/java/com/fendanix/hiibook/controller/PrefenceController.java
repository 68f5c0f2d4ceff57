/*
 * Singleton that reads and writes the email mode setting through SpCache under a single key.
 */
package com.fendanix.hiibook.controller;

import com.fendanix.hiibook.utils.SpCache;

/**
 * 控制整个项目中共用的信息
 */
public class PrefenceController {
    private static PrefenceController instance = null;
    private PrefenceController(){

    }

    public static synchronized PrefenceController getInstance(){
        if(instance ==null){
            instance = new PrefenceController();
        }
        return instance;
    }

    /**
     * Returns 0 when no mode has been stored.
     */
    public int getEmailMode(){
        return SpCache.getInt("prefence_key_email_mode_data", 0);
    }


    public void setEmailMode(int mode){
        SpCache.putInt("prefence_key_email_mode_data",mode);
    }

}
