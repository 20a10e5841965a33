/*
 * Prepares shared app state from one Activity: initialize() hands it to PersistanceMemory, DbOps
 * and ApplicationContext and creates the Users table, while static fields hold the registered
 * user, a flag and a map of lists keyed by String.
 */
package com.dalrira.Utilities;

import android.app.Activity;

import com.dalrira.entities.Users;
import com.dalrira.persist.DbOps;

import java.util.HashMap;
import java.util.List;

public class Session {

    public static Activity context;
    private static Activity currentActivity;

    public static boolean isMainMenu = false;
    public static Users registeredUser = null;

    public static HashMap<String, List> providersMap = new HashMap<String, List>();

    public Session(Activity context) {
        this.context = context;
    }

    public boolean initialize() {

        // PersistanceMemory and DbOps get the Activity before createTable runs; any exception
        // skips the remaining steps, prints its trace and yields false.
        try {
            new PersistanceMemory(this.context);
            new DbOps(this.context);
            DbOps.createTable(new Users());
            new ApplicationContext(context);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
