// Stand-in for LeanCloud's FindCallback: receives the rows of an AVQuery or the error.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {

    public abstract void done(List<T> list, AVException e);
}
