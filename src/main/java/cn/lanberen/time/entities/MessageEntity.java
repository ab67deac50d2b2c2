/*
 * Gson model for one reminder message: sender, receiver, date, file name, and integer state and
 * type codes, with getters and setters named after the JSON keys.
 */
package cn.lanberen.time.entities;

import com.google.gson.annotations.SerializedName;

public class MessageEntity {
    /**
     * remind_date : string
     * remind_file_name : string
     * recevice_name : string
     * remind_state : 1
     * remind_type : 1
     * sender_name : string
     */

    private String remind_date;
    private String remind_file_name;
    /**
     * Maps the JSON key recevice_name onto this differently spelled field; the other fields rely
     * on Gson matching their own names.
     */
    @SerializedName("recevice_name")
    private String recevicer_name;
    /**
     * Primitive codes stay 0 when the JSON lacks them, while the string fields stay null.
     */
    private int remind_state;
    private int remind_type;
    private String sender_name;

    /**
     * Named after the JSON key rather than the field it returns.
     */
    public String getRecevice_name() {
        return recevicer_name;
    }

    public void setRecevice_name(String recevicer_name) {
        this.recevicer_name = recevicer_name;
    }

    public String getRemind_date() {
        return remind_date;
    }

    public void setRemind_date(String remind_date) {
        this.remind_date = remind_date;
    }

    public String getRemind_file_name() {
        return remind_file_name;
    }

    public void setRemind_file_name(String remind_file_name) {
        this.remind_file_name = remind_file_name;
    }

    public int getRemind_state() {
        return remind_state;
    }

    public void setRemind_state(int remind_state) {
        this.remind_state = remind_state;
    }

    public int getRemind_type() {
        return remind_type;
    }

    public void setRemind_type(int remind_type) {
        this.remind_type = remind_type;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }
}
