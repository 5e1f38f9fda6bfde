package com.dralevia.project.quppee.utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The stored push messages. id is the id the next message gets.
 */
public class ListDataNotification implements Serializable {
    public int id;
    public ArrayList<DataNotification> data = new ArrayList<DataNotification>();
}
