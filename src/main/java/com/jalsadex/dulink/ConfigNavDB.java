/*
 * Plain holder of a navigation database's title, effective and expiration dates, file size and
 * cycle.
 */
package com.jalsadex.dulink;

public class ConfigNavDB {
    public String title;
    public byte effective_month;
    public byte effective_day;
    public int effective_year;
    public byte expiration_month;
    public byte expiration_day;
    public int expiration_year;
    public int file_size;
    public int cycle;
}
