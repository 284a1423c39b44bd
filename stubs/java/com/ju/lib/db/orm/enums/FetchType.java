/* Stand-in for the vendor ORM's fetch kinds (not served anywhere); the Fetch annotation names it and no bean uses it. */
package com.ju.lib.db.orm.enums;

public enum FetchType { }
