/* Stand-in for the vendor ORM's conflict kinds (not served anywhere): a row with the same key is replaced. */
package com.ju.lib.db.orm.enums;

public enum RelationType { REPLACE }
