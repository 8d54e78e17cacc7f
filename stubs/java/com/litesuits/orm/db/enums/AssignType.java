// Stand-in for LiteOrm's AssignType: how a primary key gets its value (here only set by the app).
package com.litesuits.orm.db.enums;

public enum AssignType {
    BY_MYSELF
}
