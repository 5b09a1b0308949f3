/*
 * Gson model for one question: its text, a key, option strings, a selection type code and a day
 * count read from dely_day. Each field starts empty or zero, so missing keys leave those defaults.
 */
package org.o.r.g.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Question {
    //问题内容
    @SerializedName("question")
    public String question="";
    //问题Key
    @SerializedName("questionKey")
    public String questionKey="";
    //选项详细内容
    @SerializedName("items")
    public List<String> items=new ArrayList<>();
    //选项类型
    @SerializedName("selection_type")
    public int selectionType=0;
    //推迟天数
    @SerializedName("dely_day")
    public int delayDays=0;
}
