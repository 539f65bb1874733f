package com.brirolio.misclib;

import java.io.File;

/** SKELETON */
public class FileToZip {
    public File file;
    public String name;

    public FileToZip(File file, String name) {
        this.file = file;
        this.name = name;
    }
}
