/* Stand-in for the vendor ORM's database settings (not served anywhere). */
package com.ju.lib.db.orm.config;

import android.content.Context;

public class DatabaseConfig {
    public final Context context;
    public final String name;
    public boolean debug;
    public int version = 1;

    public DatabaseConfig(Context context, String name) {
        this.context = context;
        this.name = name;
    }
}
