/*
 * Opens a Realm named myPeanut.realm at schema version 1 with MyMigration. It builds the
 * configuration anew on each call and keeps the latest instance in a static field.
 */
package com.pelralia.peanutbaby.Util;

import com.pelralia.peanutbaby.UI.hometools.MyMigration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmUtil {

    private static Realm realm;

    public static synchronized Realm getRealmInstance(){
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name("myPeanut.realm")
                .schemaVersion(1) //设置版本，升级数据库时版本号必须大于前一个
                .migration(new MyMigration())
                .build();

        realm = Realm.getInstance(realmConfiguration);
        return realm;
    }
}
