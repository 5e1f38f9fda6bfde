package com.dralevia.project.quppee.utils;

import java.io.Serializable;

/**
 * One received push message, as stored in the notification list file.
 */
public class DataNotification implements Serializable {
    public int id;
    public String message;
    public String ext;
    public String type = "";
    public String content_id = "";
    public String sub_content_id = "";
    public boolean isCreate;
}
