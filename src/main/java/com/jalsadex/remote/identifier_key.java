package com.jalsadex.remote;

/**
 * The identifier of one nav database entry, as collected by JalsaDex.create_database_keys.
 */
public class identifier_key
{
    private String id;

    public void setId(String id) {
        this.id = id;
    }

}
