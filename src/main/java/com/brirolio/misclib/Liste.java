package com.brirolio.misclib;

/** One row of a mode-2 Popup: texts, background colour, icon asset names, the object shown and the action of the second icon. */
public class Liste {
    public String text;
    public String text2;
    public int coul;
    public String nameimg;
    public String nameimg2;
    public Object obj;
    public ParamRunnable call;
}
