package com.brirolio.misclib;

/** A Liste row for a file, with its size in bytes. */
public class Fichier extends Liste {
    public int size;
}
