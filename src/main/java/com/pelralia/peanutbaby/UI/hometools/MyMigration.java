/*
 * Realm migration that, when the target schema version is 1, creates the ContractionsBean and
 * FetalMoveDataBean classes with their fields.
 */
package com.pelralia.peanutbaby.UI.hometools;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class MyMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();

        // Tests newVersion rather than oldVersion, so both classes are created whenever the
        // migration target is 1.
        if (newVersion == 1) {
            schema.create("ContractionsBean")
                    .addField("date", String.class)
                    .addField("time", String.class)
                    .addField("lessTime", String.class)
                    .addField("continueTime", String.class)
                    .addField("isAlarm", boolean.class);

            schema.create("FetalMoveDataBean")
                    .addField("date", String.class)
                    .addField("times", String.class);

        }
    }

    /**
     * Any two MyMigration instances compare equal, and hashCode agrees because it depends only on
     * the class.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof MyMigration;
    }

    @Override
    public int hashCode() {
        return MyMigration.class.hashCode();
    }
}
