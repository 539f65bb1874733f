package com.brirolio.misclib;

/** SKELETON: one row of a mode-2 Popup. */
public class Liste {
    public String text;
    public String text2;
    public int coul;
    public String nameimg;
    public String nameimg2;
    public Object obj;
    public ParamRunnable call;
}
