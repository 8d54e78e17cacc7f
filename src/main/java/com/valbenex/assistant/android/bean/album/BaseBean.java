/*
 * Gives every album entity a string primary key and a sync-status column for LiteOrm, plus a
 * starting point for turning the entity into a cloud object.
 */
package com.valbenex.assistant.android.bean.album;

import com.avos.avoscloud.AVObject;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;
import java.util.UUID;

/**
 * Base of the album entities stored with LiteOrm (Book, Day, Story, Image).
 * The id is made when the object is created, so a new entity can be referenced before it is
 * saved. status: 0 synced, 1 changed, 2 crop/cover changed, 3 new copy, 4 deleted but kept.
 */
public class BaseBean implements Serializable {

    /**
     * BY_MYSELF tells LiteOrm not to generate the key, so the UUID set in the constructor is the
     * one that is saved.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("object_id")
    private String id;

    @Column("status")
    private int status;

    public BaseBean() {
        id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The LeanCloud object of this entity, named after its class; subclasses put their fields.
     */
    public AVObject toAVObject() {
        // The name of the new object is the simple class name in lower case; for example, a Book
        // gives "book".
        return new AVObject(getClass().getSimpleName().toLowerCase());
    }
}
