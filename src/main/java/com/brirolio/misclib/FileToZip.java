package com.brirolio.misclib;

import java.io.File;

/** A file for Misc.zip and its entry name; a null name stores it under its path relative to the zip base. */
public class FileToZip {
    public File file;
    public String name;

    public FileToZip(File file, String name) {
        this.file = file;
        this.name = name;
    }
}
